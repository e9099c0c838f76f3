/*
 * Hosts the app's two-page main screen: the end-of-selection callback of a bottom NavigationTabBar
 * drives page(), which hides the other fragments recorded in fragments and then shows or adds the
 * home or history fragment under the back stack names __HOME and __HISTORY. onCreate wires
 * everything in a fixed order, because initVar must fill fm and the view fields before initNav,
 * initHome and initView use them. After setup it opens any ad target passed in the uri extra, asks
 * the server for an upgrade record and warns on newer API levels, using a MaterialDialog or
 * AgentWebViewActivity. While started, it listens on EventBus for compression results and shows
 * them as a badge on the history tab.
 */
package biz.obvivio.yatu.view.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import biz.obvivio.yatu.R;
import biz.obvivio.yatu.http.UpgradeHelper;
import biz.obvivio.yatu.model.Message;
import biz.obvivio.yatu.model.RestApiResponse;
import biz.obvivio.yatu.model.Upgrade;
import biz.obvivio.yatu.utils.BrewerColorGenerator;
import biz.obvivio.yatu.utils.Language;
import biz.obvivio.yatu.utils.RequestUrlBuilder;
import biz.obvivio.yatu.utils.SPUpgradeIgnore;
import biz.obvivio.yatu.view.fragment.FragmentHistory;
import biz.obvivio.yatu.view.fragment.FragmentHome;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.AppUtils;
import com.manolovn.colorbrewer.ColorBrewer;
import com.manolovn.trianglify.TrianglifyView;
import com.manolovn.trianglify.generator.point.RegularPointGenerator;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import devlight.io.library.ntb.NavigationTabBar;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    /**
     * Support fragment manager, set in initVar; every page transaction goes through it.
     */
    public FragmentManager fm;
    private TrianglifyView trianglifyView;
    private ImageView imInfo;
    private NavigationTabBar navigationTabBar;
    /**
     * Maps a tab index to its fragment; initHome and initHistory show the stored fragment when one
     * is present, and hideFragmentExclude hides every entry except the chosen index.
     */
    public HashMap<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();
    /**
     * Kept as fields so msg can change tab2's badge after initNav has built it.
     */
    private NavigationTabBar.Model tab1;
    private NavigationTabBar.Model tab2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("test", "MainActivity");
        super.onCreate(savedInstanceState);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        setContentView(R.layout.activity_main);
        initWindow();
        // Must run before initNav, initHome and initView, which use fm and the views looked up
        // here; otherwise those fields are still null.
        initVar();
        initNav();
        // Shows the home page (index 0) at launch, matching setModelIndex(0) in initNav.
        initHome(0);
        initView();
        initListener();
        initAd();
        initUpgrade();
        initApiLevelCheck();
    }

    //initApiLevelCheck
    protected void initApiLevelCheck() {
        // Build.VERSION_CODES.Q is API 29, so the dialog appears from API 30 on; it can neither be
        // cancelled nor auto-dismissed, so the user must press one of its two buttons.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            new MaterialDialog.Builder(this)
                    .cancelable(false)
                    .autoDismiss(false)
                    .titleColor(ContextCompat.getColor(this, R.color.grey_900))
                    .title(R.string.app_compat_message)
                    .contentColor(ContextCompat.getColor(this, R.color.grey_800))
                    .content(R.string.app_incompatibility_tips)
                    .positiveColor(ContextCompat.getColor(this, R.color.blue_active))
                    .negativeColor(ContextCompat.getColor(this, R.color.grey_400))
                    .positiveText(R.string.open_web_app)
                    .negativeText(R.string.close_app)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Picks which of two web pages to open in AgentWebViewActivity, based
                            // on Language.isZh for the application context.
                            if (Language.isZh(getApplicationContext())) {
                                startWebDownloadPage("https://tinify.cn/");
                            } else {
                                startWebDownloadPage("https://tinypng.com");
                            }
                            dialog.dismiss();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // finishAffinity ends this activity and the ones beneath it in the
                            // task that share its affinity, closing the app from the user's view.
                            finishAffinity();
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    //init upgrade
    private void initUpgrade(){
        // Builds the upgrade endpoint from the path segments api and apk2, then posts the
        // installed version code as the form field version.
        ArrayList urlPaths = new ArrayList();
        urlPaths.add("api");
        urlPaths.add("apk2");
        String upgradeUrl = RequestUrlBuilder.build(urlPaths, null, null);
        FormBody upgradeBody = new FormBody.Builder()
                .add("version",String.valueOf(AppUtils.getAppVersionCode()))
                .build();
        Log.i("test", "request upgrade api " + upgradeUrl);
        UpgradeHelper.getInstance().init(
                upgradeUrl,
                null,
                new UpgradeHelper.HandlerCallBack() {
                    @Override
                    public void run(Object obj) {
                        RestApiResponse restApiResponse = (RestApiResponse) obj;
                        ArrayList<Upgrade> upgrades = restApiResponse.getData().getRecords();
                        // Only the first record counts, and it is offered only when the list is
                        // non-empty and its resurl is neither empty nor the literal text null; an
                        // empty list does nothing.
                        if (upgrades.size() != 0 && !upgrades.get(0).getResurl().equals("") && !upgrades.get(0).getResurl().equals("null")) {
                            final Upgrade upgrade = upgrades.get(0);
                            // SPUpgradeIgnore holds the version code the user chose to ignore; if
                            // the first record matches it, no dialog appears. Example: stored 12,
                            // server 12 gives return; server 13 gives the dialog.
                            if(upgrade.getVer_code() == SPUpgradeIgnore.getCode()){
                                return;
                            }
                            Log.i("test", "result url:" + upgrade.getResurl());
                            new MaterialDialog.Builder(MainActivity.this)
                                    .cancelable(false)
                                    .autoDismiss(false)
                                    .titleColor(ContextCompat.getColor(MainActivity.this, R.color.grey_900))
                                    .title(R.string.version_update)
                                    .contentColor(ContextCompat.getColor(MainActivity.this, R.color.grey_800))
                                    .content(R.string.find_new_version_please_download)
                                    .positiveColor(ContextCompat.getColor(MainActivity.this, R.color.blue_active))
                                    .negativeColor(ContextCompat.getColor(MainActivity.this, R.color.grey_400))
                                    .positiveText(R.string.download_this_version)
                                    .negativeText(R.string.ignore_this_version)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // Opens a fixed download page in AgentWebViewActivity,
                                            // not the record's resurl.
                                            startWebDownloadPage("https://updates.example");
                                            dialog.dismiss();
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // Stores this ver_code so later launches skip the
                                            // dialog until the server reports a different code.
                                            SPUpgradeIgnore.setCode(upgrade.getVer_code());
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                },
                upgradeBody
        );
    }

    /**
     * Passes the url to AgentWebViewActivity through the url extra and slides it in from the
     * right.
     */
    public void startWebDownloadPage(String url){
        Intent intent = new Intent(this, AgentWebViewActivity.class);
        intent.putExtra("url",url);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    // init ad
    protected void initAd() {
        // The uri extra is set by SplashActivity.homeInitAd when the user taps the splash ad; a
        // missing or empty value opens nothing.
        if(getIntent().getStringExtra("uri") != null){
            String uri = getIntent().getStringExtra("uri");
            if(!uri.equals("")){
                goWebsite(uri);
            }
        }
    }

    //init view click listener
    protected void initListener() {
        imInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAbout();
            }
        });
    }

    //init nav and fragment page and show page
    protected void page(int page) {
        // hide the other fragments
        hideFragmentExclude(page);
        // Only indices 0 and 1 exist, from the two tab models built in initNav; any other index
        // only hides fragments.
        if (page == 0) {
            initHome(page);
        } else if (page == 1){
            initHistory(page);
        }
    }

    //hideFragmentExclude
    protected void hideFragmentExclude(int page){
        // Each hide runs in its own committed transaction; page is autoboxed for equals, so the
        // key equal to it stays visible.
        for (Integer i : fragments.keySet()) {
            if(!i.equals(page)){
                fm.beginTransaction().hide(fragments.get(i)).commit();
            }
        }
    }

    //initAbout
    protected void initAbout() {
        Intent intent = new Intent(MainActivity.this, AboutActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    //initHome
    protected void initHome(int pid) {
        // A fragment recorded for this index is shown again; otherwise a new FragmentHome is added
        // to R.id.content with a fade. Both paths push a __HOME back stack entry, which onKeyUp
        // checks for.
        if (fragments.get(pid) != null) {
            fm.beginTransaction().show(fragments.get(pid)).addToBackStack("__HOME").commit();
        } else {
            FragmentHome fragmentHome = new FragmentHome();
            fm.beginTransaction().setCustomAnimations(R.anim.fade_in,R.anim.fade_out).add(R.id.content, fragmentHome).addToBackStack("__HOME").commit();
        }
    }

    // initHistory
    protected void initHistory(int pid) {
        // Same scheme as initHome, with FragmentHistory and the __HISTORY entry name that onKeyUp
        // also matches.
        if (fragments.get(pid) != null) {
            fm.beginTransaction().show(fragments.get(pid)).addToBackStack("__HISTORY").commit();
        } else {
            FragmentHistory fragmentHistory = new FragmentHistory();
            fm.beginTransaction().setCustomAnimations(R.anim.fade_in,R.anim.fade_out).add(R.id.content, fragmentHistory).addToBackStack("__HISTORY").commit();
        }
    }

    // init button navigation
    protected void initNav(){
        //init tab model
        final ArrayList<NavigationTabBar.Model> models = new ArrayList<>();
        tab1 = new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.ic_home), getResources().getColor(R.color.blue_active))
                .title(getResources().getString(R.string.ic_home))
                .build();
        // Starts with an empty badge title, which msg later fills before showing the badge.
        tab2 = new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.ic_history), getResources().getColor(R.color.blue_active))
                .title(getResources().getString(R.string.ic_history))
                .badgeTitle("")
                .build();
        models.add(tab1);
        models.add(tab2);
        navigationTabBar.setModels(models);
        // Starts on the home tab, matching the initHome(0) call in onCreate.
        navigationTabBar.setModelIndex(0);
        navigationTabBar.setOnTabBarSelectedIndexListener(new NavigationTabBar.OnTabBarSelectedIndexListener() {
            @Override
            public void onStartTabSelected(NavigationTabBar.Model model, int index) {
            }

            @Override
            public void onEndTabSelected(NavigationTabBar.Model model, int index) {
                // Runs once the selection finishes: the selected tab's badge is hidden, so a badge
                // set by msg disappears when the user opens that tab, and the index is then passed
                // to page.
                Log.i("test", "selected tab:" + index);
                //clean badge message
                model.hideBadge();
                //show the selected page
                page(index);
            }
        });
    }

    //init triangle view
    protected void initView(){
        // These settings only style the background drawable, so trianglifyView must already be
        // found by initVar.
        trianglifyView.getDrawable().setCellSize(140);
        trianglifyView.getDrawable().setVariance(210);
        ColorBrewer[] colorBrewerValues = ColorBrewer.values();
        trianglifyView.getDrawable().setColorGenerator(new BrewerColorGenerator(colorBrewerValues[13]));
        trianglifyView.getDrawable().setPointGenerator(new RegularPointGenerator());
    }

    // init variable
    protected void initVar(){
        fm = getSupportFragmentManager();
        trianglifyView = findViewById(R.id.trianglify_view);
        navigationTabBar = findViewById(R.id.ntb);
        imInfo = findViewById(R.id.btn_info);
    }

    public boolean onKeyUp (int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK :
                // Back is handled on key release. If the top back stack entry is __HOME or
                // __HISTORY, the device home screen is shown instead of popping, so the main pages
                // stay in place; any other top entry is popped and the task is moved to the
                // background. An empty stack also goes home.
                if(fm.getBackStackEntryCount() > 0){
                String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
                    Log.i("test", "tag:" + tag);
                    if("__HOME".equals(tag) || "__HISTORY".equals(tag)){
                        goHome();
                    } else{
                        fm.popBackStack();
                        moveTaskToBack(false);
                    }
                    return false;
                }else{
                    goHome();
                }
                return false;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    // goHome
    public void goHome()
    {
        // ACTION_MAIN with CATEGORY_HOME brings up the launcher and leaves this activity and its
        // fragments in the background.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    //eventbus method
    //subscribe main activity
    @Override
    public void onStart() {
        super.onStart();
        // The guard avoids registering the same subscriber twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistered while stopped; sticky events posted in the meantime arrive when onStart
        // registers again.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky delivery lets a result posted while unregistered still arrive on the next
     * registration, and MAIN mode runs this on the UI thread, where the badge is changed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void msg(Message tag) {
        if (tag.getType().equals("compress_result")) {
            Log.i("test", "received message:" + tag.getMsg());
            // A badge that is already visible only gets its title changed; otherwise the title is
            // set first and then the badge is shown.
            if(tab2.isBadgeShowed()){
                tab2.updateBadgeTitle(tag.getMsg());
            }else{
                tab2.setBadgeTitle(tag.getMsg());
                tab2.showBadge();
            }
        }
        // The sticky event is removed for every type, so it is not delivered again on each onStart
        // registration.
        EventBus.getDefault().removeStickyEvent(tag);
    }
}
