/*
 * Records in SharedPreferences whether the app is opening for the first time, storing "0" after
 * setNotFirstTimeOpen.
 */
package biz.obvivio.yatu.utils;

import com.blankj.utilcode.util.SPUtils;

// 首次启动
public class SPLaunch {

    // key
    public static String KEY = "FIRST_OPEN";

    // 是否是第一次启动
    public static Boolean isFirstTime () {
        String val = SPUtils.getInstance().getString(KEY, "1");
        // A missing key reads as "1", so the first run reports true. Only the exact string "1"
        // counts, so any other stored value reads as not first.
        if (val.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    // 设置非初次
    public static void setNotFirstTimeOpen () {
        SPUtils.getInstance().put(KEY, "0");
    }

}
