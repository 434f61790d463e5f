/*
 * Turns valid feed click and exposure events into a parameter map and sends it to StatisticsAgent
 * under the event name feed_action_to_udb. Each method silently drops a null context or event, or
 * one that fails checkValid. It always fills the action, timestamp, feed id, feed uid and udid
 * keys, and the exposure method also sets duration. The logtrace and uid keys are added only when
 * trace and whoAction are non-empty.
 */
package com.m4399.statagency

import android.content.Context
import android.text.TextUtils

import com.m4399.stat.StatisticsAgent

/**
 * 数据上报扩展
 */
class StatAgencyExt {
    companion object {
        @JvmStatic
        fun onFeedBrowseEvent(ctx: Context?, event: FeedActionBrowse?) {
            if (ctx == null || event == null) {
                return
            }
            // The !! reads below depend on this check, which rejects an empty actUdid or feedUid
            // and a null feedId.
            if (!event.checkValid(event)) {
                return
            }
            val map = HashMap<String, Any>().apply {
                put("action", FeedActionBrowse.ACTION)
                put("timestamp", event.timeStamp)
                put("feed_id", event.feedId!!)
                put("feed_uid", event.feedUid!!)
                put("udid", event.actUdid!!)
            }
            // An empty or null trace leaves the logtrace key out of the map instead of sending an
            // empty value.
            if (!TextUtils.isEmpty(event.trace)) map["logtrace"] = event.trace!!
            if (!TextUtils.isEmpty(event.whoAction)) map["uid"] = event.whoAction!!
            StatisticsAgent.onEvent(ctx, "feed_action_to_udb", map, false);
        }

        @JvmStatic
        fun onFeedExposureEvent(ctx: Context?, event: FeedActionExposure?) {
            if (ctx == null || event == null) {
                return
            }
            // For exposure this also requires duration > 0, so the duration sent is always
            // positive.
            if (!event.checkValid(event)) {
                return
            }
            val map = HashMap<String, Any>().apply {
                put("action", FeedActionExposure.ACTION)
                put("timestamp", event.timeStamp)
                put("duration", event.duration)
                put("feed_id", event.feedId!!)
                put("feed_uid", event.feedUid!!)
                put("udid", event.actUdid!!)
            }
            if (!TextUtils.isEmpty(event.trace)) map["logtrace"] = event.trace!!
            if (!TextUtils.isEmpty(event.whoAction)) map["uid"] = event.whoAction!!
            StatisticsAgent.onEvent(ctx, "feed_action_to_udb", map, false);
        }
    }
}
