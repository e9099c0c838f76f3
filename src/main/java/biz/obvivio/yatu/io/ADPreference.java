/*
 * Caches one Advertisement in the default SharedPreferences as a Gson JSON string under KEY;
 * setAdvertisement serializes it and getAdvertisement parses it back.
 */
package biz.obvivio.yatu.io;

import biz.obvivio.yatu.model.Advertisement;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;

// 广告缓存
public class ADPreference {

    // key
    public static String KEY = "ADVERTISEMENT";

    // gson
    public static Gson gson = new Gson();

    // 读取字符串
    public static String getString () {
        return SPUtils.getInstance().getString(KEY, "");
    }

    // 读取对象
    public static Advertisement getAdvertisement () {
        // With nothing stored, the empty default reaches Gson, which returns null for empty input,
        // so callers must handle null.
        return gson.fromJson(getString(), Advertisement.class);
    }

    // 存储
    public static void setAdvertisement (Advertisement advertisement) {
        SPUtils.getInstance().put(KEY, gson.toJson(advertisement, Advertisement.class));
    }

}
