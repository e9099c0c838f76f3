/*
 * Passes the lookup to Matisse's class of the same name, so callers import a single class from
 * this package.
 */
package biz.obvivio.yatu.utils;

import android.content.Context;
import android.net.Uri;

// Uri 转文件路径
public class PathUtils {

    // file: 或 content: Uri 对应的文件路径
    public static String getAbsoluteUriPath(Context context, Uri uri) {
        return com.zhihu.matisse.internal.utils.PathUtils.getPath(context, uri);
    }

}
