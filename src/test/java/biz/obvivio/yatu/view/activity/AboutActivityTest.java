/*
 * Drives AboutActivity's menu items: donate fetches a QR image from the local server and shows it
 * in a popup only when a payment exists for this app, the other items start web, mail and share
 * intents whose targets depend on whether the language is Chinese, and clicks less than a second
 * apart are ignored.
 */
package biz.obvivio.yatu.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

public class AboutActivityTest extends AppTestBase {

    // the first view under root of that type, or showing that text
    static <T extends View> T find(View root, Class<T> type, String text) {
        // text is compared only when given, and then the type must be a TextView or the cast
        // fails; the search is depth first, in child order.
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
        // Looks at every window, since the popup has its own window apart from the activity's.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            QMUIFrameLayout card = find(window, QMUIFrameLayout.class, null);
            // Only a window still attached counts as showing.
            if (card != null && window.isAttachedToWindow()) {
                return find(card, ImageView.class, null);
            }
        }
        return null;
    }

    private void tap(AboutActivity about, int title) {
        // Moving the clock a full second before each tap clears the one-second click guard tested
        // last.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        find(about.getWindow().getDecorView(), TextView.class, about.getString(title)).performClick();
    }

    @Test
    public void donateShowsTheQrImageFromTheServer() throws Exception {
        startServer("payment.biz.obvivio.yatu.image=qr.png\n");
        AboutActivity about = launch(AboutActivity.class, null);
        tap(about, R.string.donate_author);
        // The popup can show before its image is set, so the drawable is awaited too.
        waitFor(() -> qrImage() != null && qrImage().getDrawable() != null);
    }

    @Test
    public void donateWithNoPaymentShowsNoPopup() throws Exception {
        // The only payment is for another app id, so nothing is found for this app.
        startServer("payment.other.app.image=qr.png\n");
        AboutActivity about = launch(AboutActivity.class, null);
        tap(about, R.string.donate_author);
        settle();
        assertNull(qrImage());
    }

    @Test
    public void itemsOpenThePagesAndAddressOfTheLanguage() {
        AboutActivity about = launch(AboutActivity.class, null);
        tap(about, R.string.about_menu_item_privacy);
        // Outside Chinese, the privacy page is the -en variant.
        assertEquals("https://app.example/privacy-en.html", started(AgentWebViewActivity.class).getStringExtra("url"));
        tap(about, R.string.email_address);
        // Found by action because it names no component; the mailto: data has no address, and the
        // recipient is in EXTRA_EMAIL.
        Intent email = started(intent -> Intent.ACTION_SENDTO.equals(intent.getAction()));
        assertEquals("mailto:", email.getDataString());
        assertArrayEquals(new String[]{"contact@app.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        tap(about, R.string.access_website);
        assertEquals("https://app.example", started(AgentWebViewActivity.class).getStringExtra("url"));
        tap(about, R.string.share_app);
        // The share goes through a chooser, whose wrapped intent holds the text: the recommend
        // string, a full-width comma, then the site address.
        Intent share = started(intent -> Intent.ACTION_CHOOSER.equals(intent.getAction())).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(about.getString(R.string.recommend_your_app) + "，https://app.example", share.getStringExtra(Intent.EXTRA_TEXT));

        // Activities launched after this take the zh locale and so get the Chinese privacy page
        // and mail recipient.
        RuntimeEnvironment.setQualifiers("zh");
        about = launch(AboutActivity.class, null);
        tap(about, R.string.about_menu_item_privacy);
        assertEquals("https://app.example/privacy.html", started(AgentWebViewActivity.class).getStringExtra("url"));
        tap(about, R.string.email_address);
        assertArrayEquals(new String[]{"contact-cn@app.example"}, started(intent -> Intent.ACTION_SENDTO.equals(
                intent.getAction())).getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void aTapWithinASecondOfTheLastDoesNothing() {
        AboutActivity about = launch(AboutActivity.class, null);
        View website = find(about.getWindow().getDecorView(), TextView.class, about.getString(R.string.access_website));
        // With the clock not advanced since launch, this first click is ignored too.
        website.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        tap(about, R.string.access_website);
        started(AgentWebViewActivity.class);
        // 999 ms after the accepted tap is still inside the guard; one more millisecond makes
        // exactly one second, which is accepted.
        ShadowSystemClock.advanceBy(Duration.ofMillis(999));
        website.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        website.performClick();
        started(AgentWebViewActivity.class);
    }
}
