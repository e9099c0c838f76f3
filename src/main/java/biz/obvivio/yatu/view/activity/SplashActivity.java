/*
 * Decides on launch whether to show a cached advertisement image before opening MainActivity.
 * initView checks a chain of exits, each ending in letsGoHome, which opens MainActivity after 2
 * seconds: missing storage permission, no stored ad, an expired day, the show limit reached, the
 * image file not yet present, or the same-day and one-hour check failing. Ad data comes from a
 * server request in initAdData, is stored through ADPreference, and its image is downloaded into
 * imageStorageDir so a later launch can display it. Once the ad is shown, the RoundProgressBar
 * countdown ends the splash, as does a tap on the bar or a tap on the ad, which opens MainActivity
 * with the ad's target.
 */
package biz.obvivio.yatu.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import biz.obvivio.yatu.R;
import biz.obvivio.yatu.http.AdvertisementHelper;
import biz.obvivio.yatu.io.ADPreference;
import biz.obvivio.yatu.model.Advertisement;
import biz.obvivio.yatu.model.Message;
import biz.obvivio.yatu.model.RestApiResponse;
import biz.obvivio.yatu.utils.Date;
import biz.obvivio.yatu.utils.DownloadTask;
import biz.obvivio.yatu.utils.RequestUrlBuilder;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qfxl.view.RoundProgressBar;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.apache.commons.io.FilenameUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends BaseActivity {
    private RoundProgressBar roundProgressBar;
    private ImageView adImage;
    /**
     * Public Downloads directory plus a folder named after the app; downloads are written here and
     * initView looks for the image file here.
     */
    private File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), AppUtils.getAppName());
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //hide navigation bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_splash);
        initVar();
        initView();
    }

    //init variable
    private void initVar(){
        roundProgressBar = findViewById(R.id.rp_bar);
        adImage = findViewById(R.id.advertisement);
    }

    //tryDeleteHistorySplashImage
    private void tryDeleteHistorySplashImage(String fileURI){
        // AsyncTaskRunner does the deletion so the file work stays off the main thread.
        new AsyncTaskRunner().execute(fileURI);
    }

    // init splash page
    private void initView() {
        //check permission, user rejected...break;
        if (!PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE")) {
            // Without both storage permissions nothing is fetched here; msg fetches ad data later,
            // when a permission_grant message arrives.
            Log.i("test", "no RW permission, so go home");
            letsGoHome();
            return;
        }
        //preference didn't comes true? break
        if (ADPreference.getString().equals("")) {
            // An empty stored string means no ad was ever saved: one is fetched for a future
            // launch, but this launch goes straight on to MainActivity.
            Log.i("test", "preference data is empty, init data and go home");
            initAdData();
            letsGoHome();
            return;
        }
        //read preference data
        Advertisement obj = ADPreference.getAdvertisement();
        // Rebuilds the local file name from the stored image path as base name plus extension; for
        // example, a/b/banner.png gives banner.png, the name initView then looks for in
        // imageStorageDir.
        String imageFileName = FilenameUtils.getBaseName(obj.getImage()).concat(".").concat(FilenameUtils.getExtension(obj.getImage()));
        Log.i("test", "pr=" + ADPreference.getString() + " image=" + obj.getImage() + " filename=" + imageFileName + " path=" + Uri.parse(imageStorageDir + File.separator + imageFileName));
        final String localFile = Uri.parse(imageStorageDir + File.separator + imageFileName).toString();
        // An empty day skips this check. When Date.timeOut returns true for the day, the old image
        // is deleted and fresh ad data is requested, and its image is downloaded again.
        if (!obj.getDay().equals("") && Date.timeOut(obj.getDay())) {
            Log.i("test", "splash show time proceed, delete image reload ad data and go home");
            //delete activity's history splash image file
            okWorker = new OkWorker() {
                @Override
                public void run(Object data) {
                    Log.i("test", "delete history image file:" + localFile);
                    tryDeleteHistorySplashImage(localFile);
                }
            };
            prepareRun();
            //initAdData and write back to preference
            initAdData();
            //go home
            letsGoHome();
            return;
        }
        //times limits
        if (obj.getTimes() >= obj.getLimits()) {
            Log.i("test", "splash image show times got limited go home");
            letsGoHome();
            return;
        }
        //image file is not exist? go download
        if (!FileUtils.isFileExists(localFile)) {
            Log.i("test", "image file not exists download image file and go home");
            downloadImageFile(obj);
            letsGoHome();
            return;
        }
        //time interval compare checkout
        if (Date.sameDate(obj.getDay()) && Date.TsDiff(obj.getLast_time()) > (1 * 60 * 60 * 1000)) {
            Log.i("test", "splash ok start display...");
            roundProgressBar.setVisibility(View.VISIBLE);
            adImage.setVisibility(View.VISIBLE);
            // Glide load show image
            Glide.with(this).load(localFile).into(adImage);
            //ad click listener
            setAdListener(obj);
            // When the countdown finishes it calls home, and a tap on the bar stops it and goes
            // home at once.
            roundProgressBar.start();
            roundProgressBar.setProgressChangeListener(new RoundProgressBar.ProgressChangeListener() {
                @Override
                public void onFinish() {
                    home();
                }

                @Override
                public void onProgressChanged(int progress) {

                }
            });
            roundProgressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    roundProgressBar.stop();
                    home();
                }
            });
            //write back pr data
            obj.setTimes(obj.getTimes() + 1);
            obj.setLast_time(TimeUtils.getNowMills());
            writeLocalData(obj);
        } else {
            Log.i("test", "splash image show time interval beyond limit go home");
            letsGoHome();
        }
    }

    // Ad Target UI status behaviour set
    public void setAdListener(final Advertisement prAdvertisement){
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap does nothing unless the target is non-empty, not "0", and different from
                // the image path; otherwise the countdown stops and MainActivity opens with the
                // target in its uri extra.
                if(!prAdvertisement.getTarget().equals("")
                        && !prAdvertisement.getTarget().equals("0")
                        && !prAdvertisement.getTarget().equals(prAdvertisement.getImage())) {
                    roundProgressBar.stop();
                    homeInitAd(prAdvertisement.getTarget());
                }
            }
        });
    }

    //letsGoHome
    private void letsGoHome(){
        // This Handler is bound to the calling thread's looper; initView runs from onCreate on the
        // main thread, so home runs there after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                home();
            }
        }, 2000);
    }

    // Initialize advertisement data, if a permissions is open
    private void initAdData() {
        // Posts the package name as appid to the api/advertisement endpoint.
        ArrayList urlPaths = new ArrayList();
        urlPaths.add("api");
        urlPaths.add("advertisement");
        String adPageURL = RequestUrlBuilder.build(urlPaths, null, null);
        //build form post body
        RequestBody body = new FormBody.Builder()
                .add("appid",AppUtils.getAppPackageName())
                .build();
        Log.i("test", "request api " + adPageURL);
        requestData(adPageURL, new AdvertisementHelper.HandlerCallBack() {
            @Override
            public void run(Object obj) {
                RestApiResponse restApiResponse = (RestApiResponse) obj;
                ArrayList<Advertisement> results = restApiResponse.getData().getRecords();
                // Only the first record is used; an empty list leaves the stored data as it was.
                if (results.size() > 0) {
                    //build local data
                    final Advertisement advertisement = new Advertisement();
                    advertisement.setDay(results.get(0).getDay());
                    advertisement.setLimits(results.get(0).getLimits());
                    advertisement.setImg_item_map(results.get(0).getImg_item_map());
                    // A new ad restarts its counters at times 0 and last_time 0, so the limit and
                    // interval checks begin afresh.
                    advertisement.setTimes(0);
                    advertisement.setLast_time(0L);
                    //parse data from the map
                    Gson gson = new Gson();
                    Type type = new TypeToken<Map<String, String>>() {}.getType();
                    // img_item_map is parsed as a JSON object of image to target; only the first
                    // entry is kept, and with no entries neither image nor target is set here.
                    Map<String, String> map = gson.fromJson(results.get(0).getImg_item_map(), type);
                    Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
                    if (iterator.hasNext()) {
                        //only the first entry is used
                        Map.Entry<String, String> entry = iterator.next();
                        advertisement.setImage(entry.getKey());
                        advertisement.setTarget(entry.getValue());
                    }
                    //Write back to local PR data file
                    writeLocalData(advertisement);
                    //download file
                    downloadImageFile(advertisement);
                }
            }
        }, body);
    }

    //write back local pr data.
    private void writeLocalData(Advertisement advertisement){
        ADPreference.setAdvertisement(advertisement);
    }

    //download image
    private void downloadImageFile(final Advertisement advertisement){
        Log.i("test", "downloadImageFile");
        //run the download task
        okWorker = new OkWorker() {
            @Override
            public void run(Object data) {
                // DownloadTask gets the image path and imageStorageDir; this work is wrapped in
                // okWorker and handed to prepareRun from BaseActivity.
                new DownloadTask(SplashActivity.this, imageStorageDir).execute(advertisement.getImage());
            }
        };
        prepareRun();
    }

    //request ad page data
    private void requestData(String url, AdvertisementHelper.HandlerCallBack callback, RequestBody body) {
        // The before-request callback is empty; only the result callback and the body take effect.
        AdvertisementHelper.getInstance().init(url, new AdvertisementHelper.HandlerBeforeCallBack() {
            @Override
            public void run() {
            }
        }, callback, body);
    }

    //go home
    private void home(){
        // Starts MainActivity with no extras, so its initAd opens nothing.
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    //go home init ad
    private void homeInitAd(String uri){
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        // MainActivity.initAd reads this uri extra and passes it to goWebsite.
        intent.putExtra("uri", uri);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    private class AsyncTaskRunner extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            Log.i("test", "delete image uri:" + params[0]);
            // params[0] is the local file path built in initView.
            FileUtils.delete(params[0]);
            return null;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void msg(Message tag) {
        // A permission_grant message triggers the ad data request that initView skipped for lack
        // of permission.
        if (tag.getType().equals("permission_grant")) {
            initAdData();
        }
        // The sticky event is removed for every type, so a later registration does not receive it
        // again.
        EventBus.getDefault().removeStickyEvent(tag);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard matters because registration lasts until onDestroy: onStart can run again
        // after a stop while the activity is still registered, and EventBus rejects a second
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
