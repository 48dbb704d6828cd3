/*
 * A serializable holder for one slider item, filled through setters after the empty constructor.
 * It holds an id, an image flag and a background image, a title and a display name, a type and a
 * company.
 */
package cn.weldanor.xuehuiyi.bean;

import java.io.Serializable;

/**
 * One item of the home screen's top slider.
 */
public class TopDataBean implements Serializable {
    private int dataId;
    /**
     * An int flag; the class gives its values no meaning.
     */
    private int isImg;
    private String bgImg;
    /**
     * title and showName are separate fields; neither falls back to the other.
     */
    private String title;
    private int type;
    private String company;
    private String showName;

    public TopDataBean() {
    }

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public int getIsImg() {
        return isImg;
    }

    public void setIsImg(int isImg) {
        this.isImg = isImg;
    }

    public String getBgImg() {
        return bgImg;
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }
}
