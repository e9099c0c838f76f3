package biz.obvivio.yatu.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;

import biz.obvivio.yatu.AppTestBase;
import biz.obvivio.yatu.R;
import biz.obvivio.yatu.utils.SPUpgradeIgnore;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {

    // the showing dialog with that title, or null
    static MaterialDialog dialog(int title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && ((MaterialDialog) dialog).getTitleView().getText().toString()
                    .equals(dialog.getContext().getString(title))) {
                return (MaterialDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void aNewerReleaseIsOfferedUntilItIsIgnored() throws Exception {
        startServer("release.ver_code=200\nrelease.file=yatu-200.apk\n");
        launch(MainActivity.class, null);
        waitFor(() -> dialog(R.string.version_update) != null);
        dialog(R.string.version_update).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("https://updates.example", started(AgentWebViewActivity.class).getStringExtra("url"));

        launch(MainActivity.class, null);
        waitFor(() -> dialog(R.string.version_update) != null);
        dialog(R.string.version_update).getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(200, (int) SPUpgradeIgnore.getCode());

        launch(MainActivity.class, null);
        settle();
        assertNull(dialog(R.string.version_update));
    }

    @Test
    public void noNewerReleaseNoDialog() throws Exception {
        startServer("release.ver_code=1\nrelease.file=yatu-1.apk\n");
        launch(MainActivity.class, null);
        settle();
        assertNull(dialog(R.string.version_update));
    }
}
