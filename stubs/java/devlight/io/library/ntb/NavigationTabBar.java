// Stand-in for NavigationTabBar (not served by any registry here): a row of tabs, each an icon
// with its title and an optional badge; a tap selects the tab and tells the listener.
package devlight.io.library.ntb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NavigationTabBar extends LinearLayout {

    private List<Model> models = new ArrayList<>();
    private int index = -1;
    private OnTabBarSelectedIndexListener listener;

    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setModels(List<Model> models) {
        this.models = models;
        removeAllViews();
        for (int i = 0; i < models.size(); i++) {
            final int position = i;
            Model model = models.get(i);
            FrameLayout tab = new FrameLayout(getContext());
            model.titleView = new TextView(getContext());
            model.titleView.setText(model.title);
            model.titleView.setGravity(Gravity.CENTER);
            model.titleView.setCompoundDrawablesWithIntrinsicBounds(null, model.icon, null, null);
            tab.addView(model.titleView, new FrameLayout.LayoutParams(-1, -1));
            model.badgeView = new TextView(getContext());
            model.badgeView.setTextColor(Color.WHITE);
            model.badgeView.setBackgroundColor(Color.RED);
            tab.addView(model.badgeView, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
            model.refresh();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setModelIndex(position);
                }
            });
            addView(tab, new LayoutParams(0, -1, 1));
        }
    }

    // selects the tab; a new index is reported to the listener
    public void setModelIndex(int index) {
        if (index == this.index) {
            return;
        }
        this.index = index;
        for (int i = 0; i < models.size(); i++) {
            models.get(i).titleView.setTextColor(i == index ? models.get(i).color : Color.GRAY);
        }
        if (listener != null) {
            // Both callbacks fire back to back here, while NavigationTabBar calls
            // onStartTabSelected as its selection animation begins and onEndTabSelected once it
            // ends.
            listener.onStartTabSelected(models.get(index), index);
            listener.onEndTabSelected(models.get(index), index);
        }
    }

    public void setOnTabBarSelectedIndexListener(OnTabBarSelectedIndexListener listener) {
        this.listener = listener;
    }

    public interface OnTabBarSelectedIndexListener {
        void onStartTabSelected(Model model, int index);

        void onEndTabSelected(Model model, int index);
    }

    public static class Model {
        private final Drawable icon;
        private final int color;
        private String title = "";
        private String badgeTitle;
        private boolean badgeShowed;
        private TextView titleView;
        private TextView badgeView;

        private Model(Builder builder) {
            icon = builder.icon;
            color = builder.color;
            title = builder.title;
            badgeTitle = builder.badgeTitle;
        }

        public boolean isBadgeShowed() {
            return badgeShowed;
        }

        public void showBadge() {
            badgeShowed = true;
            refresh();
        }

        public void hideBadge() {
            badgeShowed = false;
            refresh();
        }

        public void setBadgeTitle(String badgeTitle) {
            this.badgeTitle = badgeTitle;
            refresh();
        }

        public void updateBadgeTitle(String badgeTitle) {
            // This stub treats it the same as setBadgeTitle, while NavigationTabBar's
            // updateBadgeTitle animates the change of badge text.
            setBadgeTitle(badgeTitle);
        }

        private void refresh() {
            if (badgeView != null) {
                badgeView.setText(badgeTitle);
                badgeView.setVisibility(badgeShowed ? VISIBLE : GONE);
            }
        }

        public static class Builder {
            private final Drawable icon;
            private final int color;
            private String title = "";
            private String badgeTitle;

            public Builder(Drawable icon, int color) {
                this.icon = icon;
                this.color = color;
            }

            public Builder title(String title) {
                this.title = title;
                return this;
            }

            public Builder badgeTitle(String badgeTitle) {
                this.badgeTitle = badgeTitle;
                return this;
            }

            public Model build() {
                return new Model(this);
            }
        }
    }
}
