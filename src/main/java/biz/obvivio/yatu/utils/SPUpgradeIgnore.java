/*
 * Stores one version code under IGNORE_VERSION as an int in SharedPreferences.
 */
package biz.obvivio.yatu.utils;

import com.blankj.utilcode.util.SPUtils;

// 升级, 忽略某个版本
public class SPUpgradeIgnore {

    // key
    public static String KEY = "IGNORE_VERSION";

    // 获取code
    public static Integer getCode () {
        // Returns 0 until setCode has stored a value; setCode(null) throws on intValue.
        return SPUtils.getInstance().getInt(KEY, 0);
    }

    // 设置
    public static void setCode (Integer code) {
        SPUtils.getInstance().put(KEY, code.intValue());
    }

}
