package com.m4399.gamecenter.fastplay.common

import com.framework.config.ConfigValueType
import com.framework.config.IConfigX
import com.framework.config.ISysConfigKey

/**
 * Settings shared by the fast-play code of every process, kept in the "fast_play_common" file.
 */
enum class CommonConfigKey(
    private val key: String,
    private val type: ConfigValueType,
    private val def: Any
) : ISysConfigKey, IConfigX {

    BOX_UA("box_ua", ConfigValueType.String, ""),

    FAST_PLAY_EXIT_TIPS("fast_play_exit_tips", ConfigValueType.Boolean, true);

    override fun getValueType(): ConfigValueType {
        return type
    }

    override fun getKey(): String {
        return key
    }

    override fun getDefaultValue(): Any {
        return def
    }

    override fun getFileName(): String {
        return "fast_play_common"
    }
}
