/*
 * Gathers the InstantMsg entries of one upload in a list created on the first add.
 */
package com.m4399.stat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one upload, grouped per id into InstantMsg entries.
 */
public class AnalyticsLog {
    /**
     * Stays null until addInInstantMsgList runs, so callers check isInstantMsgListExists or use
     * the size getter, which returns 0 while it is null.
     */
    public List<InstantMsg> mInstantMsgList;

    public boolean isInstantMsgListExists() {
        return mInstantMsgList != null;
    }

    public List<InstantMsg> getInstantMsgList() {
        return mInstantMsgList;
    }

    public int getInstantMsgListSize() {
        return mInstantMsgList == null ? 0 : mInstantMsgList.size();
    }

    public void addInInstantMsgList(InstantMsg msg) {
        if (mInstantMsgList == null) {
            mInstantMsgList = new ArrayList<>();
        }
        mInstantMsgList.add(msg);
    }
}
