package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for xUtils' RequestParams: the text fields and files of a multipart body, in order.
 */
public class RequestParams {
    private final Map<String, Object> mBodyParams = new LinkedHashMap<String, Object>();

    public void addBodyParameter(String name, String value) {
        mBodyParams.put(name, value);
    }

    public void addBodyParameter(String name, File file) {
        mBodyParams.put(name, file);
    }

    public Map<String, Object> getBodyParams() {
        return mBodyParams;
    }
}
