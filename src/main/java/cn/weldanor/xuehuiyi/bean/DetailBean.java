/*
 * A serializable holder for what one item's detail screen shows: counters and likes, the author,
 * text and picture fields, and the links and sizes of attached data. Every field has a setter;
 * dataVersion and pdfDataSize have setters only, and the others have getters too.
 */
package cn.weldanor.xuehuiyi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One item as getDataById returns it; which fields are filled depends on its type (1 to 5).
 */
public class DetailBean implements Serializable {
    private int readCount;
    /**
     * The getter returns the stored list object itself, so changing it changes the bean. Its
     * implementation must be serializable for the bean to serialize.
     */
    private List<String> laudUrlsList;
    /**
     * isLaud, laudCount and yourLaudNum are separate ints; setting one never updates another.
     */
    private int isLaud;
    private int laudCount;
    private int isNiming;
    private int yourLaudNum;
    private int commentNum;
    private int createUserId;
    private String authorPic;
    private String createUser;
    /**
     * One string for images, while urls is an array; neither is derived from the other.
     */
    private String imgs;
    private String htmlUrl;
    /**
     * Kept as text, not parsed.
     */
    private String time;
    private String title;
    private int dataVersion;
    private int dataId;
    private String content;
    /**
     * The array itself is stored and returned, not copied, so writes through either side show in
     * the bean.
     */
    private String[] urls;
    private String hospital;
    /**
     * Sizes are kept as text; nothing here converts them to numbers.
     */
    private String pdfDataSize;
    private String dataDescribe;
    private String dataSize;
    private String pdfDataUrl;
    private int dataType;

    /**
     * Ints start at 0, and strings, the list and the array at null, so a field never set reads as
     * 0 or null.
     */
    public DetailBean() {
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public List<String> getLaudUrlsList() {
        return laudUrlsList;
    }

    public void setLaudUrlsList(List<String> laudUrlsList) {
        this.laudUrlsList = laudUrlsList;
    }

    public int getIsLaud() {
        return isLaud;
    }

    public void setIsLaud(int isLaud) {
        this.isLaud = isLaud;
    }

    public int getLaudCount() {
        return laudCount;
    }

    public void setLaudCount(int laudCount) {
        this.laudCount = laudCount;
    }

    public int getIsNiming() {
        return isNiming;
    }

    public void setIsNiming(int isNiming) {
        this.isNiming = isNiming;
    }

    public int getYourLaudNum() {
        return yourLaudNum;
    }

    public void setYourLaudNum(int yourLaudNum) {
        this.yourLaudNum = yourLaudNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(int createUserId) {
        this.createUserId = createUserId;
    }

    public String getAuthorPic() {
        return authorPic;
    }

    public void setAuthorPic(String authorPic) {
        this.authorPic = authorPic;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String[] getUrls() {
        return urls;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public void setPdfDataSize(String pdfDataSize) {
        this.pdfDataSize = pdfDataSize;
    }

    public String getDataDescribe() {
        return dataDescribe;
    }

    public void setDataDescribe(String dataDescribe) {
        this.dataDescribe = dataDescribe;
    }

    public String getDataSize() {
        return dataSize;
    }

    public void setDataSize(String dataSize) {
        this.dataSize = dataSize;
    }

    public String getPdfDataUrl() {
        return pdfDataUrl;
    }

    public void setPdfDataUrl(String pdfDataUrl) {
        this.pdfDataUrl = pdfDataUrl;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }
}
