/*
 * Exercises MainActivity: the update dialog driven by a release file from the stub server, tab
 * switching, the History badge fed by sticky EventBus messages, the info button and back key, the
 * compatibility dialog, and AgentWebViewActivity loading its url extra. The dialog helper finds a
 * showing MaterialDialog by its title, so tests can press its buttons. It is static so other tests
 * can reuse it. Each test launches fresh activities through the shared base and reads the intents
 * they start.
 */
package biz.obvivio.yatu.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import biz.obvivio.yatu.AppTestBase;
import biz.obvivio.yatu.R;
import biz.obvivio.yatu.model.Message;
import biz.obvivio.yatu.utils.SPUpgradeIgnore;
import biz.obvivio.yatu.view.fragment.FragmentHistory;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {

    // the showing dialog with that title, or null
    static MaterialDialog dialog(int title) {
        // Every dialog shown so far is scanned; the isShowing check skips ones already closed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The title is compared with the string resolved in the dialog's own context, so a
            // changed locale qualifier changes the text looked for.
            if (dialog.isShowing() && ((MaterialDialog) dialog).getTitleView().getText().toString()
                    .equals(dialog.getContext().getString(title))) {
                return (MaterialDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void aNewerReleaseIsOfferedUntilItIsIgnored() throws Exception {
        // A release code of 200 counts as newer here, since the update dialog appears.
        startServer("release.ver_code=200\nrelease.file=yatu-200.apk\n");
        launch(MainActivity.class, null);
        waitFor(() -> dialog(R.string.version_update) != null);
        // The positive button opens AgentWebViewActivity rather than downloading anything inside
        // MainActivity.
        dialog(R.string.version_update).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("https://updates.example", started(AgentWebViewActivity.class).getStringExtra("url"));

        // Accepting did not record anything, so a second launch offers the same release again.
        launch(MainActivity.class, null);
        waitFor(() -> dialog(R.string.version_update) != null);
        dialog(R.string.version_update).getActionButton(DialogAction.NEGATIVE).performClick();
        // The negative button stores the offered code, 200, as the one to ignore.
        assertEquals(200, (int) SPUpgradeIgnore.getCode());

        launch(MainActivity.class, null);
        // With no dialog expected there is nothing to wait for, so the test settles and then
        // asserts its absence.
        settle();
        assertNull(dialog(R.string.version_update));
    }

    @Test
    public void noNewerReleaseNoDialog() throws Exception {
        // Code 1 is not newer, so no dialog appears.
        startServer("release.ver_code=1\nrelease.file=yatu-1.apk\n");
        launch(MainActivity.class, null);
        settle();
        assertNull(dialog(R.string.version_update));
    }

    @Test
    public void eachTabShowsItsPageAloneAndTheBadgeCountsResults() {
        MainActivity main = launch(MainActivity.class, null);
        ViewGroup tabs = main.findViewById(R.id.ntb);
        tabs.getChildAt(1).performClick();
        idle();
        // Index 0 of the activity's fragments list is the home page and index 1 is the history
        // page.
        Fragment home = main.fragments.get(0), history = main.fragments.get(1);
        assertTrue(history.isVisible());
        assertFalse(home.isVisible());
        tabs.getChildAt(0).performClick();
        idle();
        assertTrue(home.isVisible());
        assertFalse(history.isVisible());
        tabs.getChildAt(1).performClick();
        idle();
        // Tapping the tab again reuses the same instance, and the fragment manager holds only one
        // FragmentHistory, so pages are shown and hidden rather than re-added.
        assertSame(history, main.fragments.get(1));
        assertEquals(1, main.fm.getFragments().stream().filter(f -> f instanceof FragmentHistory).count());
        tabs.getChildAt(0).performClick();
        idle();

        // The badge is the second child of the History tab's view.
        TextView badge = (TextView) ((ViewGroup) tabs.getChildAt(1)).getChildAt(1);
        // The message text becomes the badge text as is; the assertion follows without idling, so
        // the badge is updated while the post is delivered.
        EventBus.getDefault().postSticky(new Message("compress_result", "1"));
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        EventBus.getDefault().postSticky(new Message("compress_result", "2"));
        assertEquals("2", badge.getText().toString());
        tabs.getChildAt(1).performClick();
        // Opening the History tab hides the badge.
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void infoOpensAboutAndBackGoesToTheLauncher() {
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.btn_info).performClick();
        started(AboutActivity.class);
        // A full back press needs both the down and the up event.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back sends the user to the launcher's home intent and leaves the activity running
        // instead of finishing it.
        started(intent -> Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void aboveApi29TheDialogOpensTheWebAppOfTheLanguageOrClosesTheApp() {
        launch(MainActivity.class, null);
        // The compatibility dialog is already showing right after launch; its positive button
        // opens the web app for the current language.
        dialog(R.string.app_compat_message).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("https://tinypng.com", started(AgentWebViewActivity.class).getStringExtra("url"));

        // Switching the qualifier to Chinese makes the same button open a different address.
        RuntimeEnvironment.setQualifiers("zh");
        MainActivity main = launch(MainActivity.class, null);
        dialog(R.string.app_compat_message).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("https://tinify.cn/", started(AgentWebViewActivity.class).getStringExtra("url"));

        main = launch(MainActivity.class, null);
        // The negative button finishes the activity and closes the dialog.
        dialog(R.string.app_compat_message).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(main.isFinishing());
        assertNull(dialog(R.string.app_compat_message));
    }

    @Test
    public void theWebPageLoadsItsUrl() {
        AgentWebViewActivity page = launch(AgentWebViewActivity.class,
                new Intent(app, AgentWebViewActivity.class).putExtra("url", "https://app.example/page"));
        // The WebView is found by type in the page's decor view.
        WebView webView = AboutActivityTest.find(page.getWindow().getDecorView(), WebView.class, null);
        // Robolectric's WebView shadow records the last URL given to loadUrl.
        assertEquals("https://app.example/page", shadowOf(webView).getLastLoadedUrl());
    }
}
