/*
 * Holds one anti-addiction instruction read from a server JSON object: its type, execution time,
 * title and content, today's and next safe-time windows, an optional modify-entrance jump and one
 * or two buttons. parse reads type, exec_time and interval_time from the top level and the rest
 * from "exts", and clear resets every field. getExecMillTime and getNextSafeTimeInterval turn the
 * stored "yyyy-MM-dd HH:mm" texts into epoch milliseconds. The second of these compares window
 * starts with the network time to find the earliest window still to come. Buttons use the nested
 * BtnModel, which keeps a name and a jump object.
 */
package com.m4399.gamecenter.fastplay.common.antiaddiction

import android.text.TextUtils

import com.framework.models.ServerModel
import com.framework.providers.NetworkDataProvider
import com.framework.utils.JSONUtils
import com.m4399.gamecenter.fastplay.common.utils.DateUtils

import org.json.JSONObject

class FastGameAntiAddictionModel : ServerModel()
{
    //类型
    var type: String = ""
        private set

    //执行时间
    private var execTime: String = ""

    //标题
    var title: String = ""
        private set
    var content: String = ""
        private set
    /**
     * Each entry is a "start-end" pair of clock times for the current date, read from "times".
     */
    private var safeTimeIntervalList: MutableList<String>? = null
    /**
     * Each entry is a "start;end" pair of full date-time texts, read from "last_times".
     */
    private var nextSafeTimeIntervalList: MutableList<String>? = null
    /**
     * True only after parse finds a "jump" key inside need_authentication.
     */
    var isShowModifyEntrance: Boolean = false
        private set
    var modifyEntranceJump: JSONObject = JSONObject()
        private set
    var leftBtnModel: BtnModel? = null
        private set
    var rightBtnModel: BtnModel? = null
        private set
    var oneBtnModel: BtnModel? = null
        private set

    /**
     * interval_time arrives in seconds and is kept in milliseconds, so 30 becomes 30000.
     */
    var intervalMillSecond: Long = 0
        private set

    /**
     * Always false, so an instance never counts as empty, even before parse runs.
     */
    override fun isEmpty(): Boolean = false

    override fun clear()
    {
        type = ""
        execTime = ""
        title = ""
        content = ""
        safeTimeIntervalList?.clear()
        safeTimeIntervalList = null
        nextSafeTimeIntervalList?.clear()
        nextSafeTimeIntervalList = null
        isShowModifyEntrance = false

        modifyEntranceJump = JSONObject()
        oneBtnModel = null
        leftBtnModel = null
        rightBtnModel = null
        intervalMillSecond = 0L

    }

    /**
     * Buttons and the modify entrance are assigned only when present in the JSON, so values from
     * an earlier parse stay unless clear runs first.
     */
    override fun parse(json: JSONObject?)
    {

        type = JSONUtils.getString("type", json)
        execTime = JSONUtils.getString("exec_time", json)

        val extsJson = JSONUtils.getJSONObject("exts", json)
        title = JSONUtils.getString("title", extsJson)
        content = JSONUtils.getString("content", extsJson)
        val safeTimeArray = JSONUtils.getJSONArray("times", extsJson)
        val safeTimeArrayLength = safeTimeArray.length()
        safeTimeIntervalList = ArrayList()
        for (i in 0 until safeTimeArrayLength)
        {
            val item = JSONUtils.getString(i, safeTimeArray)
            safeTimeIntervalList?.add(item)
        }
        val nextSafeTimeArray = JSONUtils.getJSONArray("last_times", extsJson)
        val nextSafeTimeArrayLength = nextSafeTimeArray.length()
        nextSafeTimeIntervalList = ArrayList()
        for (i in 0 until nextSafeTimeArrayLength)
        {
            val item = JSONUtils.getString(i, nextSafeTimeArray)
            nextSafeTimeIntervalList?.add(item)
        }


        val needAuthenticationObject = JSONUtils.getJSONObject("need_authentication", extsJson)
        if (needAuthenticationObject.has("jump"))
        {
            this.modifyEntranceJump = JSONUtils.getJSONObject("jump", needAuthenticationObject)
            isShowModifyEntrance = true
        }
        val btnJsonArray = JSONUtils.getJSONArray("btn", extsJson)
        val btnLength = btnJsonArray.length()
        // One button sets only oneBtnModel, two set left and right, and any other count leaves all
        // three unchanged.
        if (btnLength == 1)
        {
            oneBtnModel = BtnModel()
            oneBtnModel?.parse(JSONUtils.getJSONObject(0, btnJsonArray))
        }
        else if (btnLength == 2)
        {
            leftBtnModel = BtnModel()
            leftBtnModel?.parse(JSONUtils.getJSONObject(0, btnJsonArray))
            rightBtnModel = BtnModel()
            rightBtnModel?.parse(JSONUtils.getJSONObject(1, btnJsonArray))
        }
        intervalMillSecond = JSONUtils.getInt("interval_time",json)*1000L
    }

    fun getExecMillTime(): Long
    {
        return DateUtils.getMillTime("yyyy-MM-dd HH:mm", execTime)
    }

    /**
     * Returns [start, end] in epoch ms for the earliest window that starts after the current
     * network time, or [0, 0] if none does. A window that has already begun is dropped even if it
     * has not ended.
     */
    fun getNextSafeTimeInterval(): Array<Long>
    {
        //过滤后，把时间合并成时间段
        val allMap: MutableMap<Long, Long> =  LinkedHashMap()
        // Stays [0, 0] when no window qualifies, so callers can test index 0 against zero.
        val sortIntervalList = arrayOf<Long>(0,0)
        //今日和明日时间段都加进去
        if (safeTimeIntervalList != null && safeTimeIntervalList!!.isNotEmpty()) {
            val todaySafeLength = safeTimeIntervalList!!.size
            val currentDate = DateUtils.getCurrentYearMonthDay()
            for (i in 0 until todaySafeLength)
            {
                val safeTime = safeTimeIntervalList!![i]
                if (TextUtils.isEmpty(safeTime)) continue
                if (!safeTime.contains("-")) continue
                // "21:00-22:00" becomes the current date plus " 21:00" and the current date plus "
                // 22:00". Only the first two split parts are used.
                val safeSplitArray = safeTime.split("-")
                //单个安全时间的开始，结束
                val safeIntervalStartTimeText = "$currentDate ${safeSplitArray[0]}"
                val safeIntervalEndTimeText = "$currentDate ${safeSplitArray[1]}"

                val currentNetMillTime = NetworkDataProvider.getNetworkDateline()
                val safeIntervalStartTime =
                    DateUtils.getMillTime("yyyy-MM-dd HH:mm", safeIntervalStartTimeText)
                // The comparison is strict, so a window starting exactly now is skipped. Its end
                // is parsed only when the window is kept.
                if (safeIntervalStartTime > currentNetMillTime)
                {
                    val safeIntervalEndTime =
                        DateUtils.getMillTime("yyyy-MM-dd HH:mm", safeIntervalEndTimeText)
                    // The map is keyed by start time, so a later window with the same start
                    // replaces the earlier end.
                    allMap[safeIntervalStartTime] = safeIntervalEndTime
                }
            }
        }

        if (nextSafeTimeIntervalList != null && nextSafeTimeIntervalList!!.isNotEmpty())
        {
            val nextDaySafeLength = nextSafeTimeIntervalList!!.size
            for (i in 0 until nextDaySafeLength)
            {
                val safeTime = nextSafeTimeIntervalList!![i]
                if (TextUtils.isEmpty(safeTime)) continue
                if (!safeTime.contains(";")) continue
                // Each half is already a full date-time text and is parsed as it stands, without
                // the current date.
                val safeSplitArray = safeTime.split(";")
                val safeIntervalStartTimeText = safeSplitArray[0]
                val safeIntervalEndTimeText = safeSplitArray[1]
                val currentNetMillTime = NetworkDataProvider.getNetworkDateline()
                val safeIntervalStartTime =
                    DateUtils.getMillTime("yyyy-MM-dd HH:mm", safeIntervalStartTimeText)
                if (safeIntervalStartTime > currentNetMillTime)
                {
                    val safeIntervalEndTime =
                        DateUtils.getMillTime("yyyy-MM-dd HH:mm", safeIntervalEndTimeText)
                    allMap[safeIntervalStartTime] = safeIntervalEndTime
                }

            }
        }

        //取开始时间最早的时间段
        if(allMap.isNotEmpty()){
            var minStartTime:Long = 0
            var minStartTimeEndTime:Long = 0
            // The map is non-empty here, so the first entry always seeds the minimum.
            if (allMap.entries.iterator().hasNext())
            {
                val entry = allMap.entries.iterator().next()
                minStartTime = entry.key
                minStartTimeEndTime = entry.value
            }
            // The map keeps insertion order, not time order, so a scan finds the smallest start.
            // Given today's 21:00 and the next day's 20:00, today's 21:00 wins.
            for (entry in allMap.entries)
            {
                if (entry.key < minStartTime)
                {
                    minStartTime = entry.key
                    minStartTimeEndTime = entry.value
                }
            }
            sortIntervalList[0] = minStartTime
            sortIntervalList[1] = minStartTimeEndTime
        }

        return sortIntervalList
    }

    class BtnModel : ServerModel()
    {
        var name: String = ""
            private set
        var jump: JSONObject = JSONObject()
            private set

        /**
         * Counts as empty when the name is blank or the jump object has no keys.
         */
        override fun isEmpty(): Boolean = TextUtils.isEmpty(name) || jump.length() == 0

        override fun clear()
        {
            name = ""
            jump = JSONObject()
        }

        override fun parse(json: JSONObject?)
        {
            name = JSONUtils.getString("name", json)
            this.jump = JSONUtils.getJSONObject("jump", json)
        }
    }
}
