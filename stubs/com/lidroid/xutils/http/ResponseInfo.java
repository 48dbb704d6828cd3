package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils' ResponseInfo: the status and the body of a reply.
 */
public class ResponseInfo<T> {
    public final int statusCode;
    public final T result;

    public ResponseInfo(int statusCode, T result) {
        this.statusCode = statusCode;
        this.result = result;
    }
}
