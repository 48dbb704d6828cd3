package cn.weldanor.xuehuiyi.http;

/**
 * One form field of a POST: its name and its already encoded value.
 */
public class FormParameter {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
