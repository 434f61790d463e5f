/*
 * Service name, command name and bundle keys for the play-duration report and its route reply.
 */
package com.m4399.gamecenter.fastplay.common.youngmode

object YMConstant {
    const val SERVICE_NAME = "youngmo_mdel"

    const val CMD_APPEND_DURATION_AND_CHECK = "append_duration_and_check"
    const val PARAMS_PLAY_DURATION = "play_duration"
    const val PARAMS_ROUTE = "route"
}
