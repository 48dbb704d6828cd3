/*
 * A serializable set of four ints filled through setters; each reads 0 until set.
 */
package cn.weldanor.xuehuiyi.bean;

import java.io.Serializable;

/**
 * The counts and rank of a user's published items (getResourcesNumber).
 */
public class PublishResourceBean implements Serializable {
    private int commentCount;
    /**
     * A rank, unlike the three counts; nothing here derives it from them.
     */
    private int paiMing;
    private int laudCount;
    private int readCount;

    public PublishResourceBean() {
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getPaiMing() {
        return paiMing;
    }

    public void setPaiMing(int paiMing) {
        this.paiMing = paiMing;
    }

    public int getLaudCount() {
        return laudCount;
    }

    public void setLaudCount(int laudCount) {
        this.laudCount = laudCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }
}
