package cn.weldanor.xuehuiyi.download;

/**
 * 进度条监听类
 *
 */
public interface ProgressBarListener {

    /**
     * 获取最大值
     */
    public void getMax(int max);

    /**
     * 获取下载量
     */
    public void getDownload(int size, int type);

}
