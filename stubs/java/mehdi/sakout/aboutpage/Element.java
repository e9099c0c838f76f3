// Stand-in for android-about-page (its served 1.2.4 lacks enableDarkMode): one row of the page.
package mehdi.sakout.aboutpage;

import android.view.View;

public class Element {

    String title;
    int iconDrawable;
    View.OnClickListener onClickListener;

    public Element setTitle(String title) {
        this.title = title;
        return this;
    }

    public Element setIconDrawable(int iconDrawable) {
        this.iconDrawable = iconDrawable;
        return this;
    }

    public Element setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }
}
