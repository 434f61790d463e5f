/*
 * Callback reporting progress as a count out of a total.
 */
package com.framework.providers;

public interface IOnProgressListener {
	public void onProgress(long progress, long total);
}
