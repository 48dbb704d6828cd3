/*
 * A serializable record with no setters. The four-argument constructor fixes its values, and the
 * empty one leaves them at 0 and null.
 */
package cn.weldanor.xuehuiyi.bean;

import java.io.Serializable;

/**
 * A downloaded attachment, kept in the local resource table.
 */
public class ResourceBean implements Serializable {
    private int dataId;
    private int type;
    private String resourceName;
    /**
     * ResourceActivity keeps only the file name part of this path and joins it to its download
     * folder.
     */
    private String resourcePath;

    public ResourceBean() {
    }

    public ResourceBean(int dataId, int type, String resourceName, String resourcePath) {
        this.dataId = dataId;
        this.type = type;
        this.resourceName = resourceName;
        this.resourcePath = resourcePath;
    }

    public int getDataId() {
        return dataId;
    }

    public int getType() {
        return type;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getResourcePath() {
        return resourcePath;
    }
}
