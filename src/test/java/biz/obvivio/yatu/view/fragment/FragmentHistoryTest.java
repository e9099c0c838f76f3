/*
 * Tests the History tab: a newest-first list paged twenty at a time, reloading after a
 * compress_result message, a swipe removing a row with its file and media-store entry, and a tap
 * opening the viewer. It also holds helpers reused by the other tests. rows seeds the history
 * table and image files. MediaStoreRows stands in for the media-store provider and records
 * deletes. openHistory and tap drive the UI and return what they open. Rows are written through
 * QueryHistory's session before MainActivity is launched, so the first page is read with them
 * already present.
 */
package biz.obvivio.yatu.view.fragment;

import static biz.obvivio.yatu.view.fragment.FragmentHomeTest.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import biz.obvivio.yatu.AppTestBase;
import biz.obvivio.yatu.R;
import biz.obvivio.yatu.entity.History;
import biz.obvivio.yatu.io.QueryHistory;
import biz.obvivio.yatu.model.Message;
import biz.obvivio.yatu.view.activity.ImageViewerActivity;
import biz.obvivio.yatu.view.activity.MainActivity;

import com.karumi.dexter.DexterActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

public class FragmentHistoryTest extends AppTestBase {

    /**
     * Pictures/Yatu is where compressed copies are written, as FragmentHomeTest checks.
     */
    static final File DIR = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Yatu");

    // rows 1..count, row n made n minutes after the first with n KB; files for the newest three
    public static List<History> rows(int count) throws Exception {
        List<History> rows = new ArrayList<>();
        for (int n = 1; n <= count; n++) {
            File file = new File(DIR, n + ".jpg");
            // Only the newest three rows get real files; with count 25 that is 23.jpg to 25.jpg,
            // and older rows point at paths that do not exist.
            if (n > count - 3) {
                image(file, 64, 48);
            }
            // Row n is dated n minutes after a fixed base and sized n × 1024 bytes, so row 25
            // reads "Compressed: 25 KB" and sorts first.
            History row = new History(null, Uri.fromFile(file).toString(), new Date(1_700_000_000_000L + n * 60_000L), n * 1024L);
            // Rows are inserted one at a time, and the same objects are returned so tests can read
            // back their URIs.
            QueryHistory.getInstance().session(RuntimeEnvironment.getApplication()).insert(row);
            rows.add(row);
        }
        return rows;
    }


    // the media store: records each delete
    public static class MediaStoreRows extends ContentProvider {
        /**
         * Public so a test can read it from the instance returned by setupContentProvider.
         */
        public final List<String> deleted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            // Each delete is kept as "uri where firstArg", for example the images content URI,
            // "_data=?" and the file path.
            deleted.add(uri + " " + where + " " + args[0]);
            // It always reports one row deleted, whatever the selection.
            return 1;
        }

        // every row has an empty path
        @Override
        public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
            // The cursor takes the caller's projection and gets one row holding an empty string;
            // FragmentHomeTest uses this for a content URI that resolves to no file.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{""});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    // MainActivity with its History tab tapped
    public static FragmentHistory openHistory(MainActivity main) {
        ((android.view.ViewGroup) main.findViewById(R.id.ntb)).getChildAt(1).performClick();
        // Idling lets the tab's fragment transaction run before the history fragment is read from
        // the list.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (FragmentHistory) main.fragments.get(1);
    }

    // taps the row at position; the intent that it starts
    public static Intent tap(RecyclerView list, int position) {
        // The clock moves a second forward before each tap, so taps made in quick succession are
        // spaced apart in the app's view of time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // After 200 ms of main-looper time the intent the tap started is taken, or null if none
        // was started.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Reads the text of the view with that id inside the row bound at that position.
     */
    static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowNewestFirstAPageAtATime() throws Exception {
        rows(25);
        MainActivity main = launch(MainActivity.class, null);
        FragmentHistory history = openHistory(main);
        RecyclerView list = main.findViewById(R.id.recyclerView);

        // Twenty-five rows exist, but only the first page of 20 is loaded.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("Compressed: 25 KB", text(list, 0, R.id.size));
        assertEquals(com.blankj.utilcode.util.TimeUtils.date2String(new Date(1_700_000_000_000L + 25 * 60_000L),
                "yyyy-MM-dd HH:mm:ss"), text(list, 0, R.id.time));
        // Thumbnails load asynchronously; row 25 has a real file, so its image appears.
        waitFor(() -> ((ImageView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image)).getDrawable() != null);
        int[] inserted = {0};
        // The observer sums inserted ranges, showing that the next page is appended instead of the
        // whole list being reloaded.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] += count;
            }
        });
        // Scrolling far past the end loads page two, the remaining 5 rows.
        list.scrollBy(0, 100_000);
        idle();
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals(5, inserted[0]);

        // A new row dated now becomes the newest, and the compress_result message reloads the list
        // back to a first page of 20 with the 3 KB row on top.
        QueryHistory.getInstance().session(app).insert(new History(null, "file:///new.jpg", new Date(), 3 * 1024L));
        EventBus.getDefault().postSticky(new Message("compress_result", "1"));
        idle();
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("Compressed: 3 KB", text(list, 0, R.id.size));
        // The reload leaves the History tab visible and does not switch pages.
        assertTrue(history.isVisible());
        assertFalse(main.fragments.get(0).isVisible());
    }

    @Test
    public void aSwipeDeletesThatRowItsFileAndItsMediaRow() throws Exception {
        MediaStoreRows media = Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
        List<History> rows = rows(3);
        MainActivity main = launch(MainActivity.class, null);
        openHistory(main);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        File second = new File(Uri.parse(rows.get(1).getUri()).getPath());

        // Permissions are denied before the swipe, so the row leaves the list at once while the
        // file deletion waits for Dexter.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int y = list.findViewHolderForAdapterPosition(1).itemView.getTop() + 10;
        long time = SystemClock.uptimeMillis();
        // A left swipe from x 300 to 0 in steps of 20 px over 320 ms, 10 px inside the row at
        // position 1, which is row 2.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int x = 280; x >= 0; x -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + 300 - x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 320, MotionEvent.ACTION_UP, 0, y, 0));
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // the worker runs only once Dexter's screen has had the permissions granted
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The intent the app started for Dexter is replayed as a real DexterActivity, now with
        // permissions granted.
        launch(DexterActivity.class, started(DexterActivity.class));
        waitFor(() -> !second.exists());

        // The neighbouring row's file is left in place.
        assertTrue(new File(Uri.parse(rows.get(0).getUri()).getPath()).exists());
        assertEquals(2, QueryHistory.getInstance().session(app).page(1).size());
        for (History row : QueryHistory.getInstance().session(app).page(1)) {
            assertFalse(row.getUri().equals(rows.get(1).getUri()));
        }
        // The media-store row is removed by its file path under the _data column.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + " _data=? " + second.getPath(), media.deleted.get(0));
    }

    @Test
    public void aTapOpensTheViewerWithThatRow() throws Exception {
        List<History> rows = rows(3);
        MainActivity main = launch(MainActivity.class, null);
        openHistory(main);
        RecyclerView list = main.findViewById(R.id.recyclerView);

        Intent viewer = tap(list, 1);
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(rows.get(1).getUri(), viewer.getStringExtra("uri"));
        // The position travels as the string "1", not as an int extra.
        assertEquals("1", viewer.getStringExtra("position"));
    }
}
