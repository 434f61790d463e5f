/*
 * Setup stages that StateObservable stores and broadcasts, starting at NOT_INITIALIZE.
 */
package cn.m4399.analy;

public enum InitState {
    NOT_INITIALIZE,
    INITIALIZING,
    INITIALIZED,
    INITIALIZE_FAILED,
}
