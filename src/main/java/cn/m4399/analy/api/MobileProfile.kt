/*
 * A fluent builder for user-profile operations. Each factory picks one of six type strings, which
 * becomes the type of the underlying AnalyticsEvent. Property calls add values to that object, and
 * commit enqueues it on AnalyticsRuntime.profileChannel rather than the event channel.
 */
package cn.m4399.analy.api

import cn.m4399.analy.AnalyticsRuntime
import cn.m4399.analy.AnalyticsEvent

/**
 * The constructor is private, so only the six makers can create instances, and the type is always
 * one of the constants below.
 */
class MobileProfile private constructor(type: String) {
    companion object {
        private const val PROFILE_SET = "profile_set"
        private const val PROFILE_SET_ONCE = "profile_set_once"
        private const val PROFILE_INCREMENT = "profile_increment"
        private const val PROFILE_UNSET = "profile_unset"
        private const val PROFILE_APPEND = "profile_append"
        private const val PROFILE_DELETE = "profile_delete"

        /**
         * 构建追加属性事件
         */
        @JvmStatic
        fun appendMaker(): MobileProfile {
            return MobileProfile(PROFILE_APPEND)
        }

        /**
         * 构建删除事件
         */
        @JvmStatic
        fun deleteMaker(): MobileProfile {
            return MobileProfile(PROFILE_DELETE)
        }

        /**
         * 构建累加属性事件
         */
        @JvmStatic
        fun incrementMaker(): MobileProfile {
            return MobileProfile(PROFILE_INCREMENT)
        }

        /**
         * 构建只设置一次的属性事件
         */
        @JvmStatic
        fun setOnceMaker(): MobileProfile {
            return MobileProfile(PROFILE_SET_ONCE)
        }

        /**
         * 构建设置属性值事件
         */
        @JvmStatic
        fun setMaker(): MobileProfile {
            return MobileProfile(PROFILE_SET)
        }

        /**
         * 构建删除属性值事件
         */
        @JvmStatic
        fun unsetMaker(): MobileProfile {
            return MobileProfile(PROFILE_UNSET)
        }
    }

    /**
     * Built from the constructor's type argument, so the operation kind is fixed for the builder's
     * lifetime.
     */
    private val profile = AnalyticsEvent(type)

    fun property(name: String, value: String): MobileProfile {
        profile.putString(name, value)
        return this
    }

    fun property(name: String, value: Double): MobileProfile {
        profile.putDouble(name, value)
        return this
    }

    fun property(name: String, value: Float): MobileProfile {
        profile.putFloat(name, value)
        return this
    }

    fun property(name: String, value: Int): MobileProfile {
        // AnalyticsEvent.putInt takes the value before the name.
        profile.putInt(value, name)
        return this
    }

    fun property(name: String, value: Long): MobileProfile {
        profile.putLong(name, value)
        return this
    }

    fun property(name: String, values: List<String>): MobileProfile {
        // The only overload that takes a list, storing the strings under one name through
        // putArray.
        profile.putArray(name, values)
        return this
    }

    fun property(name: String, value: Boolean): MobileProfile {
        profile.putBoolean(name, value)
        return this
    }

    fun commit() {
        // The same AnalyticsEvent is enqueued each time commit is called.
        AnalyticsRuntime.profileChannel.enqueue(profile)
    }
}
