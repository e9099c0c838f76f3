/*
 * Shows one image full-screen over a trianglified background and offers share and delete actions
 * from a quick-action menu. The image URI and its list position arrive as string extras. Share
 * passes the URI to BaseActivity.shareImage. Delete posts a sticky EventBus message carrying the
 * position, shows a short success tip and then leaves the screen. onCreate runs setup in a fixed
 * order: viewer loader, layout, window, fields, view, listeners.
 */
package biz.obvivio.yatu.view.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import biz.obvivio.yatu.R;
import biz.obvivio.yatu.model.Message;
import biz.obvivio.yatu.utils.BrewerColorGenerator;

import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.glide.GlideImageLoader;
import com.github.piasy.biv.view.BigImageView;
import com.manolovn.colorbrewer.ColorBrewer;
import com.manolovn.trianglify.TrianglifyView;
import com.manolovn.trianglify.generator.point.RegularPointGenerator;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;
import com.qmuiteam.qmui.widget.popup.QMUIQuickAction;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import org.greenrobot.eventbus.EventBus;

public class ImageViewerActivity extends BaseActivity {
    private TrianglifyView trianglifyView;
    private BigImageView bigImageView;
    private QMUIRoundButton qmenuBtn;

    private String uri;
    private String position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is initialised before the layout is inflated, because the layout holds a
        // BigImageView that relies on it.
        BigImageViewer.initialize(GlideImageLoader.with(this));

        setContentView(R.layout.activity_image_viewer);
        initWindow();
        // The fields are looked up first because initView and initListener both use them.
        initVar();
        initView();
        initListener();
    }

    protected void initVar(){
        trianglifyView = findViewById(R.id.trianglify_view);
        bigImageView = findViewById(R.id.big_image);
        qmenuBtn = findViewById(R.id.qmenu);
    }

    protected void setTrianglifyView() {
        trianglifyView.getDrawable().setCellSize(140);
        trianglifyView.getDrawable().setVariance(210);
        // The colour generator uses the ColorBrewer palette at ordinal 26 of its enum; cell size
        // 140 and variance 210 shape the triangle grid.
        trianglifyView.getDrawable().setColorGenerator(new BrewerColorGenerator(ColorBrewer.values()[26]));
        trianglifyView.getDrawable().setPointGenerator(new RegularPointGenerator());
        trianglifyView.setVisibility(View.VISIBLE);
    }

    protected void initView(){
        setTrianglifyView();

        // Without extras, position and uri stay null and no image is shown.
        if (getIntent().getExtras() != null) {
            position = getIntent().getExtras().getString("position");
            uri = getIntent().getExtras().getString("uri");
            bigImageView.showImage(Uri.parse(uri));
        }
    }

    protected void initListener(){
        qmenuBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Each action item is 56 by 56 dp, and edge protection keeps the popup at least 20
                // dp from the screen edges.
                QMUIQuickAction quickAction = QMUIPopups.quickAction(view.getContext(),
                        QMUIDisplayHelper.dp2px(view.getContext(), 56),
                        QMUIDisplayHelper.dp2px(view.getContext(), 56));
                quickAction
                        .shadow(true)
                        .skinManager(QMUISkinManager.defaultInstance(view.getContext()))
                        .edgeProtection(QMUIDisplayHelper.dp2px(view.getContext(), 20))
                        .addAction(new QMUIQuickAction.Action().icon(R.drawable.icon_quick_action_share).text(getString(R.string.share)).onClick(new QMUIQuickAction.OnClickListener() {
                            @Override
                            public void onClick(QMUIQuickAction quickAction, QMUIQuickAction.Action action, int pos) {
                                quickAction.dismiss();
                                shareImage(uri);
                            }
                        }))
                        .addAction(new QMUIQuickAction.Action().icon(R.drawable.ic_quick_action_delete).text(getString(R.string.delete))
                                .onClick(new QMUIQuickAction.OnClickListener() {
                                    @Override
                                    public void onClick(QMUIQuickAction quickAction, QMUIQuickAction.Action action, int pos) {
                                        quickAction.dismiss();

                                        // The delete message is posted before the tip appears, so
                                        // the subscriber gets the position even though this screen
                                        // closes right after.
                                        deleteItem();

                                        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(view.getContext())
                                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                                                .setTipWord(getString(R.string.delete_success))
                                                .create();
                                        // Dismissing the tip, whether by the timer below or
                                        // otherwise, calls onBackPressed, which leaves the viewer.
                                        tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                onBackPressed();
                                            }
                                        });
                                        tipDialog.show();
                                        // The tip stays for 500 ms; its dismissal then triggers
                                        // the exit set above.
                                        new Handler().postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                tipDialog.dismiss();
                                            }
                                        }, 500);
                                    }
                                }))
                        .show(view);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Closing plays the same right-slide animation as the about screen.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    protected void deleteItem() {
        Log.i("test","send delete order to HistoryFragment, positions is :"+position);
        // Posted as sticky so that a subscriber registered after this call still receives the
        // latest delete_image message with its position string.
        EventBus.getDefault().postSticky(new Message("delete_image", position));
    }
}
