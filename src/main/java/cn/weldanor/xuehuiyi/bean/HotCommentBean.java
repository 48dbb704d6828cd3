/*
 * A serializable comment record that is read-only apart from isZanComment. Every other field has
 * only a getter, so only code that writes private fields directly, such as reflection or
 * deserialization, can fill it.
 */
package cn.weldanor.xuehuiyi.bean;

import java.io.Serializable;

/**
 * One of an item's most praised comments, under the names the server gives them.
 */
public class HotCommentBean implements Serializable {
    private String content;
    private String timeShow;
    private String userPic;
    private int commentId;
    private String userName;
    private int laud;
    private int isZanComment;

    public HotCommentBean() {
    }

    public String getContent() {
        return content;
    }

    public String getTimeShow() {
        return timeShow;
    }

    public String getUserPic() {
        return userPic;
    }

    public int getCommentId() {
        return commentId;
    }

    public String getUserName() {
        return userName;
    }

    public int getLaud() {
        return laud;
    }

    public int getIsZanComment() {
        return isZanComment;
    }

    /**
     * The only setter, so a screen can change the flag on a comment that is already loaded.
     */
    public void setIsZanComment(int isZanComment) {
        this.isZanComment = isZanComment;
    }
}
