/*
 * Integer result codes: positive values are codes the server API returns, and negative values mark
 * failures found on the client, such as invalid content or failed decryption.
 */
package com.framework.net;

/**
 *
 * @desc 服务端通用接口返回码的定义
 */

public class ServerAPIResponseCode {
    public final static int UNKNOWN = -1;//未知错误
    public final static int INVALID_CONTENT = -2;//无效的返回
    /**
     * This has the same value, -2, as INVALID_CONTENT, so a -2 code cannot tell the two apart and
     * a switch cannot use both as case labels.
     */
    public final static int INVALIDJSON = -2;//Json解析错误
    public final static int VERIFICATION_CANCEL = -3;//验证取消

    /**
     * Unlike the others this is not final, so it can be reassigned at runtime and cannot be used
     * as a switch case label.
     */
    public static int SUCCESS = 100;//成功

    public final static int UNLOGIN = 799;//未登录
    public final static int DECRYPT_FAIL = -4;//解密失败

    public final static int UPGRADE_REQUIRE = 795;//老端版本太低,需要升级

    public final static int SERVER_MAINTAIN = 403007;//服务维护

    public final static int CAPTCHA = 500601;// 图形验证码
    public final static int VERIFICATION_SMS = 500602;// 短信验证码
    public final static int VERIFICATION_GRAPHIC = 500603;// 图形验证码
    public final static int VERIFICATION_FEEDBACK = 500604;// 滑动反馈验证
    public final static int VERIFICATION_BIND_PHONE = 500605;// 绑定手机号验证
    public final static int VERIFICATION_SLIDING_BLOCK = 500606;// 滑动验证
    public final static int UPLINK_SMS = 500607;// 短信上行验证码
}
