/*
 * Click event; only adds the action name feed_click that StatAgencyExt reports.
 */
package com.m4399.statagency

/**
 * 用户点击事件
 */
class FeedActionBrowse : BaseFeedAction() {
    companion object {
        const val ACTION = "feed_click" //动态点击
    }
}
