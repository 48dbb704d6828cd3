/*
 * A plain serializable holder for one collected item, so it can be passed in Intent extras. The
 * full constructor sets all eight fields, and the setters change them one at a time.
 */
package cn.weldanor.xuehuiyi.bean;

import java.io.Serializable;

/**
 * An item that the user collected, kept in the local collections table.
 */
public class CollectionBean implements Serializable {
    private int userId;
    private int dataId;
    private String collectionName;
    /**
     * A type number and its name are stored side by side; this class does not check that they
     * agree.
     */
    private int type;
    private String typeName;
    /**
     * Held as a plain string; nothing here checks that it is a valid URL.
     */
    private String collectionWebviewUrl;
    private String publisher;
    private String comment;

    /**
     * Leaves the ints at 0 and the strings null until the setters fill them.
     */
    public CollectionBean() {
    }

    /**
     * The arguments follow the field order. Swapping userId and dataId, both ints, compiles but
     * stores them crossed.
     */
    public CollectionBean(int userId, int dataId, String collectionName, int type, String typeName, String collectionWebviewUrl, String publisher, String comment) {
        this.userId = userId;
        this.dataId = dataId;
        this.collectionName = collectionName;
        this.type = type;
        this.typeName = typeName;
        this.collectionWebviewUrl = collectionWebviewUrl;
        this.publisher = publisher;
        this.comment = comment;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getCollectionWebviewUrl() {
        return collectionWebviewUrl;
    }

    public void setCollectionWebviewUrl(String collectionWebviewUrl) {
        this.collectionWebviewUrl = collectionWebviewUrl;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
