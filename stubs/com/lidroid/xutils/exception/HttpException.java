package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils' HttpException: a failed request; its message begins with the HTTP status
 * when there was one.
 */
public class HttpException extends Exception {

    public HttpException(int exceptionCode, String message) {
        super(exceptionCode + " " + message);
    }

    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
