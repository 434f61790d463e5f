/*
 * Exposure event that adds a duration, which must be positive before the event is reported.
 */
package com.m4399.statagency

/**
 * 动态曝光事件
 */
class FeedActionExposure : BaseFeedAction() {
    var duration: Long = 0L
        private set //曝光时长

    fun duration(duration: Long): FeedActionExposure {
        this.duration = duration
        return this
    }

    /**
     * Duration comes from the receiver, the other fields from event; StatAgencyExt passes the same
     * object as both.
     */
    override fun checkValid(event: BaseFeedAction): Boolean {
        if (duration <= 0L) return false
        return super.checkValid(event)
    }

    companion object {
        const val ACTION = "feed_list" //曝光
    }
}
