package biz.obvivio.yatu.view.activity;

import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obvivio.yatu.AppTestBase;
import biz.obvivio.yatu.R;

import com.qmuiteam.qmui.layout.QMUIFrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

public class AboutActivityTest extends AppTestBase {

    // the first view under root of that type, or showing that text
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // the QR image of the donate popup, or null while none shows
    static ImageView qrImage() {
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            QMUIFrameLayout card = find(window, QMUIFrameLayout.class, null);
            if (card != null && window.isAttachedToWindow()) {
                return find(card, ImageView.class, null);
            }
        }
        return null;
    }

    private void tap(AboutActivity about, int title) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        find(about.getWindow().getDecorView(), TextView.class, about.getString(title)).performClick();
    }

    @Test
    public void donateShowsTheQrImageFromTheServer() throws Exception {
        startServer("payment.biz.obvivio.yatu.image=qr.png\n");
        AboutActivity about = launch(AboutActivity.class, null);
        tap(about, R.string.donate_author);
        waitFor(() -> qrImage() != null && qrImage().getDrawable() != null);
    }

    @Test
    public void donateWithNoPaymentShowsNoPopup() throws Exception {
        startServer("payment.other.app.image=qr.png\n");
        AboutActivity about = launch(AboutActivity.class, null);
        tap(about, R.string.donate_author);
        settle();
        assertNull(qrImage());
    }
}
