package cn.m4399.analy

/**
 * Config of analytics SDK.
 */
data class Config(
        val networkRetryCount: Int,
        val sendBatchNum: Int,
        val sendInterval: Int,
        val sessionInterval: Int,
        val debuggable: Boolean,
        val verifyVid: Boolean,
        val autoTrace: Boolean,
        val useHeartbeat: Boolean,
        val cancelledEvents: Set<String>,
        val queryInstalledApps: Boolean
)
