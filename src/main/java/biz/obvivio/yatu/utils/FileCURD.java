/*
 * Deletes an image in two places. It resolves the content URI to a file path with Matisse's
 * PathUtils and removes the file. It then deletes the MediaStore row whose DATA column equals that
 * same path, so the media index stops listing the image.
 */
package biz.obvivio.yatu.utils;

import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.zhihu.matisse.internal.utils.PathUtils;

import java.io.File;

/**
 * new File throws NullPointerException if PathUtils yields no path, and in that case neither
 * deletion happens.
 */
public class FileCURD {

    /**
     * 删除图片,含文件和库记录
     */
    public static void deleteFile (AppCompatActivity activity, String uriStr) {

        // 文件路径
        File file = new File(PathUtils.getPath(activity, Uri.parse(uriStr)));

        // 删除文件
        file.delete();

        // 删除记录
        activity.getContentResolver()
            .delete(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?",
                    new String[]{PathUtils.getPath(activity, Uri.parse(uriStr))}
            );

    }

}
