/*
 * Records in SharedPreferences whether the beginner guide has been shown, storing "1" once it has.
 */
package biz.obvivio.yatu.utils;

import com.blankj.utilcode.util.SPUtils;

//新手引导层
public class GuideLayer {

    // 获取标识KEY
    public static String KEY = "GUIDE_SHOW_STATUS";

    // 是否展示过
    public static Boolean isShow () {
        String val = SPUtils.getInstance().getString(KEY, "0");
        // A missing key reads as "0", so isShow is false until setShown runs; any stored value
        // other than "0" counts as shown.
        if (val.equals("0")) {
            return false;
        } else {
            return true;
        }
    }

    // 设置为已经展示过
    public static void setShown () {
        SPUtils.getInstance().put(KEY, "1");
    }

}
