package com.framework.providers;

/**
 * Marks a provider that loads a page of data.
 */
public interface IPageDataProvider {
}
