/*
 * Immutable outcome record passed to AlListener: a status code, a success flag, a message and an
 * optional data payload. Codes 0 to 6 describe operation states, while 100 and 180 to 188 describe
 * network outcomes; OK and BAD are shared ready-made results.
 */
package cn.m4399.gamebox.support;

import java.io.Serializable;

public class AlResult<Data> implements Serializable {
    public final static int SUCCESS = 0;
    public final static int CANCELLED = 1;
    public final static int PROCESSING = 2;
    public final static int FAILED = 3;
    public final static int TIMEOUT = 4;
    public final static int ABORTED = 5;
    public final static int UNKNOWN = 6;

    /**
     * Shared instances that carry no data; success() is true for OK and false for BAD.
     */
    public static final transient AlResult<Void> OK = new AlResult<>(SUCCESS, true, "success");
    public static final transient AlResult<Void> BAD = new AlResult<>(FAILED, false, "failed");
    public static final int NETWORK_SUCCESS = 100;
    public static final int NETWORK_ERROR_DATA_INCOMPLETE = 180;
    public static final int NETWORK_ERROR_AUTH_FAILURE = 181;
    public static final int NETWORK_ERROR_CLIENT_ERROR = 182;
    public static final int NETWORK_ERROR_ERROR_NETWORK = 183;
    public static final int NETWORK_ERROR_NO_CONNECTION = 184;
    public static final int NETWORK_ERROR_PARSE_RESPONSE = 185;
    public static final int NETWORK_ERROR_SERVER_ERROR = 186;
    public static final int NETWORK_ERROR_TIMEOUT = 187;
    public static final int NETWORK_ERROR_OTHER = 188;

    // Make the result immutable.
    private final int code;
    private final String message;
    private final boolean success;
    /**
     * Transient, so the payload is dropped when the result is serialized.
     */
    private transient Data data;

    public AlResult(int code, boolean success, String message) {
        this.code = code;
        this.message = message;
        this.success = success;
    }

    /**
     * The cast keeps only the low 32 bits, so 4294967297L becomes 1.
     */
    public AlResult(long code, boolean success, String message) {
        this.code = (int) code;
        this.message = message;
        this.success = success;
    }

    /**
     * Copies the code, message and flag only; the new result's data stays null.
     */
    public AlResult(AlResult<?> r) {
        this.code = r.code;
        this.message = r.message;
        this.success = r.success;
    }

    public AlResult(int code, boolean success, String message, Data data) {
        this(code, success, message);
        this.data = data;
    }

    public AlResult(long code, boolean success, String message, Data data) {
        this((int) code, success, message);
        this.data = data;
    }

    public boolean success() {
        return success;
    }

    /**
     * True only for codes 181 through 188, so NETWORK_SUCCESS (100) and
     * NETWORK_ERROR_DATA_INCOMPLETE (180) are not counted; the success flag is not consulted.
     */
    public boolean isNetworkError() {
        return code >= NETWORK_ERROR_AUTH_FAILURE && code <= NETWORK_ERROR_OTHER;
    }

    public String message() {
        return message;
    }

    public int code() {
        return code;
    }

    public final Data data() {
        return data;
    }

    @Override
    public String toString() {
        return "Result{" +
                "mCode=" + code +
                ", mMessage='" + message + '\'' +
                ", mSuccess=" + success +
                ", mData=" + data +
                '}';
    }
}
