/*
 * Load-state bookkeeping shared by data providers: flags for more pages, loading in progress,
 * reload requested and data loaded, plus a source tag. Subclasses implement the actual loading.
 * reloadData sets the reload flag before it calls loadData, so a subclass can clear its old data
 * before new results are stored.
 */
package com.framework.providers;

import com.framework.net.ILoadPageEventListener;

public abstract class BaseDataProvider {
	protected boolean haveMore;
	protected boolean dataLoading;
	protected boolean dataReloading;
	protected boolean dataLoaded;

	public static final int LOCAL = 0;// 本地获取的数据
	public static final int HTTP = 1;// 网络获取的数据
	public static final int DATABASE = 2;// 从数据库中获取的数据

	/**
	 * Holds one of LOCAL, HTTP or DATABASE, set by the subclass constructor; DatabaseDataProvider
	 * sets DATABASE.
	 */
	protected int dataSourceMethod;
	
	public BaseDataProvider() {
		init();
	}

	/**
	 * 初始化
	 */
	public void init() {
		haveMore = true;
		dataLoading = false;
		dataReloading = false;
		dataLoaded = false;
	}
	
	public void setDataLoaded() {
		dataLoaded = true;
	}

	public boolean haveMore() {
		return haveMore;
	}

	public void setHaveMore(boolean have) {
		haveMore = have;
	}

	public boolean isDataLoaded() {
		return dataLoaded;
	}

	public boolean isDataLoading() {
		return dataLoading;
	}

	/**
	 * 清空当前所有数据
	 */
	protected abstract void clearAllData();

	public abstract boolean isEmpty();

	public abstract void loadData(ILoadPageEventListener pageLoadListener);

	public void reloadData(ILoadPageEventListener pageLoadListener) {
		// The flag must be set before loadData runs, because subclasses check dataReloading while
		// loading to decide whether to call clearAllData.
		notifyBeginReloading();
		loadData(pageLoadListener);
	}

	protected void notifyBeginReloading() {
		dataReloading = true;
	}
}
