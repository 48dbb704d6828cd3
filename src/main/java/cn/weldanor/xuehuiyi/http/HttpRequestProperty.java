/*
 * Pairs a header name with its value; both are fixed at construction and only read afterwards.
 */
package cn.weldanor.xuehuiyi.http;

/**
 * One request header: its name and value.
 */
public class HttpRequestProperty {
    private String key;
    private String value;

    public HttpRequestProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
