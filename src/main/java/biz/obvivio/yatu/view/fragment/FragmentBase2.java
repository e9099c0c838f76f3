/*
 * Gives subclasses a hook that runs after the first layout pass of their view, once measured sizes
 * are available.
 */
package biz.obvivio.yatu.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Like FragmentBase, and calls onGlobalLayout once, after the fragment's view has been laid out.
 */
public class FragmentBase2 extends FragmentBase {

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first stops later layout passes from calling the hook
                // again; view is final so the anonymous listener can reach its observer.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                FragmentBase2.this.onGlobalLayout();
            }
        });
    }

    // 布局完成
    protected void onGlobalLayout() {
    }
}
