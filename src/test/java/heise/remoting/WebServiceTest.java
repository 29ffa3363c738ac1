/*
 * Robolectric tests that drive the WebService singleton against one BackendStub, started once per
 * class on a free port whose URL goes into the backend.url system property. Tests compare decoded
 * bodies or HTTP codes with answers the stub computes from its fixed issue table. They share its
 * state, including the paid and held fields some tests set.
 */
package heise.remoting;

import android.content.Context;

import heise.model.json.*;
import heise.stub.BackendStub;
import heise.utils.*;

import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.*;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.*;

import okhttp3.ResponseBody;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest
{
    static BackendStub backend;
    final Context context = RuntimeEnvironment.getApplication();
    final WebService ws = WebService.getInstance(context);

    @BeforeClass
    public static void startBackend() throws IOException
    {
        backend = new BackendStub(0);
        // Runs before any test instance exists, so the property is already set when the ws field
        // first calls WebService.getInstance.
        System.setProperty("backend.url", backend.url());
    }

    static String ids(List<IssueMeta> issues)
    {
        // Example: ix12 with cover covers/ix12-phone.jpg followed by ct26 without one gives
        // ix12:covers/ix12-phone.jpg ct26.
        return String.join(" ", issues.stream().map(i -> i.issueId + (i.cover == null ? "" : ":" + i.cover)).toList());
    }

    @Test
    public void deviceIdAndTrust() throws Exception
    {
        assertEquals(Preferences.getInstance(context).getUniqueDeviceId(context), Preferences.getInstance(context).getUniqueDeviceId(context));
        KeyStore keys = HeiseKeystore.getInstance(context).getKeyStore();
        CombinedTrustManager trust = new CombinedTrustManager(keys);
        // The backend certificate must pass, through the key store if not the platform, while
        // other.der is expected to fail both checks.
        trust.checkServerTrusted(new X509Certificate[]{(X509Certificate) keys.getCertificate("backend")}, "RSA");
        X509Certificate other = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(getClass().getResourceAsStream("/other.der"));
        assertThrows(CertificateException.class, () -> trust.checkServerTrusted(new X509Certificate[]{other}, "RSA"));
    }

    @Test
    public void setup() throws IOException
    {
        // Each product gives only its newest issue; with images on the stub builds the cover from
        // issue id and type, so these strings require type=phone in the request.
        assertEquals("ix12:covers/ix12-phone.jpg ct26:covers/ct26-phone.jpg", ids(ws.getSetup(true, "ref", 0).body().issues));
        assertEquals("ix12 ct26", ids(ws.getSetup(false, "ref", 0).body().issues));
    }

    @Test
    public void kiosk() throws IOException
    {
        assertEquals("ct26 ix12 ct25 ct24 ix11", ids(ws.getKiosk(false, "a@b.de", "google", "ref", 5000).body().issues));
    }

    @Test
    public void issuesAndErrorBody() throws IOException
    {
        assertEquals("ix12 ix11", ids(ws.getIssues("ix", "old", "new", 5000).body().issues));
        // No row has product zz, so the stub replies 404 with a JSON status body; the HTML text is
        // expected to decode as status 400.
        assertEquals(404, ws.convertErrorBody(ws.getIssues("zz", "old", "new", 0).errorBody()).status);
        assertEquals(400, ws.convertErrorBody(ResponseBody.create(null, "<html>")).status);
    }

    @Test
    public void issueMetaAndVideo() throws IOException
    {
        assertEquals("Notebooks", ws.getIssueMeta("ct", "ct25").body().title);
        assertEquals("https://video.example/v7/hls?offset=30&platform=tv", ws.getVideoInfo("v7", "hls", 30, "tv").body().url);
    }

    @Test
    public void feedback() throws IOException
    {
        assertEquals(200, ws.sendFeedback("ct25", "ct", "a@b.de", "Wo?").body().status);
        // An empty question makes the stub answer 400, so only code() is checked, body() being
        // null on an error.
        assertEquals(400, ws.sendFeedback("ct25", "ct", "a@b.de", "").code());
    }

    @Test
    public void purchasesAndDvdLink() throws IOException
    {
        assertEquals(402, ws.verifyGooglePurchase("a@b.de", "gpa-1", "ct", "receipt").code());
        assertEquals(402, ws.requestDvdLink("a@b.de", "gpa-1").code());
        // Marking amzn-2 paid with product ix lets verifyAmazonPurchase return the ix issues;
        // gpa-1 stays unpaid, hence the two 402s.
        backend.paid.put("amzn-2", "ix");
        assertEquals("ix12 ix11", ids(ws.verifyAmazonPurchase("a@b.de", "amzn-2", "plan", "receipt").body().issues));
    }

    @Test
    public void bookmarks() throws IOException
    {
        String token = ws.getBookmarkToken("ct", "a@b.de").body().token;
        ws.syncBookmarks("ct", "add", List.of(new Bookmark()), token);
        assertEquals(1, ws.getBookmarks("ct", "a@b.de", token).body().bookmarks.size());
        assertEquals(0, ws.syncBookmarks("ct", "remove", List.of(new Bookmark()), token).body().bookmarks.size());
    }

    @Test
    public void search() throws IOException
    {
        // The ct issues with linux in the title are ct26 and ct24, so total is 2 although offset 1
        // returns only ct24.
        assertEquals(2, ws.search(List.of("ct"), "linux", 1, 5).body().total);
        // Every lowercased word must occur in the title: only ix12 and ct24 contain both linux and
        // sicher.
        assertEquals("ix12 ct24", ids(ws.search("LINUX sicher", 0, 5).body().issues));
    }

    @Test
    public void pushToken() throws IOException
    {
        ws.registerPushToken(true, "push-1");
        // Removal succeeds only because the register call put push-1 into the stub's set; an
        // unknown token gets 404.
        assertEquals(200, ws.removePushToken("push-1").body().status);
    }

    @Test
    public void pages() throws IOException
    {
        assertEquals("Hilfe", ws.getContentPage("hilfe").body().title);
        assertEquals("Kontakt", ws.getStreamPage("hilfe").body().pages.get(1).title);
        assertEquals(List.of("hilfe/faq", "hilfe/kontakt"), ws.getBaseStructure("hilfe").body().paths);
    }

    @Test
    public void promotionAndNotifications() throws IOException
    {
        // Sonderheft heads the abonnent group and Neu alone follows Abo in einzelheft, so true and
        // false must pick those two groups.
        assertEquals("Sonderheft", ws.getPromotion(true, 5000).body().title);
        assertEquals(List.of("Neu"), ws.getNotifications(false, 0).body().notifications);
    }

    @Test
    public void deadline() throws Exception
    {
        ws.getNotifications(true, 5000);
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
        backend.held.add("promotion");
        // While promotion is held the stub delays its answer; the sleep lets the worker start the
        // call, and idling the main looper by a second is expected to make it fail with an
        // IOException.
        Future<?> call = Executors.newSingleThreadExecutor().submit(() -> ws.getPromotion(true, 500));
        Thread.sleep(2000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(assertThrows(ExecutionException.class, () -> call.get(2, TimeUnit.SECONDS)).getCause() instanceof IOException);
        // Releases the parked stub thread so later promotion calls are not blocked.
        backend.held.clear();
    }
}
