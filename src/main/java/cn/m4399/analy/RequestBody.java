/*
 * Pairs raw body bytes with a fixed application/json content type.
 */
package cn.m4399.analy;

public final class RequestBody {
    public final byte[] data;
    public final String contentType;

    public RequestBody(byte[] body) {
        this.data = body;
        this.contentType = "application/json";
    }

}
