/*
 * Builds the tip text shown to the user for a failed request from a throwable, an error code and a
 * server message. When there is no throwable, the code is read as a server result code, and a
 * non-empty server message is used as the tip. When there is a throwable, the code is read as an
 * HTTP status or a network code and mapped to a string resource. An empty result means no tip
 * should be shown.
 */
package com.m4399.gamecenter.fastplay.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.framework.utils.ActivityStateUtils;
import com.m4399.framework.BaseApplication;
import com.m4399.gamecenter.fastplay.common.R;

import java.net.HttpURLConnection;

public class HttpResultTipUtils {

    /**
     * 获取失败提示内容
     *
     * @param context   上下文
     * @param throwable 异常
     * @param code      错误码
     * @param message   提示信息
     * @return 提示内容
     */
    public static String getFailureTip(Context context, Throwable throwable, int code, String message) {
        StringBuilder result = new StringBuilder();
        // A null context, or one whose activity is already destroyed, yields an empty tip, so no
        // resource lookup is attempted on it.
        if (context == null) {
            return result.toString();
        }
        if (ActivityStateUtils.isDestroy(context)) {
            return result.toString();
        }
        // No throwable means the server answered, so code is a server result code rather than an
        // HTTP status.
        if (throwable == null) {
            if (TextUtils.isEmpty(message)) {
                // With no server message, the codes listed first, and -3, produce an empty tip,
                // while 799 and -2 each have their own resource.
                switch (code) {
                    //server error
                    case 795:
                    case 500601:
                    case 500602:
                    case 500603:
                    case 500604:
                    case 500605:
                    case 500607:
                    case 911911:
                        result.append("");
                        break;
                    case 799:
                        result.append(context.getString(R.string.server_error_code_799));
                        break;
                    case -2:
                        result.append(context.getString(R.string.server_error_code_negative_2));
                        break;
                    case -3: {
                        String dpadCtrlTip = "";
                        result.append(dpadCtrlTip);
                        break;
                    }
                    default:
                        // Any other code falls back to a generic message formatted with the code;
                        // for example, code 42 fills the unknown-message resource with 42.
                        result.append(context.getString(R.string.server_error_unknown_message, code));
                        break;
                }
            } else {
                // A server message is shown as it is, except for 500607, which always stays empty
                // whatever the message says.
                switch (code) {
                    case 500607:
                        break;
                    default:
                        result.append(message);
                        break;
                }
            }
        } else {
            // With a throwable, code is matched against the HttpURLConnection constants 200, 404
            // and 503, then against local codes: 0 for a plain network error and -101 for the
            // unverified resource.
            switch (code) {
                case HttpURLConnection.HTTP_OK:
                    result.append(context.getString(R.string.http_status_code_200, code));
                    break;
                case HttpURLConnection.HTTP_NOT_FOUND:
                    result.append(context.getString(R.string.http_status_code_404, code));
                    break;
                case HttpURLConnection.HTTP_UNAVAILABLE:
                    result.append(context.getString(R.string.http_status_code_503, code));
                    break;
                case 0:
                    result.append(context.getString(R.string.network_error));
                    break;
                case -101:
                    result.append(context.getString(R.string.http_status_code_unverified, code));
                    break;
                case -103: //应用不在前台时不提示
                    if (!BaseApplication.getApplication().isForeground()) {
                        return result.toString();
                    }
                    // In the foreground, the tip is the network error text followed by the code in
                    // parentheses, for example the text plus (-103).
                    result.append(context.getString(R.string.network_error)).append("(").append(code).append(")");
                    break;
                case 795:
                case 500601:
                case 500602:
                case 500603:
                case 500604:
                case 500605:
                case 500607:
                    result.append("");
                    break;
                default:
                    // Any unlisted code, for example 502, uses the unknown-status resource filled
                    // with the code.
                    result.append(context.getString(R.string.http_status_code_unknown, code));
                    break;
            }
        }
        return result.toString();
    }
}
