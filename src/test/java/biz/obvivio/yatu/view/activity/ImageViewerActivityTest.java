/*
 * Drives the image viewer end to end: history rows are seeded, the History tab of MainActivity is
 * opened, and a tapped row's started intent is used to launch ImageViewerActivity. The quickAction
 * helper opens the viewer's menu and clicks the entry with a given title in whichever other window
 * holds it, so sharing and deleting go through the same menu a user touches. Sharing is checked
 * through the chooser's inner send intent and its stream URI. Deleting is checked through the file
 * on disk, the list, the stored first history page, the media-store stub and the viewer finishing.
 */
package biz.obvivio.yatu.view.activity;

import static biz.obvivio.yatu.view.activity.AboutActivityTest.find;
import static biz.obvivio.yatu.view.fragment.FragmentHistoryTest.openHistory;
import static biz.obvivio.yatu.view.fragment.FragmentHistoryTest.rows;
import static biz.obvivio.yatu.view.fragment.FragmentHistoryTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import biz.obvivio.yatu.AppTestBase;
import biz.obvivio.yatu.R;
import biz.obvivio.yatu.entity.History;
import biz.obvivio.yatu.io.QueryHistory;
import biz.obvivio.yatu.view.fragment.FragmentHistoryTest.MediaStoreRows;
import biz.obvivio.yatu.view.fragment.FragmentHomeTest;

import com.github.piasy.biv.view.BigImageView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class ImageViewerActivityTest extends AppTestBase {

    // taps the quick action with that title on the viewer's menu
    private void quickAction(ImageViewerActivity viewer, int title) {
        // Opening the menu attaches its popup as a separate window, so the looper is idled before
        // the window list is read.
        viewer.findViewById(R.id.qmenu).performClick();
        idle();
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            // The viewer's own decor view is skipped, so a view with the same title inside the
            // activity is never clicked instead of the popup entry.
            if (window == viewer.getWindow().getDecorView()) {
                continue;
            }
            View item = find(window, TextView.class, viewer.getString(title));
            // The matched TextView may be only a label; walking up its parents reaches the first
            // ancestor with a click listener. If none has one, item ends null and the next window
            // is tried.
            while (item != null && !item.hasOnClickListeners()) {
                item = (View) item.getParent();
            }
            if (item != null) {
                item.performClick();
                idle();
                return;
            }
        }
        // Reached only when no other window holds a clickable view with that title, so a missing
        // menu entry fails the test instead of doing nothing.
        throw new AssertionError("no quick action " + viewer.getString(title));
    }

    @Test
    public void theViewerShowsSharesAndDeletesTheImageOfItsRow() throws Exception {
        // Registering MediaStoreRows under the media-store authority makes the viewer's delete
        // land in its deleted list, which is checked below.
        MediaStoreRows media = Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
        // Rows are listed newest first, so adapter position 1 of three rows is row 2, rows.get(1),
        // whose file 2.jpg appears in the expected share URI.
        List<History> rows = rows(3);
        MainActivity main = launch(MainActivity.class, null);
        openHistory(main);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        ImageViewerActivity viewer = launch(ImageViewerActivity.class, tap(list, 1));

        BigImageView image = viewer.findViewById(R.id.big_image);
        // The image loads asynchronously; sharing is only attempted once the viewer has a current
        // file.
        waitFor(() -> image.getCurrentImageFile() != null);

        quickAction(viewer, R.string.share);
        // started picks out the chooser intent, and the actual send intent is nested in its
        // EXTRA_INTENT.
        Intent share = started(intent -> Intent.ACTION_CHOOSER.equals(intent.getAction()))
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://biz.obvivio.yatu.provider/external/Pictures/Yatu/2.jpg", stream.toString());

        quickAction(viewer, R.string.delete);
        File file = new File(Uri.parse(rows.get(1).getUri()).getPath());
        waitFor(() -> !file.exists());
        // Deleting one of three rows leaves two both in the adapter and in the stored first page.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, QueryHistory.getInstance().session(app).page(1).size());
        // endsWith is used because MediaStoreRows records "uri where arg", with the file path as
        // the last part.
        assertTrue(media.deleted.get(0).endsWith(file.getPath()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof QMUITipDialog);
        assertFalse(viewer.isFinishing());
        // The viewer is not yet finishing while the tip dialog shows; after 500 ms of main-looper
        // time it is.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aRowKeptUncompressedSharesTheFileAtItsOwnPath() throws Exception {
        File gif = FragmentHomeTest.image("Anim/spin.gif", 8, 8);
        // The row points straight at the source GIF's own file URI instead of a copy under
        // Pictures/Yatu.
        QueryHistory.getInstance().session(app).insert(new History(null, Uri.fromFile(gif).toString(), new Date(), gif.length()));
        MainActivity main = launch(MainActivity.class, null);
        openHistory(main);
        ImageViewerActivity viewer = launch(ImageViewerActivity.class, tap(main.findViewById(R.id.recyclerView), 0));

        quickAction(viewer, R.string.share);
        Uri stream = started(intent -> Intent.ACTION_CHOOSER.equals(intent.getAction()))
                .<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // The GIF lives under DCIM, so its content URI maps that path rather than the Yatu
        // pictures folder.
        assertEquals("content://biz.obvivio.yatu.provider/external/DCIM/Anim/spin.gif", stream.toString());
        // Querying the shared URI through the content resolver checks that the provider reports
        // the file's display name and its exact byte size.
        try (Cursor file = app.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("spin.gif", file.getString(file.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(gif.length(), file.getLong(file.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }
}
