/*
 * Holds an agent string, by default the microedition.platform system property, which is null when
 * that property is undefined.
 */
package cn.weldanor.xuehuiyi.http;

public class HttpAgent {
    private String agent;

    public HttpAgent() {
        this(System.getProperty("microedition.platform"));
    }

    public HttpAgent(String agent) {
        this.agent = agent;
    }

    public String getAgent() {
        return this.agent;
    }
}
