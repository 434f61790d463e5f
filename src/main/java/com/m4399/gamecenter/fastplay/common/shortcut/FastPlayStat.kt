/*
 * Holds string constants, each equal to its own name, for fast-play exit, game time, in-game tip
 * and floating-ball click events.
 */
package com.m4399.gamecenter.fastplay.common.shortcut

object FastPlayStat {
    const val playdirectly_exit_boxgame: String = "playdirectly_exit_boxgame"
    const val flashplay_game_time = "flashplay_game_time"
    const val flashplay_inthegame_tips: String = "flashplay_inthegame_tips"
    const val flashplay_inthegame_suspendedball_click: String = "flashplay_inthegame_suspendedball_click"
}
