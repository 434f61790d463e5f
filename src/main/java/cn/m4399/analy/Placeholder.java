/*
 * Declares an empty final class with no fields or methods.
 */
package cn.m4399.analy;

public final class Placeholder {
}
