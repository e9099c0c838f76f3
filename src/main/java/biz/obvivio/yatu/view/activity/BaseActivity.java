/*
 * Shared behaviour for the app's activities: edge-to-edge window setup, a storage permission
 * request, and intents for email, image sharing and opening a page in the in-app web view. The
 * permission result is delivered through two public one-shot callback fields. Callers set these
 * fields before calling prepareRun, and each one is cleared after it runs.
 */
package biz.obvivio.yatu.view.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import biz.obvivio.yatu.R;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.zhihu.matisse.internal.utils.PathUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set before prepareRun; run with null once both storage permissions are granted, then
     * cleared.
     */
    public OkWorker okWorker;
    /**
     * Run with null when either storage permission is denied, then cleared.
     */
    public FailedWorker failedWorker;

    /**
     * 透明导航栏，内容延伸到系统栏下
     */
    public void initWindow() {
        Window window = getWindow();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View decorView = window.getDecorView();
        // Lays content out behind the status and navigation bars and requests dark navigation bar
        // icons; with the transparent navigation colour set below, the content shows through the
        // bar.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        decorView.setSystemUiVisibility(option);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }


    /**
     * 申请存储读写权限
     */
    public void prepareRun() {
        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    // Each prepareRun call makes a new listener and so a new empty map, which
                    // means denials from an earlier request are not carried over.
                    private HashMap<String, Integer> denyPermissions = new HashMap<>();

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        for (PermissionDeniedResponse denyResponse : report.getDeniedPermissionResponses()) {
                            denyPermissions.put(denyResponse.getPermissionName(), 1);
                        }
                        // A denial of either permission counts as failure; the success callback
                        // runs only when neither permission is denied.
                        if (denyPermissions.containsKey(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                        denyPermissions.containsKey(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // permission not allow
                            if (BaseActivity.this.failedWorker != null) {
                                BaseActivity.this.failedWorker.run(null);
                                // Clearing the field makes the callback one-shot: a later
                                // prepareRun runs nothing on this path unless the field is set
                                // again.
                                BaseActivity.this.failedWorker = null;
                            }
                        } else {
                            // 权限授予成功
                            if (BaseActivity.this.okWorker != null) {
                                BaseActivity.this.okWorker.run(null);
                                BaseActivity.this.okWorker = null;
                            }
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // No custom rationale is shown; the request continues straight to the
                        // system dialog.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    public void openEmail(String[] addresses) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with mailto: data limits the matching apps to email clients.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        startActivity(intent);
    }

    protected void shareImage(String url) {
        // The url is resolved to a file path, then wrapped as a content URI through the
        // FileProvider whose authority is the package name plus .provider; getUriForFile throws if
        // no provider with that authority covers the file.
        Uri contentUri = FileProvider.getUriForFile(this,getApplicationContext().getPackageName() + ".provider", new File(PathUtils.getPath(this, Uri.parse(url))));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        // Grants the receiving app temporary read access to the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "分享图片"));
    }

    /**
     * 跳转到网站
     */
    protected void goWebsite(String url) {
        Intent intent = new Intent(BaseActivity.this, AgentWebViewActivity.class);
        // The address is handed to AgentWebViewActivity under the extra key url.
        intent.putExtra("url", url);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public interface OkWorker<T> {
        void run(T o);
    }

    public interface FailedWorker<T> {
        void run(T o);
    }
}
