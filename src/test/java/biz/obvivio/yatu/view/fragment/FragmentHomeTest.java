/*
 * Tests the Home tab's compress flow at API level 29, which is set before each test and put back
 * to 35 after. The pick helper answers the content picker with image URIs, after which the app
 * compresses them, records History rows, broadcasts media scans, fills the progress circle, shows
 * a tip and posts compress_result with the batch size. Other tests cover a file whose output
 * cannot be written, the web app opened above API 29, and the one-time guide over the add button.
 * The test registers itself on EventBus so on() gathers messages as "type:msg" strings. image is
 * also used by the other tests to create real image files.
 */
package biz.obvivio.yatu.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.obvivio.yatu.AppTestBase;
import biz.obvivio.yatu.R;
import biz.obvivio.yatu.entity.History;
import biz.obvivio.yatu.io.QueryHistory;
import biz.obvivio.yatu.model.Message;
import biz.obvivio.yatu.utils.GuideLayer;
import biz.obvivio.yatu.view.activity.AgentWebViewActivity;
import biz.obvivio.yatu.view.activity.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import com.liulishuo.magicprogresswidget.MagicProgressCircle;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class FragmentHomeTest extends AppTestBase {

    /**
     * Filled by on() only after the test registers itself on EventBus; waitFor polls it.
     */
    private final List<String> messages = new ArrayList<>();

    @Subscribe
    public void on(Message message) {
        // Joined as type and text, for example "compress_result:3".
        messages.add(message.getType() + ":" + message.getMsg());
    }

    @Before
    public void apiLevel29() {
        // Build.VERSION.SDK_INT is set by reflection so the app takes its API 29 path; the @After
        // method restores 35 for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
    }

    @After
    public void apiLevel35() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    // an image of random pixels under DCIM
    public static File image(String name, int width, int height) throws Exception {
        return image(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name), width, height);
    }

    static File image(File file, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // A fixed seed of 1 gives the same pixels for the same size on every call.
        Random random = new Random(1);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        // Parent folders such as DCIM/Anim are created first, so ImageIO can write the file.
        file.getParentFile().mkdirs();
        // The format name is the text after the first dot: "a.jpg" gives "jpg" and "spin.gif"
        // gives "gif".
        ImageIO.write(image, file.getName().substring(file.getName().indexOf('.') + 1), file);
        return file;
    }

    static String md5Name(File source, String extension) throws Exception {
        // The digest is taken over the source's path string, not its contents, so the same source
        // always maps to the same output name. A signum of 1 keeps the number positive, and base
        // 32 gives the name before the extension.
        byte[] digest = MessageDigest.getInstance("MD5").digest(source.getPath().getBytes());
        return new BigInteger(1, digest).toString(32) + extension;
    }

    // taps the add button and answers the picker with the files
    static void pick(MainActivity main, Uri... files) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        main.findViewById(R.id.add_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The add button must have started the content picker for a result; that request is
        // answered below.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The first URI builds the ClipData and the rest are added as items, so at least one file
        // is required.
        ClipData clip = ClipData.newRawUri(null, files[0]);
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(files[i]));
        }
        Intent result = new Intent();
        result.setClipData(clip);
        // The result is delivered to the activity as if the picker returned RESULT_OK with the
        // clip.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, result);
    }

    @Test
    public void pickedImagesAreCompressedAndRecorded() throws Exception {
        File jpeg = image("a.jpg", 1600, 1200), png = image("b.png", 900, 700), gif = image("c.gif", 400, 400);
        MainActivity main = launch(MainActivity.class, null);
        EventBus.getDefault().register(this);

        pick(main, Uri.fromFile(jpeg), Uri.fromFile(png), Uri.fromFile(gif));
        // The batch of three files ends with a compress_result message of 3.
        waitFor(() -> messages.contains("compress_result:3"));

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Yatu");
        List<History> rows = QueryHistory.getInstance().session(app).page(1);
        assertEquals(3, rows.size());
        List<String> uris = new ArrayList<>();
        for (History row : rows) {
            uris.add(row.getUri());
            // Each row's stored size equals the length of the file its URI points at.
            assertEquals(new File(Uri.parse(row.getUri()).getPath()).length(), row.getAsize());
            assertTrue(System.currentTimeMillis() - row.getDate().getTime() < 60_000);
        }
        // JPEG and PNG get MD5-named copies in Pictures/Yatu, while the GIF is recorded at its
        // original URI.
        assertTrue(uris.contains(Uri.fromFile(new File(dir, md5Name(jpeg, ".jpg"))).toString()));
        assertTrue(uris.contains(Uri.fromFile(new File(dir, md5Name(png, ".png"))).toString()));
        assertTrue(uris.contains(Uri.fromFile(gif).toString()));
        // The compressed JPEG is smaller than its source.
        assertTrue(new File(dir, md5Name(jpeg, ".jpg")).length() < jpeg.length());
        assertTrue(messages.contains("permission_grant:ok"));
        List<Uri> scanned = new ArrayList<>();
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(broadcast.getAction())) {
                scanned.add(broadcast.getData());
            }
        }
        // One scan broadcast per file; the GIF is scanned at its own path.
        assertEquals(3, scanned.size());
        assertTrue(scanned.contains(Uri.fromFile(gif)));

        // After a second the progress circle is full, the add box is back, the tip dialog is
        // showing and the History badge reads "3".
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1f, ((MagicProgressCircle) main.findViewById(R.id.mpc)).getPercent(), 0f);
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_box).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() instanceof QMUITipDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ViewGroup historyTab = (ViewGroup) ((ViewGroup) main.findViewById(R.id.ntb)).getChildAt(1);
        assertEquals("3", ((TextView) historyTab.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, historyTab.getChildAt(1).getVisibility());

        // the same source again: the same name, no second file; an empty path: nothing written
        Robolectric.setupContentProvider(FragmentHistoryTest.MediaStoreRows.class, MediaStore.AUTHORITY);
        messages.clear();
        // The same JPEG again, plus an images content URI with id 1, which MediaStoreRows resolves
        // to an empty path.
        pick(main, Uri.fromFile(jpeg), ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
        waitFor(() -> messages.contains("compress_result:2"));
        // The folder still holds only the two copies from the first batch.
        assertEquals(2, dir.list().length);
        String compressed = Uri.fromFile(new File(dir, md5Name(jpeg, ".jpg"))).toString();
        // Both the first and the repeated pick recorded a row with the same compressed URI.
        assertEquals(2, QueryHistory.getInstance().session(app).page(1).stream()
                .filter(row -> row.getUri().equals(compressed)).count());
        // This time no permission_grant message was posted.
        assertFalse(messages.contains("permission_grant:ok"));
    }

    @Test
    public void aFileThatFailsIsShownAndEndsTheBatchAndAScreenGoneBeforeTheEndIsLeftAlone() throws Exception {
        File good = image("a.jpg", 900, 700), bad = image("b.jpg", 900, 700);
        // a folder stands where b's compressed copy goes, so it can't be written
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Yatu/" + md5Name(bad, ".jpg")).mkdirs();
        // A controller is kept so the test can destroy the activity partway through.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        EventBus.getDefault().register(this);

        pick(screen.get(), Uri.fromFile(good), Uri.fromFile(bad));
        waitFor(() -> messages.contains("compress_result:2"));
        // The toast names the output file that could not be written.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(md5Name(bad, ".jpg")));
        // The batch still counts both files but records only the good one.
        assertEquals(1, QueryHistory.getInstance().session(app).page(1).size());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1f, ((MagicProgressCircle) screen.get().findViewById(R.id.mpc)).getPercent(), 0f);
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.add_box).getVisibility());

        messages.clear();
        pick(screen.get(), Uri.fromFile(good));
        waitFor(() -> messages.contains("compress_result:1"));
        // The screen is destroyed before the delayed UI updates run; idling afterwards must
        // complete without an error.
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void aboveApi29TheButtonOpensTheWebApp() {
        // Overrides the @Before value for this test only.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        MainActivity main = launch(MainActivity.class, null);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        main.findViewById(R.id.add_btn).performClick();
        // Above API 29 the add button opens the web app instead of the picker.
        assertEquals("https://tinypng.com", started(AgentWebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void theGuideCoversTheAddButtonUntilTappedAndShowsOnce() {
        MainActivity main = launch(MainActivity.class, null);
        idle();
        // The guide overlay is added as the decor view's second child, from the guideview
        // library's package.
        View mask = ((ViewGroup) main.getWindow().getDecorView()).getChildAt(1);
        assertTrue(mask.getClass().getName().startsWith("com.binioter.guideview"));
        assertFalse(GuideLayer.isShow());
        // Tapping the overlay removes it and marks the guide as shown.
        mask.performClick();
        assertEquals(null, mask.getParent());
        assertTrue(GuideLayer.isShow());

        main = launch(MainActivity.class, null);
        idle();
        // On the next launch the decor view has a single child, so no overlay is added.
        assertEquals(1, ((ViewGroup) main.getWindow().getDecorView()).getChildCount());
    }
}
