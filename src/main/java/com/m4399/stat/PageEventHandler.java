package com.m4399.stat;

import android.content.Context;

import com.m4399.stat.usecase.EventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Times pages: the time from onPageStart to onPageEnd of a page is recorded as a "page_duration"
 * event labelled with the page name. The open page is the page trace that error reports carry.
 */
class PageEventHandler {
    private final EventTracker mEventTracker;
    private final Map<String, Long> mStarts = new HashMap<>();

    PageEventHandler(Context context) {
        mEventTracker = new EventTracker(context);
    }

    synchronized void onPageStart(String pageName) {
        mStarts.put(pageName, System.currentTimeMillis());
        StatisticsConfig.setCurrentPageTrace(pageName);
    }

    synchronized void onPageEnd(String pageName) {
        Long start = mStarts.remove(pageName);
        if (start != null) {
            mEventTracker.onEvent("page_duration", pageName, System.currentTimeMillis() - start, 1, false);
        }
    }
}
