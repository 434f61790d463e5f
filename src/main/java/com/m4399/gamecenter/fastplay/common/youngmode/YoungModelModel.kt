/*
 * Holds young-mode settings and display texts in one JSONObject, with each property reading or
 * writing its own short key in that object. Nothing is parsed from server JSON here: data is
 * filled only through the setters or by rebuilding it from a Parcel. Parceling writes the whole
 * object as a single JSON string and reads it back the same way. Because of this, a new property
 * needs only a getter and setter on a new key, and no parcel changes.
 */
package com.m4399.gamecenter.fastplay.common.youngmode

import android.os.Parcel
import android.os.Parcelable

import com.framework.models.ServerModel
import com.framework.utils.JSONUtils

import org.json.JSONObject

class YoungModelModel : ServerModel, Parcelable {

    /**
     * This is the only store for every property. Replacing it, as clear and the Parcel constructor
     * do, changes all property values at once.
     */
    var data: JSONObject = JSONObject()

    /**
     * 获取限制开始时间
     */
    var limitStartTime: String
        get() = JSONUtils.getString("lst", data)
        set(value) = JSONUtils.putObject("lst", value, data)

    /**
     * 获取限制结束时间
     */
    var limitEndtTime: String
        get() = JSONUtils.getString("let", data)
        set(value) = JSONUtils.putObject("let", value, data)

    /**
     * 获取限制给出的游戏时间
     */
    var limitTime: Int
        get() = JSONUtils.getInt("lt", data)
        set(value) = JSONUtils.putObject("lt", value, data)

    /**
     * 未开启青少年模式时显示的打开引导弹框文案
     */
    var openModelTitle: String
        get() = JSONUtils.getString("omt", data)
        set(value) = JSONUtils.putObject("omt", value, data)


    /**
     * 用户已开启青少年模式时，点击"关闭青少年模式"提示文案
     */
    var closeModelTitle: String
        get() = JSONUtils.getString("cmt", data)
        set(value) = JSONUtils.putObject("cmt", value, data)

    /**
     * 首页第一条文案
     */
    var pageFirstTitle: String
        get() = JSONUtils.getString("pft", data)
        set(value) = JSONUtils.putObject("pft", value, data)

    /**
     * 首页第一条描述文案
     */
    var pageFirstDesc: String
        get() = JSONUtils.getString("pfd", data)
        set(value) = JSONUtils.putObject("pfd", value, data)

    /**
     * 首页第二条文案
     */
    var pageSecondTitle: String
        get() = JSONUtils.getString("pst", data)
        set(value) = JSONUtils.putObject("pst", value, data)

    /**
     * 首页第二条描述文案
     */
    var pageSecondDesc: String
        get() = JSONUtils.getString("psd", data)
        set(value) = JSONUtils.putObject("psd", value, data)

    /**
     * 首页：限制时间轴文案
     */
    var limitTimeTitle: String
        get() = JSONUtils.getString("ltt", data)
        set(value) = JSONUtils.putObject("ltt", value, data)

    /**
     * 首页：限制时间轴描述文案
     */
    var limitTimeDesc: String
        get() = JSONUtils.getString("ltd", data)
        set(value) = JSONUtils.putObject("ltd", value, data)

    /**
     * 首次开启时，弹框主标题
     */
    var mainDialogTitle: String
        get() = JSONUtils.getString("mdt", data)
        set(value) = JSONUtils.putObject("mdt", value, data)

    /**
     * 首次开启时，弹框主描述
     */
    var mainDialogDesc: String
        get() = JSONUtils.getString("mdd", data)
        set(value) = JSONUtils.putObject("mdd", value, data)

    /**
     * 触发时间弹窗， 标题文案
     */
    var timeoutDialogTitle: String
        get() = JSONUtils.getString("tdt", data)
        set(value) = JSONUtils.putObject("tdt", value, data)

    /**
     * 触发时间弹窗，描述文案
     */
    var timeoutDialogDesc: String
        get() = JSONUtils.getString("tdd", data)
        set(value) = JSONUtils.putObject("tdd", value, data)

    /**
     * 是否显示引导弹框
     */
    var isShowGuideDialog: Int
        get() = JSONUtils.getInt("isgd", data)
        set(value) = JSONUtils.putObject("isgd", value, data)


    constructor() : super()

    /**
     * This returns false whatever data holds, even right after clear.
     */
    override fun isEmpty(): Boolean {
        return false
    }

    /**
     * This does nothing, and the json argument is ignored, so data is not filled here.
     */
    override fun parse(json: JSONObject) {}

    override fun clear() {
        // A new object is assigned instead of emptying the old one, so any reference taken earlier
        // to data still holds the old values.
        data = JSONObject()
    }

    constructor(parcel: Parcel) : this() {
        // This must mirror writeToParcel, which writes exactly one string per object. Any extra
        // write or read would shift every later value in the Parcel.
        data =  JSONUtils.parseJSONObjectFromString(parcel.readString())
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The full state goes out as one JSON string, so properties are never written to the
        // Parcel one by one.
        parcel.writeString(data.toString())
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android Parcelable looks this creator up under the name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<YoungModelModel> {
        override fun createFromParcel(parcel: Parcel): YoungModelModel {
            return YoungModelModel(parcel)
        }

        override fun newArray(size: Int): Array<YoungModelModel?> {
            return arrayOfNulls(size)
        }
    }
}
