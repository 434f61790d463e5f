/*
 * Names what the game box, cloud game and recharge module exchange: actions, bundle keys, message
 * types and event bus tags, plus one request code. Nested objects split them by role.
 * GameBoxMsgType holds messages the game box receives from cloud game, RechargeMsgType holds
 * messages recharge receives, and RxEvent holds bus tags. The values are plain strings and ints
 * with no logic, so both ends must use the same constant.
 */
package com.m4399.gamecenter.plugin.constant

/**
 * 通讯的上下文相关数据
 */
object GlobalRecharge {
    /**
     * Values mix camel case and snake case; the three hebi_ actions are the ones documented for
     * m4399Shell.
     */
    object Action{
        /**
         * 购买游戏失败，登录失效继续支付
         */
        const val BUY_GAME_CONTINUE_PAY = "buyGameContinuePay"

        /**
         * 购买云游戏会员，登录失效继续支付
         */
        const val BUY_CLOUD_GAME_MEMBER_CONTINUE_PAY = "buyCloudGameMemberContinuePay"

        /**
         * Action 从游戏盒传递信息到支付
         */
        const val RECEIVE_MSG_FROM_GAME_BOX = "receiveMsgFromGameBox"

        /**
         * m4399Shell 开始充值
         */
        const val HEBI_RECHARGE = "hebi_recharge"

        /**
         * m4399Shell 指定金额充值
         */
        const val HEBI_RECHARGE_ASSIGN_MONEY = "hebi_recharge_assign_money"

        /**
         * m4399Shell 通过json充值
         */
        const val HEBI_RECHARGE_BY_JSON = "hebi_recharge_by_json"
    }

    /**
     * These are key names, not values; SHOW_WALLET_ENTRANCE_WHEN_RECHARGE_SUCCESS is stored as
     * "openMyWallet", so searching for the constant's name will not find the key text.
     */
    object Key {
        /**
         * 充值模块内的消息类型
         */
        const val RECHARGE_MSG_TYPE = "recharge.msg.type"

        /**
         * 是否在充值结束后跳转到我的钱包页面
         */
        const val SHOW_WALLET_ENTRANCE_WHEN_RECHARGE_SUCCESS = "openMyWallet"
    }

    /**
     * 游戏盒从云游戏收到的消息类型
     */
    object GameBoxMsgType {
        /**
         * 重新登录
         */
        const val LOGIN_STATUS_CHANGE = "loginStatusChange"

        /**
         * 鉴权状态发生改变
         */
        const val AUTH_STATUS_CHANGE = "authStatusChange"

        /**
         * 关闭授权页面或者直接拉起了登录
         */
        const val AUTH_PAGE_FINISH = "authPageFinish"

        /**
         * 销毁充值弹窗
         */
        const val DESTROY_RECHARGE = "destroyRecharge"
    }

    /**
     * 支付接收到的消息
     */
    object RechargeMsgType {
        /**
         * 登录失效
         */
        const val LOGIN_INVALID = "login.invalid"

        /**
         * 购买游戏支付完成
         */
        const val BUY_GAME_PAY_COMPLETE = "buy.game.pay.complete"

        /**
         * 使用卡券
         */
        const val BUY_GAME_USE_COUPON = "buy.game.use.coupon"

        // 充值成功，提示刷新魔石
        const val RECHARGE_COMPLETED = "recharge.completed"

        /**
         * 购买云游戏会员
         */
        const val BUY_CLOUD_GAME_MEMBER_CHECK = "buy.cloud.game.member.check"

        /**
         * 购买云游戏成功
         */
        const val BUY_CLOUD_GAME_MEMBER_COMPLETE = "buy.cloud.game.member.complete"
    }

    /**
     * 事件总线使用的事件标签
     */
    object RxEvent {
        /**
         * Each tag is the matching RechargeMsgType string with a "tag." prefix, e.g.
         * recharge.completed becomes tag.recharge.completed, so renaming one of a pair means
         * renaming the other.
         */
        const val TAG_RECHARGE_COMPLETED= "tag.recharge.completed"
        const val TAG_BUY_GAME_USE_COUPON = "tag.buy.game.use.coupon"
        const val TAG_BUY_GAME_PAY_COMPLETE= "tag.buy.game.pay.complete"
        // 购买云游戏会员
        const val TAG_BUY_CLOUD_GAME_MEMBER_CHECK = "tag.buy.cloud.game.member.check"
        // 购买云游戏会员成功
        const val TAG_BUY_CLOUD_GAME_MEMBER_COMPLETE = "tag.buy.cloud.game.member.complete"
    }

    /**
     * 充值模块需要用到的唯一请求码
     */
    const val RECHARGE_REQUEST_CODE = 311
}
