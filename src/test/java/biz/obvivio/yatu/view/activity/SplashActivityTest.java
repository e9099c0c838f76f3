/*
 * Tests SplashActivity's ad flow against a stub server whose ADS config lists three ad records,
 * two for this app and one for another. The cache helper stores an Advertisement in ADPreference
 * with a chosen day, display count and last time. It also copies the fixture image to old.png, so
 * a test starts as if an earlier ad had been fetched. The tests cover the first fetch caching the
 * first record and downloading its image, a shown ad counting itself and leading home by tap or
 * countdown, ads at their limit or past their day being hidden and refetched, and a fetch held
 * back until permission is granted.
 */
package biz.obvivio.yatu.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import biz.obvivio.yatu.AppTestBase;
import biz.obvivio.yatu.R;
import biz.obvivio.yatu.io.ADPreference;
import biz.obvivio.yatu.model.Advertisement;
import biz.obvivio.yatu.model.Message;

import com.blankj.utilcode.util.TimeUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class SplashActivityTest extends AppTestBase {

    /**
     * Keys are grouped per record as ad.N.*. Record 1 allows 3 showings with a web target. Record
     * 3 belongs to another app id. The release lines give version code 1, which brings no update
     * dialog.
     */
    static final String ADS = "ad.1.appid=biz.obvivio.yatu\nad.1.day=23:59:59\nad.1.limits=3\n"
            + "ad.1.image=ad.png\nad.1.target=https://app.example/\n"
            + "ad.2.appid=biz.obvivio.yatu\nad.2.day=23:59:59\nad.2.limits=9\nad.2.image=qr.png\nad.2.target=0\n"
            + "ad.3.appid=other.app\nad.3.day=23:59:59\nad.3.limits=9\nad.3.image=qr.png\nad.3.target=0\n"
            + "release.ver_code=1\nrelease.file=yatu-1.apk\n";

    /**
     * Base URL returned by startServer, used to build the image URLs the tests expect.
     */
    private String url;
    /**
     * Ad images are downloaded into Download/Yatu; ad.png is the first record's image and old.png
     * the one copied in by cache.
     */
    private final File adDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Yatu");
    private final File adFile = new File(adDir, "ad.png");
    private final File cachedFile = new File(adDir, "old.png");

    @Before
    public void serve() throws Exception {
        url = startServer(ADS);
    }

    private void cache(String day, int times, long lastTime) throws Exception {
        // Limits are always 3 here, so a times of 3 means the ad has used up its showings.
        Advertisement ad = new Advertisement().setDay(day).setLimits(3)
                .setImage(url + "/files/old.png").setTarget("https://app.example/");
        ad.setTimes(times);
        ad.setLast_time(lastTime);
        ADPreference.setAdvertisement(ad);
        adDir.mkdirs();
        // The cached ad's image name matches old.png, and its presence is what the expiry test
        // watches disappear; REPLACE_EXISTING lets cache run twice in one test.
        Files.copy(Paths.get("stubs/server/data/files/ad.png"), cachedFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void withNoCachedAdTheFirstRecordIsCachedAndItsImageDownloaded() throws Exception {
        launch(SplashActivity.class, null);
        // Nothing is stored until the fetch completes, so the test waits for ADPreference to hold
        // a value.
        waitFor(() -> !ADPreference.getString().isEmpty());

        Advertisement ad = ADPreference.getAdvertisement();
        assertEquals(url + "/files/ad.png", ad.getImage());
        assertEquals("https://app.example/", ad.getTarget());
        // The config's day of 23:59:59 is stored as today's date plus that time, so the ad lasts
        // until the end of today.
        assertEquals(LocalDate.now() + " 23:59:59", ad.getDay());
        assertEquals(3, (int) ad.getLimits());
        // A freshly cached ad starts with no showings and no last time.
        assertEquals(0, (int) ad.getTimes());
        assertEquals(0L, (long) ad.getLast_time());
        // The test compares lengths rather than existence, so a partly written download does not
        // pass.
        waitFor(() -> adFile.length() == new File("stubs/server/data/files/ad.png").length());
    }

    @Test
    public void aCachedAdShowsWithItsCountdownAndTapsLeadHome() throws Exception {
        // One showing out of 3, so the ad is still shown.
        cache(LocalDate.now() + " 23:59:59", 1, 0L);
        SplashActivity splash = launch(SplashActivity.class, null);

        assertEquals(View.VISIBLE, splash.findViewById(R.id.advertisement).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rp_bar).getVisibility());
        Advertisement written = ADPreference.getAdvertisement();
        // Showing the ad raises times from 1 to 2 and stamps last_time with the current time.
        assertEquals(2, (int) written.getTimes());
        assertTrue(TimeUtils.getNowMills() - written.getLast_time() < 60_000);

        splash.findViewById(R.id.advertisement).performClick();
        Intent withTarget = started(MainActivity.class);
        // Tapping the ad passes its target to MainActivity as the "uri" extra; tapping the
        // countdown bar passes none.
        assertEquals("https://app.example/", withTarget.getStringExtra("uri"));
        splash.findViewById(R.id.rp_bar).performClick();
        assertNull(started(MainActivity.class).getStringExtra("uri"));

        // MainActivity started with that extra opens the target in AgentWebViewActivity.
        launch(MainActivity.class, withTarget);
        assertEquals("https://app.example/", started(AgentWebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void theCountdownEndsInMain() throws Exception {
        cache(LocalDate.now() + " 23:59:59", 0, 0L);
        launch(SplashActivity.class, null);

        // Three seconds of main-looper time let the countdown run out and start MainActivity
        // without a target.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(started(MainActivity.class).getStringExtra("uri"));
    }

    @Test
    public void anAdPastItsLimitsIsNotShownAndAnExpiredOneIsDeletedAndFetchedAgain() throws Exception {
        // Times equal to limits (3 of 3) keeps the ad hidden.
        cache(LocalDate.now() + " 23:59:59", 3, 0L);
        SplashActivity splash = launch(SplashActivity.class, null);
        assertEquals(View.GONE, splash.findViewById(R.id.advertisement).getVisibility());

        // A day of yesterday marks the ad expired: it is hidden, old.png is deleted, and a new
        // record dated today is fetched with its ad.png.
        cache(LocalDate.now().minusDays(1) + " 23:59:59", 0, 0L);
        splash = launch(SplashActivity.class, null);
        assertEquals(View.GONE, splash.findViewById(R.id.advertisement).getVisibility());
        waitFor(() -> !cachedFile.exists());
        waitFor(() -> ADPreference.getAdvertisement().getDay().startsWith(LocalDate.now().toString()));
        waitFor(adFile::exists);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // No ad was shown, so MainActivity starts without a "uri" extra at all.
        assertFalse(started(MainActivity.class).hasExtra("uri"));
    }

    @Test
    public void withoutPermissionItGoesHomeAndFetchesTheAdOnceGranted() throws Exception {
        // Without storage permissions the splash goes home after its delay and stores no ad.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch(SplashActivity.class, null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        started(MainActivity.class);
        assertEquals("", ADPreference.getString());

        // A sticky permission_grant message with "ok" starts the deferred fetch.
        EventBus.getDefault().postSticky(new Message("permission_grant", "ok"));
        waitFor(() -> !ADPreference.getString().isEmpty());
    }
}
