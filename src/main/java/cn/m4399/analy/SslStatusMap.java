/*
 * Maps each SSLEngineResult.Status constant, by ordinal, to a fixed case number from 1 to 4, so
 * switching on this array ignores enum declaration order.
 */
package cn.m4399.analy;

import javax.net.ssl.SSLEngineResult;

/**
 * Switch indices for the values of {@link SSLEngineResult.Status}.
 */
public abstract class SslStatusMap {

    public static final int[] $SwitchMap$javax$net$ssl$SSLEngineResult$Status;

    static {
        // Sized to the constant count; any constant not assigned below keeps 0.
        int[] indices = new int[SSLEngineResult.Status.values().length];
        indices[SSLEngineResult.Status.BUFFER_UNDERFLOW.ordinal()] = 1;
        indices[SSLEngineResult.Status.BUFFER_OVERFLOW.ordinal()] = 2;
        indices[SSLEngineResult.Status.CLOSED.ordinal()] = 3;
        indices[SSLEngineResult.Status.OK.ordinal()] = 4;
        $SwitchMap$javax$net$ssl$SSLEngineResult$Status = indices;
    }
}
