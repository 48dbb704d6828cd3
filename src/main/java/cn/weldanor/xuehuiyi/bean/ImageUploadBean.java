package cn.weldanor.xuehuiyi.bean;

import java.io.Serializable;

/**
 * The reply to a picture upload: its state and, on success, where the picture is and which item it belongs to.
 */
public class ImageUploadBean implements Serializable {
    private int state;
    private String imgUrl;
    private int dataId;

    public ImageUploadBean() {
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }
}
