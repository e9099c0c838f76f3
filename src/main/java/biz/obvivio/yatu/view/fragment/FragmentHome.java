/*
 * Lets the user pick up to 100 images, compresses them with Luban into a folder under the public
 * Pictures directory, and tracks progress on a circular indicator. A tap on the add button is
 * debounced; on SDK levels above Q it opens a web page instead, otherwise it hands MainActivity a
 * worker that opens the Matisse picker. The picker result arrives in onActivityResult, which
 * starts compress; each compressed file is sent to the media scanner, stored as a History row and
 * counted by drawCircle, which counts failed files too. drawCircle posts a sticky
 * "compress_result" event per file and shows a completion tip once every selected file is counted.
 * A one-time guide highlights the add button.
 */
package biz.obvivio.yatu.view.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import biz.obvivio.yatu.R;
import biz.obvivio.yatu.entity.History;
import biz.obvivio.yatu.io.QueryHistory;
import biz.obvivio.yatu.model.Message;
import biz.obvivio.yatu.utils.GifSizeFilter;
import biz.obvivio.yatu.utils.GuideLayer;
import biz.obvivio.yatu.utils.Language;
import biz.obvivio.yatu.utils.MyGlideEngine;
import biz.obvivio.yatu.utils.PathUtils;
import biz.obvivio.yatu.utils.SPLaunch;
import biz.obvivio.yatu.view.activity.BaseActivity;
import biz.obvivio.yatu.view.activity.MainActivity;

import cn.dreamtobe.percentsmoothhandler.ISmoothTarget;

import com.binioter.guideview.Component;
import com.binioter.guideview.Guide;
import com.binioter.guideview.GuideBuilder;
import com.liulishuo.magicprogresswidget.MagicProgressCircle;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import mehdi.sakout.fancybuttons.FancyButton;

import org.apache.commons.io.FilenameUtils;
import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

public class FragmentHome extends FragmentBase2 {
    /**
     * Request code shared by the Matisse forResult call and the check in onActivityResult.
     */
    final Integer REQUEST_CODE_CHOOSE = 1000;
    /**
     * Paths from the last pick; its size is the denominator of the progress rate, so it must be
     * set before compress starts.
     */
    private List<String> mSelected;
    /**
     * Files finished in the current batch, whether compressed or failed; reset to zero by
     * compress.
     */
    private int processed = 0;
    private final Random random = new Random();
    private MagicProgressCircle magicProgressCircle;
    private FancyButton addBtn;
    private LinearLayout addBox;
    private View view;
    /**
     * Current progress animation, replaced on each anim call.
     */
    private AnimatorSet set = new AnimatorSet();
    private long mLastClickTime = 0;
    private MainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_home, container, false);
        mainActivity = (MainActivity) getActivity();
        // Registers this fragment in the activity's fragments map under key 0.
        mainActivity.fragments.put(0, this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initVar must run first since initCircle and initListener use the views it looks up.
        initVar();
        initCircle();
        initListener();
    }

    @Override
    protected void onGlobalLayout() {
        super.onGlobalLayout();
        // The guide is created on each layout pass until its dismissal marks it shown through
        // GuideLayer.
        if (!GuideLayer.isShow()) {
            initGuideView();
        }
    }

    protected void initGuideView() {
        GuideBuilder builder = new GuideBuilder();
        // Highlights addBtn with an alpha of 200, a corner of 20 and padding of 40, passed
        // straight to GuideBuilder.
        builder.setTargetView(addBtn)
                .setAlpha(200)
                .setHighTargetCorner(20)
                .setHighTargetPadding(40);

        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                // Marks the guide as shown so onGlobalLayout stops creating it.
                GuideLayer.setShown();
            }
        });

        builder.addComponent(new SimpleComponent());
        Guide guide = builder.createGuide();
        guide.show(getActivity());
    }

    // 检查版本是否支持
    protected Boolean supportingCheck() {
        // True for SDK levels up to and including Q, false for any newer level.
        if (Build.VERSION.SDK_INT >  Build.VERSION_CODES.Q) {
            return false;
        } else {
            return true;
        }
    }

    protected void initListener() {
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps within 1000 ms of the last accepted tap are dropped.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // On newer SDK levels the picker is skipped and a web page is opened, chosen by
                // whether the device language is Chinese.
                if (supportingCheck() == false) {
                    if(Language.isZh(getContext())){
                        mainActivity.startWebDownloadPage("https://tinify.cn/");
                    }else{
                        mainActivity.startWebDownloadPage("https://tinypng.com");
                    }

                    return;
                }
                // The worker runs when MainActivity decides through prepareRun; on first use it
                // clears the first-time flag before posting the permission event, so that event is
                // posted only once.
                mainActivity.okWorker = new BaseActivity.OkWorker() {
                    @Override
                    public void run(Object arg) {
                        if (SPLaunch.isFirstTime()) {
                            SPLaunch.setNotFirstTimeOpen();
                            notifyPermissionGot();
                        }
                        browsePicture();
                    }
                };
                mainActivity.prepareRun();
            }
        });
    }

    protected void browsePicture() {
        // Results come back to this fragment's onActivityResult under REQUEST_CODE_CHOOSE.
        Matisse.from(FragmentHome.this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(100)
                .addFilter(new GifSizeFilter(320, 320, 5 * 1024 * 1024))
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new MyGlideEngine())
                .theme(R.style.Matisse_Zhihu)
                .showPreview(true)
                .forResult(REQUEST_CODE_CHOOSE);
    }


    protected void initCircle() {
        magicProgressCircle.setSmoothPercent(0f);
    }


    protected void initVar() {
        magicProgressCircle = view.findViewById(R.id.mpc);
        addBtn = view.findViewById(R.id.add_btn);
        addBox = view.findViewById(R.id.add_box);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            mSelected = Matisse.obtainPathResult(data);
            Log.i("test", "selected: " + mSelected);
            compress(mSelected);
        }
    }

    /**
     * Converts each Uri to an absolute path with PathUtils, keeping the input order.
     */
    public List<String> uri2path(List<Uri> selected) {
        List<String> filePaths = new LinkedList<>();
        for (Uri file : selected) {
            filePaths.add(PathUtils.getAbsoluteUriPath(getContext(), file));
        }
        return filePaths;
    }

    /**
     * Starting a batch resets the counter and shows the circle at zero before Luban runs
     * asynchronously.
     */
    private <T> void compress(List<T> path) {
        processed = 0;
        magicProgressCircle.setSmoothPercent(0f);
        magicProgressCircle.setVisibility(View.VISIBLE);

        Luban.with(getContext())
                .load(path)
                .ignoreBy(50)
                .setTargetDir(getPath())
                .setFocusAlpha(false)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Empty paths and GIFs, matched case-insensitively, are excluded from
                        // compression.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setRenameListener(new OnRenameListener() {
                    @Override
                    public String rename(String filePath) {
                        try {
                            Log.i("test", "filePath:" + filePath);
                            MessageDigest md = MessageDigest.getInstance("MD5");
                            md.update(filePath.getBytes());
                            // The output name is the MD5 of the source path read as an unsigned
                            // number and written in base 32, plus the source extension, so the
                            // same source always gets the same name; if MD5 is unavailable an
                            // empty string is returned.
                            return new BigInteger(1, md.digest()).toString(32).concat("." + FilenameUtils.getExtension(filePath));
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                        return "";
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Each compressed output file goes to doneCallback, which also advances
                        // the progress.
                        doneCallback(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A file that fails is shown and still counts toward the batch.
                        Toast.makeText(mainActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
                        drawCircle();
                    }
                }).launch();
    }

    private String getPath() {
        String path = getString(R.string.app_name);

        // Creates the app-named folder under Pictures if absent, then returns its absolute path.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), path);
        if (!file.exists()) {
            file.mkdirs();
        }

        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + path;
    }

    // 触发媒体扫描
    public void doneCallback(File file) {
        Uri uri = Uri.fromFile(file);
        Log.i("test", "doneCallback uri:" + uri);

        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        mainActivity.sendBroadcast(scanIntent);     // 触发系统图库刷新
        // The row is written before drawCircle posts compress_result, so the history reload that
        // event triggers already includes this file.
        writeDB(uri, file.length());
        drawCircle();
    }

    public void drawCircle() {
        processed++;
        // Example: with 4 selected, rates run 0.25, 0.5, 0.75 and 1; at n of n the division is
        // exactly 1, so the equality test holds.
        float rate = processed * 1f / mSelected.size();
        // 处理完成
        if (rate == 1) {
            // After a 1000 ms pause the circle hides, the add box shows, and a success tip stays
            // for 500 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The screen may have gone within that second.
                    if (!isAdded()) return;
                    Log.i("test", "finish status!");
                    magicProgressCircle.setVisibility(View.GONE);
                    addBox.setVisibility(View.VISIBLE);
                    QMUITipDialog tipDialog = new QMUITipDialog.Builder(getContext())
                            .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                            .setTipWord(getString(R.string.tip_process_done))
                            .create();
                    tipDialog.show();

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            tipDialog.dismiss();
                        }
                    }, 500);
                }
            }, 1000);
        }
        anim(rate, magicProgressCircle);

        // Posted sticky after every file, so FragmentHistory reloads each time, or on its next
        // registration if it is not registered yet.
        EventBus.getDefault().postSticky(new Message("compress_result", String.valueOf(processed)));
        Log.i("test", "processed:" + processed + " all:" + mSelected.size() + " rate:" + rate);
    }

    private void anim(float percent, ISmoothTarget smoothTarget) {
        // Duration is a random 0 to 499 ms. A running AnimatorSet ignores start, so the last one is
        // cancelled and a new one animates from the current percent to the new rate.
        set.cancel();
        set = new AnimatorSet();
        int random_duration = random.nextInt(500);
        // Animates the circle's percent property from the current value of smoothTarget to the new
        // rate.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(magicProgressCircle, "percent", smoothTarget.getPercent(), percent);
        set.play(objectAnimator);
        set.setDuration(random_duration);
        set.setInterpolator(new AccelerateInterpolator());
        set.start();
    }

    protected void writeDB(Uri uri, long length) {
        // Each record holds the output file's uri string, the current time and the compressed size
        // in bytes.
        History history = new History();
        history.setUri(uri.toString());
        history.setDate(new Date());
        history.setAsize(length);
        QueryHistory.getInstance().session(getContext()).insert(history);
        Log.i("DaoExample", "Inserted new note, ID: " + history.getId());
    }

    protected void notifyPermissionGot() {
        // Sticky, so a subscriber that registers later still receives it.
        EventBus.getDefault().postSticky(new Message("permission_grant", "ok"));
    }


    /**
     * Supplies the guide's overlay, inflated from layer_useage_add without a parent, with fixed
     * anchor and fit values and no offset.
     */
    public class SimpleComponent implements Component {

        @Override
        public View getView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.layer_useage_add, null);
        }

        @Override
        public int getAnchor() {
            return 4;
        }

        @Override
        public int getFitPosition() {
            return 32;
        }

        @Override
        public int getXOffset() {
            return 0;
        }

        @Override
        public int getYOffset() {
            return 0;
        }
    }

}
