/*
 * Names a struct for pushInStack; the compact encoding ignores it.
 */
package com.m4399.stat.serializer;

public class TStruct {
    public final String name;

    public TStruct(String name) {
        this.name = name;
    }
}
