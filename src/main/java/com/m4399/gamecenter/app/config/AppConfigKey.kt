package com.m4399.gamecenter.app.config

import com.framework.config.ConfigValueType
import com.framework.config.IConfigX
import com.framework.config.ISysConfigKey

/**
 * The game box's settings that the box hands to a game process in its environment
 * (EnvironmentHelper copies them in), kept in the "app_config" file.
 */
enum class AppConfigKey(
    private val key: String,
    private val type: ConfigValueType,
    private val def: Any
) : ISysConfigKey, IConfigX {

    SETTING_IS_ALTERNATE("setting_is_alternate", ConfigValueType.Boolean, false),

    APP_CHANNEL_ID("app_channel_id", ConfigValueType.String, ""),

    HEADER_COMMON("header_common", ConfigValueType.String, ""),

    BOX_VERSION_NAME("box_version_name", ConfigValueType.String, ""),

    BOX_VERSION_CODE("box_version_code", ConfigValueType.String, ""),

    BOX_SDK_ANALYTICS("box_sdk_analytics", ConfigValueType.String, "");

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
        return "app_config"
    }
}
