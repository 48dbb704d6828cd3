/*
 * Mutable data holder for one video item: its URL, title, numeric data id, creator, time text,
 * read and comment counts, a laud flag and an isNiming value. It has only the implicit no-argument
 * constructor, so every field keeps its Java default (null, 0 or false) until a setter runs.
 * toString prints all nine fields.
 */
package cn.weldanor.xuehuiyi.bean;

public class VideoBean {
    private String videoUrl;
    private String title;
    private int dataId;
    private String createUser;
    /**
     * The time is kept as plain text, so this class does no date parsing or formatting.
     */
    private String time;

    public int getIsNiming() {
        return isNiming;
    }

    public void setIsNiming(int isNiming) {
        this.isNiming = isNiming;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public boolean isLaud() {
        return isLaud;
    }

    /**
     * The setter is named setIsLaud, but the getter is isLaud().
     */
    public void setIsLaud(boolean isLaud) {
        this.isLaud = isLaud;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    private int readCount;
    private int commentNum;

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    /**
     * Defaults to false until setIsLaud is called.
     */
    private boolean isLaud;

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * isNiming is an int, not a boolean, and this class puts no limit on its value.
     */
    private int isNiming;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public String toString() {
        return "VideoBean{" +
                "videoUrl='" + videoUrl + '\'' +
                ", title='" + title + '\'' +
                ", dataId=" + dataId +
                ", createUser='" + createUser + '\'' +
                ", time='" + time + '\'' +
                ", readCount=" + readCount +
                ", commentNum=" + commentNum +
                ", isLaud=" + isLaud +
                ", isNiming=" + isNiming +
                '}';
    }

}
