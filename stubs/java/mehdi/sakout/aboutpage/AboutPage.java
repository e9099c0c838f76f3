// Stand-in for android-about-page (its served 1.2.4 lacks enableDarkMode): builds the page view,
// an image, a description and one row per Element with its icon, title and click listener.
package mehdi.sakout.aboutpage;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AboutPage {

    private final Context context;
    private boolean rtl;
    private boolean darkMode;
    private String description;
    private int image;
    private final List<Element> items = new ArrayList<>();

    public AboutPage(Context context) {
        this.context = context;
    }

    public AboutPage isRTL(boolean rtl) {
        this.rtl = rtl;
        return this;
    }

    public AboutPage enableDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        return this;
    }

    public AboutPage setDescription(String description) {
        this.description = description;
        return this;
    }

    public AboutPage setImage(int image) {
        this.image = image;
        return this;
    }

    public AboutPage addItem(Element element) {
        items.add(element);
        return this;
    }

    public View create() {
        int textColor = darkMode ? Color.WHITE : Color.DKGRAY;
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setLayoutDirection(rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        page.setPadding(padding, padding, padding, padding);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(image);
        page.addView(imageView);
        TextView descriptionView = new TextView(context);
        descriptionView.setText(description);
        descriptionView.setTextColor(textColor);
        descriptionView.setGravity(Gravity.CENTER);
        descriptionView.setPadding(0, padding, 0, padding);
        page.addView(descriptionView);
        for (Element item : items) {
            TextView row = new TextView(context);
            row.setText(item.title);
            row.setTextColor(textColor);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.iconDrawable, 0, 0, 0);
            row.setCompoundDrawablePadding(padding);
            row.setPadding(0, padding / 2, 0, padding / 2);
            row.setOnClickListener(item.onClickListener);
            page.addView(row);
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(darkMode ? Color.rgb(33, 33, 33) : Color.WHITE);
        scrollView.addView(page);
        return scrollView;
    }
}
