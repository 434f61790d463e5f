package com.framework.swapper;

/**
 * Builds a swapper entry on its first lookup.
 */
public interface LazyLoader<T> {
    T init();
}
