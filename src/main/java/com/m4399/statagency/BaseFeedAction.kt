package com.m4399.statagency

import android.text.TextUtils

/**
 * Each fluent setter returns BaseFeedAction, so subclass-only setters such as duration must be
 * chained before the base ones.
 */
open class BaseFeedAction {
    var whoAction: String? = ""
        private set //用户
    var actUdid: String? = ""
        private set  //udid
    var feedId: Long? = 0L
        private set //个人动态ID 可空
    var feedUid: String? = ""
        private set // 个人动态UUID
    var trace: String? = ""
        private set //动态曝光以及用户点击曝光中接口返回的logtrace字段
    /**
     * The default of 0 fails checkValid, so time must be set before reporting.
     */
    var timeStamp: Long = 0L
        private set //时间戳

    fun whoAction(who: String?): BaseFeedAction {
        this.whoAction = who
        return this
    }

    fun actUdid(udid: String?): BaseFeedAction {
        this.actUdid = udid
        return this
    }

    fun feedId(id: Long?): BaseFeedAction {
        this.feedId = id
        return this
    }

    fun feedUid(uid: String?): BaseFeedAction {
        this.feedUid = uid
        return this
    }

    fun time(time: Long): BaseFeedAction {
        this.timeStamp = time
        return this
    }

    fun trace(trace: String?): BaseFeedAction {
        this.trace = trace
        return this
    }


    /**
     * 检查是否有效
     */
    open fun checkValid(event: BaseFeedAction): Boolean {
        // Checks the passed event, not the receiver. It needs non-empty actUdid and feedUid, a
        // feedId that is neither null nor 0, and timeStamp > 0.
        return when {
            TextUtils.isEmpty(event.actUdid) -> false
            TextUtils.isEmpty(event.feedUid) -> false
            event.feedId == null || event.feedId == 0L -> false
            event.timeStamp > 0L -> true
            else -> false
        }
    }
}
