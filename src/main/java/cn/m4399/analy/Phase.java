package cn.m4399.analy;

/**
 * Whether a timed view is in its start or end state.
 */
public enum Phase {START, END}
