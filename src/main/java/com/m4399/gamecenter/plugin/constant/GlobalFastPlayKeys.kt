/*
 * Key strings for fast play options, age suitability and anti-addiction settings, shared by the
 * code that writes them and the code that reads them.
 */
package com.m4399.gamecenter.plugin.constant

/**
 * 全局快玩key的配置
 */
object GlobalFastPlayKeys {

    // 快玩对外开放选择需要的Key
    const val GAME_ID = "game_id"
    /**
     * Separators vary between underscores and dots, e.g. already_adult_toast against
     * already.adult.toast, so each key must be copied exactly as written.
     */
    const val FAST_PLAY_TYPE = "fast_play_type"
    const val FAST_PLAY_ENV = "fast_play_env"
    const val MINI_GAME_FAST_PLAY_ENV = "mini_game_fast_play_env"
    const val ALREADY_ADULT_TOAST = "already_adult_toast"
    const val ALREADY_ALREADY_ADULT_TOAST = "already.adult.toast"
    const val FAST_PLAY_ANTI_ADDICTION_LEVEL = "anti.addiction.level"
    const val NEED_EXIT_GAME_ON_FAILURE = "need_exit_game_on_failure"
    const val SUIT_AGE_LOGO = "suit_age_logo"
    const val IS_SHOW_AGE_VIEW = "is_show_age_tip"
    const val CLOUD_GAME_NAME_VERIFYS = "cloud_game_name_verifys"
    const val GAME_SUIT_AGE_LEVEL = "game.suit.age.level"
    const val NEED_REQUEST_IS_ADULT = "need_request_is_adult"
    const val SUIT_AGE_SHOW_TIME = "suit_age_show_time"
    const val FAST_PLAY_EXIT_TIPS = "fast.play.exit.tips"
    const val SUIT_AGE_OPEN = "suit_age_open"

    // 记录当前游戏是从哪个游戏跳转而来的key
    const val FAST_GAME_PACKAGE_NAME = "fast.game.package.name"

    /**
     * Differs from FAST_PLAY_ANTI_ADDICTION_LEVEL only by its "nor.game." prefix.
     */
    const val ANTI_ADDICTION_LEVEL = "nor.game.anti.addiction.level"

    const val ANTI_TAG = "fast_game_anti"

}
