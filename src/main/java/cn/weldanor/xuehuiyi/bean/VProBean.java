/*
 * Plain data holder for one "pro" entry, with a name, hospital, icon URL and a count of published
 * resources. Values come from the four-argument constructor or the setters. The empty constructor
 * leaves the three strings null and the count at 0.
 */
package cn.weldanor.xuehuiyi.bean;

public class VProBean {
    private String proName;

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public String getProHospital() {
        return proHospital;
    }

    public void setProHospital(String proHospital) {
        this.proHospital = proHospital;
    }

    public String getProIconUrl() {
        return proIconUrl;
    }

    public void setProIconUrl(String proIconUrl) {
        this.proIconUrl = proIconUrl;
    }

    public int getPublishResourceNum() {
        return publishResourceNum;
    }

    public void setPublishResourceNum(int publishResourceNum) {
        this.publishResourceNum = publishResourceNum;
    }

    private String proHospital;
    private String proIconUrl;
    /**
     * As an int, the count defaults to 0 rather than null when it is never set, unlike the three
     * String fields.
     */
    private int publishResourceNum;

    /**
     * Strings are printed inside quotes, so an unset one shows as 'null' and an empty one shows as
     * ''.
     */
    @Override
    public String toString() {
        return "VProBean{" +
                "proName='" + proName + '\'' +
                ", proHospital='" + proHospital + '\'' +
                ", proIconUrl='" + proIconUrl + '\'' +
                ", publishResourceNum=" + publishResourceNum +
                '}';
    }

    public VProBean(String proName, String proHospital, String proIconUrl, int publishResourceNum) {
        this.proName = proName;
        this.proHospital = proHospital;
        this.proIconUrl = proIconUrl;
        this.publishResourceNum = publishResourceNum;
    }

    public VProBean() {
    }

}
