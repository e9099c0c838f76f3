/*
 * Runs the launch path against the shipped server data: waits for the splash screen to store the
 * advertisement it fetched, moves the main looper's clock two seconds, then launches the
 * MainActivity the splash started and checks the home fragment and both tabs. Screens print as
 * indented class names with their text.
 */
package biz.obvivio.yatu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import biz.obvivio.yatu.io.ADPreference;
import biz.obvivio.yatu.view.activity.MainActivity;
import biz.obvivio.yatu.view.activity.SplashActivity;
import biz.obvivio.yatu.view.fragment.FragmentHome;

import devlight.io.library.ntb.NavigationTabBar;

import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as its launcher would: storage permission granted, SplashActivity through its
 * lifecycle, then the activity it starts; prints what each screen shows.
 */
public class LaunchTest extends AppTestBase {

    @Test
    public void splashEndsInMainWithHomePageAndBothTabs() throws Exception {
        startServer(Paths.get("stubs/server/data"));

        SplashActivity splash = launch(SplashActivity.class, null);
        print("SplashActivity", splash);
        // ADPreference reads empty at the start of each test, so a non-empty value means the
        // request finished and its reply was stored.
        waitFor(() -> !ADPreference.getString().isEmpty());
        System.out.println("ad fetched from the server: " + ADPreference.getString());
        // Runs main-looper work due within two seconds; the splash must have started MainActivity
        // by then, or started fails.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // started skips any other activity started first and hands MainActivity the intent the
        // splash actually sent.
        MainActivity main = launch(MainActivity.class, started(MainActivity.class));
        idle();
        print("MainActivity", main);

        // Index 0 of the activity's fragments must be the home page, and it must be showing.
        Fragment home = main.fragments.get(0);
        assertTrue(home instanceof FragmentHome);
        assertTrue(home.isVisible());
        NavigationTabBar tabs = main.findViewById(R.id.ntb);
        assertEquals(2, tabs.getChildCount());
    }

    static void print(String title, Activity activity) {
        System.out.println("== " + title);
        print(activity.getWindow().getDecorView(), "");
        // The shown-dialog list also keeps dialogs already dismissed, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView(), "");
            }
        }
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
