/*
 * Carries a media id and a channel id, both empty by default and set through chained setters that
 * return this.
 */
package cn.m4399.analy.api

class AnalyticsMedia {
    var mediaId: String = ""
    var channelId: String = ""

    fun withMediaId(mediaId: String): AnalyticsMedia {
        this.mediaId = mediaId
        return this
    }

    fun withChannelId(channelId: String): AnalyticsMedia {
        this.channelId = channelId
        return this
    }
}
