/*
 * Shared string keys, a request code and a formatter that turns epoch milliseconds into a local
 * "yyyy-MM-dd HH:mm" string.
 */
package com.example.unique.targets;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *
 * 常量以及 工具
 */
public class Constants {
    public static final String provinceName = "pname";
    public static final String collect = "collect";
    public static final String plan = "plan";
    /**
     * MainActivity starts both the add screen and the plan screen with this one code.
     */
    public final static int REQ_CHANGE = 15;//跳转到修改清单请求码


    /**
     * 时间格式转换
     *
     * @param date 时间毫秒 ,转换为字符串
     */
    public static String dateFomate(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d = new Date(date);
        return sdf.format(d);
    }
}
