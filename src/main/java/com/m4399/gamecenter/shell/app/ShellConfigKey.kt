/*
 * Config keys, each carrying its key string, value type and default value. Every key reports
 * "app_shell" as its storage file name.
 */
package com.m4399.gamecenter.shell.app

import com.framework.config.ConfigValueType
import com.framework.config.IConfigX
import com.framework.config.ISysConfigKey

/**
 * desc: shell配置
 *
 */
enum class ShellConfigKey(
    private val key: String,
    private val type: ConfigValueType,
    private val def: Any
) : ISysConfigKey, IConfigX {

    /**
     * String key "boxContext" with an empty default.
     */
    BOX_CONTEXT("boxContext", ConfigValueType.String, "");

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
        return "app_shell"
    }
}
