package com.lidroid.xutils.http.client;

/**
 * Stand-in for xUtils' HttpRequest, which is not served: only its method names.
 */
public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
