/*
 * Wraps an HTTP method name and provides shared POST and GET instances.
 */
package cn.weldanor.xuehuiyi.http;

public class HttpMethod {
    public static final HttpMethod POST = new HttpMethod("POST");
    public static final HttpMethod GET = new HttpMethod("GET");
    private String method;

    public HttpMethod(String method) {
        this.method = method;
    }

    /**
     * This overloads rather than overrides Object.equals, so equals(Object) still compares
     * identity. Names match case-insensitively, so new HttpMethod("get") equals GET.
     */
    public boolean equals(HttpMethod m) {
        return m == null ? false : this.getMethod().equalsIgnoreCase(m.getMethod());
    }

    public String getMethod() {
        return this.method;
    }

    public String toString() {
        return this.method;
    }
}
