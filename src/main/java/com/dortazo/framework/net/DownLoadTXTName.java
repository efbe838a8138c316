package com.dortazo.framework.net;

public class DownLoadTXTName {
    /**
     * names of the downloaded config text files.
     */
    public static String VERSION = "version.txt";//版本
    public static String PROVINCE = "province.txt";//省
    public static String CITY = "city.txt";//市
    public static String AREA = "area.txt";//区
    public static String LEVEL = "level.txt";//等级
    public static String TASK = "task.txt";//任务
}
