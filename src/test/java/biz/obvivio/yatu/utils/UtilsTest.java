/*
 * Tests small utilities, against a local AppServer where the network is involved: URLs built from
 * UriBuilder.DefaultConfig, HandlerMessageAbstract posting parsed replies to a Handler,
 * DownloadTask returning an error text or null, Date.timeOut, and ADPreference with nothing
 * stored.
 */
package biz.obvivio.yatu.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import biz.obvivio.yatu.AppTestBase;
import biz.obvivio.yatu.io.ADPreference;
import biz.obvivio.yatu.model.Payment;
import biz.obvivio.yatu.model.RestApiResponse;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.FormBody;

import org.junit.Test;

public class UtilsTest extends AppTestBase {

    @Test
    public void urlsAreBuiltFromTheSetting() {
        UriBuilder.DefaultConfig.scheme = "http";
        UriBuilder.DefaultConfig.authority = "127.0.0.1:8080";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("b", "x y");

        // Segments are joined with slashes, the space becomes %20, and of the two fragment entries
        // only the last one appears.
        assertEquals("http://127.0.0.1:8080/api/apk2?a=1&b=x%20y#second", RequestUrlBuilder.build(
                new ArrayList<>(Arrays.asList("api", "apk2")), params, new ArrayList<>(Arrays.asList("first", "second"))));
        assertEquals("http://127.0.0.1:8080/api/payment", RequestUrlBuilder.build(
                new ArrayList<>(Arrays.asList("api", "payment")), null, null));
        // A slash inside one segment is encoded as %2F, so it stays one segment; a null scheme
        // still yields http.
        assertEquals("http://host/a%2Fb", new UriBuilder().setUriBuilder(null, "host",
                new ArrayList<>(Arrays.asList("a/b")), null, null).buildUrl());
    }

    @Test
    public void aReplyThatDoesNotParseDeliversNothing() throws Exception {
        String url = startServer("payment.biz.obvivio.yatu.image=qr.png\n");
        List<Object> delivered = new ArrayList<>();
        // Runs on the main looper, so a delivery happens only when the test idles it; returning
        // true marks the message handled.
        Handler handler = new Handler(Looper.getMainLooper(), message -> delivered.add(message.obj));
        TypeToken<RestApiResponse<Payment>> type = new TypeToken<RestApiResponse<Payment>>() {};

        // A request with no parsable reply must post nothing, even after a second of looper time.
        new HandlerMessageAbstract(handler, url + "/files/missing.png", type).start();
        settle();
        assertTrue(delivered.isEmpty());

        HandlerMessageAbstract parsed = new HandlerMessageAbstract(handler, url + "/api/payment", type);
        // The app id sent in the form matches the payment.biz.obvivio.yatu entry in the properties
        // above.
        parsed.setFormBody(new FormBody.Builder().add("appid", "biz.obvivio.yatu").build());
        parsed.start();
        waitFor(() -> delivered.size() == 1);
        // The image comes back as a full URL on this server, built from the qr.png name.
        assertEquals(url + "/files/qr.png",
                ((Payment) ((RestApiResponse) delivered.get(0)).getData().getRecords().get(0)).getImage());
    }

    @Test
    public void aDownloadOfAMissingFileReturnsTheHttpError() throws Exception {
        String url = startServer("");
        File dir = new File(app.getCacheDir(), "download");

        assertEquals("Server returned HTTP 404 Not Found",
                new DownloadTask(app, dir).doInBackground(url + "/files/missing.png"));
        assertNull(new DownloadTask(app, dir).doInBackground(url + "/files/ad.png"));
        // The file is saved under the URL's last name in dir and has the shipped file's length.
        assertEquals(new File("stubs/server/data/files/ad.png").length(), new File(dir, "ad.png").length());
    }

    @Test
    public void timeOutIsTrueOnlyAfterTheTime() {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // A minute either side of now keeps the check clear of time that passes while the test
        // runs.
        assertTrue(Date.timeOut(LocalDateTime.now().minusMinutes(1).format(format)));
        assertFalse(Date.timeOut(LocalDateTime.now().plusMinutes(1).format(format)));
    }

    @Test
    public void nothingStoredReadsAsNoAdvertisement() {
        assertEquals("", ADPreference.getString());
        assertNull(ADPreference.getAdvertisement());
    }
}
