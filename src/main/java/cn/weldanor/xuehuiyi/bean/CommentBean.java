/*
 * A serializable holder for one comment with its author, time and praise state. It has only the
 * empty constructor, so its values come in through the setters.
 */
package cn.weldanor.xuehuiyi.bean;

import java.io.Serializable;

/**
 * One comment under an item, as getCommentList and sendComment return it.
 */
public class CommentBean implements Serializable {
    private int userId;
    private String content;
    /**
     * The time is kept as text; nothing here parses or checks it.
     */
    private String replyTime;
    private String userIconUrl;
    private int commentId;
    private String userName;
    /**
     * A count that the bean does not tie to isPraised, so a screen that toggles the praise must
     * change both.
     */
    private int praiseTimes;
    /**
     * An int flag, not a boolean; the class gives its values no meaning.
     */
    private int isPraised;
    private String hospital;

    /**
     * Ints start at 0 and strings at null.
     */
    public CommentBean() {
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

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public String getUserIconUrl() {
        return userIconUrl;
    }

    public void setUserIconUrl(String userIconUrl) {
        this.userIconUrl = userIconUrl;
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

    public int getPraiseTimes() {
        return praiseTimes;
    }

    public void setPraiseTimes(int praiseTimes) {
        this.praiseTimes = praiseTimes;
    }

    public int getIsPraised() {
        return isPraised;
    }

    public void setIsPraised(int isPraised) {
        this.isPraised = isPraised;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }
}
