/*
 * Builds an about screen from five AboutPage elements (privacy, email, website, donate, share) and
 * sets it as the content view. All five click handlers share one timestamp field, so a tap on any
 * item blocks taps on every item for one second. The donate item sends a payment request through
 * the PaymentHelper singleton. When the response holds at least one record, it shows the first
 * record's image in a full-screen QMUI popup. Web pages and email open through helpers inherited
 * from BaseActivity, and closing the screen plays a slide animation.
 */
package biz.obvivio.yatu.view.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import biz.obvivio.yatu.R;
import biz.obvivio.yatu.http.PaymentHelper;
import biz.obvivio.yatu.model.Payment;
import biz.obvivio.yatu.model.RestApiResponse;
import biz.obvivio.yatu.utils.Language;
import biz.obvivio.yatu.utils.RequestUrlBuilder;

import com.blankj.utilcode.util.AppUtils;
import com.bumptech.glide.Glide;
import com.qmuiteam.qmui.layout.QMUIFrameLayout;
import com.qmuiteam.qmui.skin.QMUISkinHelper;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.skin.QMUISkinValueBuilder;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.popup.QMUIFullScreenPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;

import java.util.ArrayList;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

import okhttp3.FormBody;

public class AboutActivity extends BaseActivity {

    // 避免重复点击
    private long mLastClickTime = SystemClock.elapsedRealtime();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 修改状态栏颜色
        QMUIStatusBarHelper.setStatusBarLightMode(this);

        final Element privacy = new Element();
        privacy.setTitle(getString(R.string.about_menu_item_privacy))
                .setIconDrawable(R.drawable.ic_about_privacy)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Debounce: if the last accepted tap was at 5000 ms and this one is at
                        // 5600 ms, the 600 ms gap is under 1000 and the tap is dropped; a tap at
                        // 6100 ms passes and becomes the new reference. Because the field starts
                        // at construction time, taps in the first second after the activity is
                        // created are dropped too.
                        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {
                            return;
                        }
                        // The timestamp is updated only for accepted taps, so a burst of rejected
                        // taps does not extend the block.
                        mLastClickTime = SystemClock.elapsedRealtime();

                        // Chooses between two privacy pages by the language check, then opens the
                        // chosen page in the in-app web view through goWebsite.
                        if (Language.isZh(getBaseContext())) {
                            goWebsite("https://app.example/privacy.html");
                        } else {
                            goWebsite("https://app.example/privacy-en.html");
                        }
                    }
                });

        final Element email = new Element();
        email.setTitle(getString(R.string.email_address))
                .setIconDrawable(R.drawable.ic_about_email)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        // The address goes in as a one-element array because openEmail places it
                        // in Intent.EXTRA_EMAIL, which takes a String array.
                        if (Language.isZh(getBaseContext())) {
                            String[] address = {"contact-cn@app.example"};
                            openEmail(address);
                        } else {
                            String[] address = {"contact@app.example"};
                            openEmail(address);
                        }
                    }
                });

        final Element website = new Element();
        website.setTitle(getString(R.string.access_website))
                .setIconDrawable(R.drawable.ic_about_link)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        goWebsite("https://app.example");
                    }
                });

        final Element donate = new Element();
        donate.setTitle(getString(R.string.donate_author))
                .setIconDrawable(R.drawable.ic_about_food_beverage)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        // The callback receives the response as a plain Object and casts it to
                        // RestApiResponse, so anything else delivered here throws
                        // ClassCastException.
                        initPaymentData(new PaymentHelper.HandlerCallBack() {
                            @Override
                            public void run(Object object) {
                                ArrayList records = ((RestApiResponse) object).getData().getRecords();
                                // With an empty record list nothing is shown; when several records
                                // come back, only the first is used.
                                if (records.size() > 0) {
                                    popup(view, (Payment) records.get(0));
                                }
                            }
                        });
                    }
                });

        final Element share = new Element();
        share.setTitle(getString(R.string.share_app))
                .setIconDrawable(R.drawable.ic_about_share)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        // The shared text is the recommendation string, a full-width comma and the
                        // site address joined into one line, with the app-share string as subject.
                        shareTxt(getString(R.string.share_app), getString(R.string.recommend_your_app)
                                .concat("，").concat("https://app.example"));
                    }
                });

        // Items appear in the order they are added; dark mode and right-to-left layout are both
        // turned off for this page.
        View aboutPage = new AboutPage(this)
                .isRTL(false)
                .setDescription(getString(R.string.about))
                .enableDarkMode(false)
                .setImage(R.drawable.ic_launcher)
                .addItem(privacy)
                .addItem(email)
                .addItem(website)
                .addItem(donate)
                .addItem(share)
                .create();

        setContentView(aboutPage);
    }


    /**
     * 系统分享功能
     *
     * @param dialogTitle 分享的主题
     * @param txt         分享的文本
     */
    private void shareTxt(String dialogTitle, String txt) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, dialogTitle);
        intent.putExtra(Intent.EXTRA_TEXT, txt);

        Intent chooser = Intent.createChooser(intent, getString(R.string.share));
        startActivity(chooser);
    }


    /**
     * 捐赠二维码弹窗
     */
    private void popup(View targetView, Payment payment) {
        // The skin value builder is taken from QMUI's pool with acquire and handed back with clear
        // and release once the background attribute has been applied to the layout.
        QMUISkinValueBuilder builder = QMUISkinValueBuilder.acquire();
        QMUIFrameLayout layout = new QMUIFrameLayout(targetView.getContext());
        // The background is set directly from the current theme attribute and is also registered
        // as a skin value, so it follows later skin changes.
        Drawable bg = QMUIResHelper.getAttrDrawable(targetView.getContext(), R.attr.qmui_skin_support_popup_bg);
        layout.setBackground(bg);
        builder.background(R.attr.qmui_skin_support_popup_bg);
        QMUISkinHelper.setSkinValue(layout, builder);
        // Sizes are given in dp and converted to pixels: a 12 dp corner radius, 20 dp padding and
        // a 220 dp square image; on a 3x density screen the image box is 660 by 660 pixels.
        layout.setRadius(QMUIDisplayHelper.dp2px(targetView.getContext(), 12));
        int padding = QMUIDisplayHelper.dp2px(targetView.getContext(), 20);
        layout.setPadding(padding, padding, padding, padding);
        int size = QMUIDisplayHelper.dp2px(targetView.getContext(), 220);
        FrameLayout.LayoutParams contentLP = new FrameLayout.LayoutParams(size, size);
        ImageView qrView = new ImageView(this);
        // Glide loads the payment image asynchronously, so the popup can appear before the image
        // is drawn.
        Glide.with(this)
                .load(payment.getImage())
                .into(qrView);
        layout.addView(qrView, contentLP);
        builder.clear().release();
        // The popup is shown from the tapped item view, with a close button and the default skin
        // manager of that view's context.
        QMUIPopups.fullScreenPopup(targetView.getContext())
                .addView(layout)
                .closeBtn(true)
                .skinManager(QMUISkinManager.defaultInstance(targetView.getContext()))
                .onBlankClick(new QMUIFullScreenPopup.OnBlankClickListener() {
                    @Override
                    public void onBlankClick(QMUIFullScreenPopup popup) {
                        // nothing
                    }
                })
                .onDismiss(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // nothing
                    }
                })
                .show(targetView);

        qrView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The slide animation is set right after super.finish() so that it applies to this
        // activity's exit transition.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    // 请求捐赠支付信息
    private void initPaymentData(PaymentHelper.HandlerCallBack handlerCallBack) {
        ArrayList<String> segments = new ArrayList<>();
        segments.add("api");
        segments.add("payment");
        // The endpoint path is built from the two segments, with no extra parameters.
        String url = RequestUrlBuilder.build(segments, null, null);
        // The app's package name is sent as the form field appid.
        FormBody requestBody = new FormBody.Builder()
                .add("appid", AppUtils.getAppPackageName())
                .build();
        // The singleton is given the URL, the form body and the caller's callback; the response
        // reaches the donate handler only through that callback.
        PaymentHelper.getInstance()
                .init(url, null, handlerCallBack, requestBody);
    }
}
