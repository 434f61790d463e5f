/*
 * Creates one DispatchQueue and restarts its workers at construction.
 */
package cn.m4399.analy;

public final class IdentifierHolder {
    public final DispatchQueue provider = new DispatchQueue();

    public IdentifierHolder() {
        provider.restartWorkers();
    }
}
