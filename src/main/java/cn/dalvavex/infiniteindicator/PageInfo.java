package cn.dalvavex.infiniteindicator;

/**
 * One page of the slider: its title, picture url, and the item it opens.
 */
public class PageInfo {
    private String data;
    private String url;
    private int type;
    private int dataId;

    public PageInfo(String data, String url, int type, int dataId) {
        this.data = data;
        this.url = url;
        this.type = type;
        this.dataId = dataId;
    }

    public String getData() {
        return data;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public int getDataId() {
        return dataId;
    }
}
