/*
 * Formats and classifies timestamps relative to the current day and week, with weeks running
 * Monday to Sunday. The day and week tests take their boundary from getTimesTodayNight, treated as
 * the end of today, and read the weekday from the network clock. formatDate2StringByInfo2 chains
 * these tests to pick a Chinese prefix for a time range; parse failures map to 0.
 */
package com.m4399.gamecenter.fastplay.common.utils

import android.text.TextUtils
import android.text.format.DateUtils.DAY_IN_MILLIS
import android.text.format.DateUtils.WEEK_IN_MILLIS

import com.framework.providers.NetworkDataProvider

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtils {
    /**
     * Only the start time picks the label, and the end is shown as HH:mm only. The tests run in
     * order, so a start tomorrow that also falls in next week gets the tomorrow label: 14:00 to
     * 16:00 tomorrow gives 明天14:00-16:00.
     */
    fun formatDate2StringByInfo2(startMillTime: Long, endMillTime: Long): String {
        val startDate = Date(startMillTime)
        val endDate = Date(endMillTime)
        return when {
            isTodayTime(startMillTime) -> "今天" + com.framework.utils.DateUtils.format("HH:mm", startDate) + "-" +
                    com.framework.utils.DateUtils.format("HH:mm", endDate)
            isTomorrowTime(startMillTime) -> "明天" + com.framework.utils.DateUtils.format("HH:mm", startDate) + "-" +
                    com.framework.utils.DateUtils.format("HH:mm", endDate)
            // getWeek returns 0 for Sunday, matching the first entry of the day-name array.
            isCurrentWeek(startMillTime) -> "本周" + arrayOf("日", "一", "二", "三", "四", "五", "六")[getWeek(startDate)] +
                    com.framework.utils.DateUtils.format(
                "HH:mm",
                startDate
            ) + "-" + com.framework.utils.DateUtils.format("HH:mm", endDate)
            isNextWeek(startMillTime) -> "下周" + arrayOf("日", "一", "二", "三", "四", "五", "六")[getWeek(startDate)] +
                    com.framework.utils.DateUtils.format(
                "HH:mm",
                startDate
            ) + "-" + com.framework.utils.DateUtils.format("HH:mm", endDate)
            else -> format("yyyy-MM-dd HH:mm", startDate) + "-" + format("yyyy-MM-dd HH:mm", endDate)
        }
    }


    fun isTodayTime(time: Long): Boolean {
        val now = com.framework.utils.DateUtils.getTimesTodayNight()
        // Today is the 24 hours ending at the boundary: the lower bound is inclusive and the
        // boundary itself is exclusive.
        return time < now && time >= now - DAY_IN_MILLIS
    }

    fun isTomorrowTime(time: Long): Boolean {
        val now = com.framework.utils.DateUtils.getTimesTodayNight()
        return time >= now && time < now + DAY_IN_MILLIS
    }

    fun isCurrentWeek(millSecondTime: Long): Boolean {
        val week = getWeek(Date(NetworkDataProvider.getNetworkDateline()))
        var weekStartTime: Long
        var weekEndTime: Long
        // On Sunday the boundary already ends the week, so the week is the seven days before it.
        if (week == 0) {
            weekEndTime = com.framework.utils.DateUtils.getTimesTodayNight()
            weekStartTime = weekEndTime - WEEK_IN_MILLIS
        } else {
            // Example: on Wednesday (3) the start is the boundary minus 259,200,000 ms.
            weekStartTime = com.framework.utils.DateUtils.getTimesTodayNight() - DAY_IN_MILLIS * week
            weekEndTime = weekStartTime + WEEK_IN_MILLIS
        }
        return weekStartTime <= millSecondTime && millSecondTime < weekEndTime
    }

    fun getWeek(date: Date?): Int {
        val calendar = java.util.Calendar.getInstance()
        calendar.time = date
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this gives 0 to 6.
        val week = calendar.get(java.util.Calendar.DAY_OF_WEEK) - 1
        return if (week < 0) {
            0
        } else week
    }

    fun isNextWeek(millSecondTime: Long): Boolean {
        val week = getWeek(Date(NetworkDataProvider.getNetworkDateline()))
        var weekStartTime: Long
        if (week == 0) {
            weekStartTime = com.framework.utils.DateUtils.getTimesTodayNight()
        } else {
            // Adding the days left until Sunday ends moves the start to next Monday; on Wednesday
            // (3) that is the boundary plus four days.
            weekStartTime = com.framework.utils.DateUtils.getTimesTodayNight() + DAY_IN_MILLIS * (7 - week)
        }
        return weekStartTime <= millSecondTime && millSecondTime < weekStartTime + WEEK_IN_MILLIS
    }

    fun format(type: String?, date: Date?): String {
        val sdf = SimpleDateFormat(type)
        return sdf.format(date)
    }

    fun getMillTime(formatType: String?, startTime: String?): Long {
        // 0 stands for both empty input and a failed parse.
        if (TextUtils.isEmpty(formatType) || TextUtils.isEmpty(startTime)) return 0
        val sdf = SimpleDateFormat(formatType)
        try {
            return sdf.parse(startTime).time
        } catch (e: ParseException) {
            return 0
        }
    }

    fun getCurrentYearMonthDay(): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = NetworkDataProvider.getNetworkDateline()
        val year = calendar.get(Calendar.YEAR).toString()
        // Calendar.MONTH is zero-based. No zero padding is added, so March 5 renders as year-3-5.
        val month = (calendar.get(Calendar.MONTH) + 1).toString()
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        return StringBuffer().append(year).append("-").append(month).append("-").append(day).toString()
    }
}
