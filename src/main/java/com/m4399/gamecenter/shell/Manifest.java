/*
 * Holds the name of the signature permission that guards the shell's command broadcast.
 */
package com.m4399.gamecenter.shell;

public final class Manifest {
    public static final class permission {
        public static final String signature="com.m4399.gamecenter.signature";
    }
}
