/*
 * Integer codes for authorization state, read as GlobalAuthStatus.Not_Auth and so on; -1 sits
 * apart from 0 to 3 as the no-status value.
 */
package com.m4399.gamecenter.plugin.constant

class GlobalAuthStatus {
    companion object {
        /**
         * 未授权
         */
        const val Not_Auth = 0

        /**
         * 已经授权
         */
        const val Already_Auth = 1

        /**
         * 授权出现错误
         */
        const val Auth_Error = 2

        /**
         * 正在授权中
         */
        const val Auth_Ing = 3
        /**
         * 没有获取到授权信息
         */
        const val Not_Get_Status = -1
    }
}
