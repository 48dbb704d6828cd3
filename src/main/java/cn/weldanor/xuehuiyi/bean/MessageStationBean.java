/*
 * A serializable holder for one message: its id, two text fields, the sender's name, picture and
 * hospital, a type number and an item id. It is filled through the setters after the empty
 * constructor.
 */
package cn.weldanor.xuehuiyi.bean;

import java.io.Serializable;

/**
 * One message of the message station: who wrote what on which item.
 */
public class MessageStationBean implements Serializable {
    private int msgId;
    private String content;
    /**
     * Separate from content; the class keeps the two texts apart and copies neither into the
     * other.
     */
    private String comment;
    /**
     * Kept as text, not parsed.
     */
    private String time;
    private String name;
    private String imgHeadUrl;
    /**
     * The class gives no meaning to its values.
     */
    private int type;
    private String hospital;
    /**
     * An int id that reads 0 when never set.
     */
    private int dataId;

    public MessageStationBean() {
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgHeadUrl() {
        return imgHeadUrl;
    }

    public void setImgHeadUrl(String imgHeadUrl) {
        this.imgHeadUrl = imgHeadUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }
}
