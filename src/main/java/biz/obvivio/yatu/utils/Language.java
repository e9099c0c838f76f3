/*
 * True when the configuration's first locale has language code zh, so every Chinese region and
 * script counts.
 */
package biz.obvivio.yatu.utils;

import android.content.Context;

import androidx.core.os.ConfigurationCompat;

// 语言
public class Language {

    // 当前配置的语言是否为中文
    public static boolean isZh(Context context) {
        return ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0)
                .getLanguage().equals("zh");
    }

}
