package cn.weldanor.xuehuiyi.entity;

import java.io.File;

import cn.weldanor.xuehuiyi.utils.FileUtils;

public class ServiceMothed {
    /**
     * The download folder, ending in a separator so that a file name can follow.
     */
    public static final String File_PATH = FileUtils.ROOTPATH + File.separator;
}
