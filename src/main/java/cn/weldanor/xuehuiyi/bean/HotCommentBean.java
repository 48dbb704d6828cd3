package cn.weldanor.xuehuiyi.bean;

import java.io.Serializable;

/**
 * One of an item's most praised comments, under the names the server gives them.
 */
public class HotCommentBean implements Serializable {
    private int userId;
    private String content;
    private String timeShow;
    private String userPic;
    private int commentId;
    private String userName;
    private int laud;
    private int isZanComment;

    public HotCommentBean() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTimeShow() {
        return timeShow;
    }

    public void setTimeShow(String timeShow) {
        this.timeShow = timeShow;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getLaud() {
        return laud;
    }

    public void setLaud(int laud) {
        this.laud = laud;
    }

    public int getIsZanComment() {
        return isZanComment;
    }

    public void setIsZanComment(int isZanComment) {
        this.isZanComment = isZanComment;
    }
}
