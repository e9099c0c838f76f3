/*
 * Downloads the file at the first given URL into storageDir in the background and names it from
 * the URL's base name and extension. doInBackground streams the body in 4096-byte chunks,
 * publishes percentage progress when the server reports a length, and checks for cancellation
 * between chunks. The String result is null on success or cancel and holds an error text
 * otherwise.
 */
package biz.obvivio.yatu.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FilenameUtils;

/**
 * 下载安装包
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {
        
    private Context context;
    private PowerManager.WakeLock mWakeLock;

    // APK存储路径
    private File storageDir;

    public DownloadTask(Context context, File storageDir) {
        this.context = context;
        this.storageDir = storageDir;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }
            
            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();
            
            // download the file
            if (!storageDir.exists()) {
                // mkdirs also creates missing parents. If it fails, the failure appears when the
                // FileOutputStream is opened and is returned as the exception text.
                storageDir.mkdirs();
            }

            // A URL ending in /app.apk gives "app.apk". One with no extension, such as /download,
            // gives "download." because the empty extension is still joined with a dot.
            String fileName = FilenameUtils.getBaseName(sUrl[0]).concat(".").concat(FilenameUtils.getExtension(sUrl[0]));

            input = connection.getInputStream();
            output = new FileOutputStream(
                    new File(Uri.parse(storageDir + File.separator + fileName).toString())
            );
            
            byte[] data = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                // total is a long, so total * 100 is computed in long before the cast; 2048 of
                // 8192 bytes publishes 25.
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL or an I/O error, is returned as the exception's
            // toString.
            return e.toString();
        } finally {
            // Output closes before input, and close errors are ignored so that disconnect still
            // runs.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
            
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }
    
}
