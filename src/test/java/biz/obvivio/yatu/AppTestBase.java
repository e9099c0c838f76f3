/*
 * Before each test, clears the statics these libraries keep between tests, joins external storage
 * and the public Pictures folder under one root, and aims UriBuilder at a closed port. startServer
 * swaps that for a live AppServer on a free port, which stopServer shuts after the test. The other
 * helpers take started activities from the shadow's queue and run the main looper until background
 * replies land.
 */
package biz.obvivio.yatu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import biz.obvivio.yatu.utils.UriBuilder;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.karumi.dexter.Dexter;
import com.sun.net.httpserver.HttpServer;

import appserver.AppServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Fresh library state for each test (utilcode, Dexter and EventBus keep statics across tests),
 * storage permission granted, and helpers to follow the app across activities and threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected HttpServer server;

    @Before
    public void resetApp() {
        app = RuntimeEnvironment.getApplication();
        // Points utilcode at this test's application, and emptying SPUtils's instance map makes
        // preferences be opened anew against it.
        Utils.init(app);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(SPUtils.class, "SP_UTILS_MAP")).clear();
        // Nulling these singletons makes Dexter and EventBus build new instances on next use,
        // dropping listeners and subscribers left by earlier tests.
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // FileProvider keeps the storage root of the first test that shared
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        shadowOf(app).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // one shared storage root, as on a device (Robolectric gives the public folders another)
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // no server unless a test starts one: a closed loopback port
        UriBuilder.DefaultConfig.scheme = "http";
        UriBuilder.DefaultConfig.authority = "127.0.0.1:9";
    }

    @After
    public void stopServer() {
        // Null when the test started no server; stop(0) closes it at once.
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Starts the server stand-in on a free loopback port with the given server.properties and the
     * shipped files, and points the app at it through UriBuilder.DefaultConfig.
     */
    protected String startServer(String properties) throws IOException {
        // A new temporary folder per call keeps each test's properties and files apart; only
        // ad.png and qr.png are copied.
        Path data = Files.createTempDirectory("server");
        Files.writeString(data.resolve("server.properties"), properties);
        Files.createDirectory(data.resolve("files"));
        // Relative paths resolve against the working directory, so tests must run from the folder
        // that contains stubs.
        for (String name : new String[]{"ad.png", "qr.png"}) {
            Files.copy(Paths.get("stubs/server/data/files", name), data.resolve("files").resolve(name));
        }
        return startServer(data);
    }

    protected String startServer(Path data) throws IOException {
        // Port 0 lets the system choose a free port, read back from the server's address.
        server = AppServer.start(0, data);
        UriBuilder.DefaultConfig.scheme = "http";
        UriBuilder.DefaultConfig.authority = "127.0.0.1:" + server.getAddress().getPort();
        // Returns the same base the app now uses: scheme and authority, with no trailing slash.
        return "http://" + UriBuilder.DefaultConfig.authority;
    }

    /**
     * The next activity the app started that is of the given type; those before it are dropped.
     */
    protected Intent started(Class<? extends Activity> type) {
        // Matches by component class name; intents with no component, such as a chooser, never
        // match.
        return started(intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()));
    }

    protected Intent started(Predicate<Intent> wanted) {
        Intent intent;
        do {
            // Each call removes the intent from the queue, so intents before the match are gone
            // for later calls; an empty queue fails the test.
            intent = shadowOf(app).getNextStartedActivity();
            assertTrue("not started", intent != null);
        } while (!wanted.test(intent));
        return intent;
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible, so it is on screen
        // when returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (work on other threads posts back to it).
     */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of wall clock; each round runs queued main-looper work, then sleeps 20 ms so
        // other threads can post results.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper for a while, for a reply that is to change nothing.
     */
    protected void settle() throws InterruptedException {
        // Fifty rounds of 20 ms, about a second, give a late reply time to arrive before the test
        // checks that nothing changed.
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(20);
        }
    }
}
