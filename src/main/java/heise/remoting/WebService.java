/*
 * Exposes the app's backend calls as one shared object that issues blocking requests through two
 * Retrofit adapters, one JSON and one XML, both on a single OkHttpClient. getInstance creates it
 * once from the application context. The constructor sets up TLS with a trust manager built over a
 * keystore, adds timeouts and logging, and caches the device type, device id and user agent. Each
 * public method fills the fixed "ch" and "android" parameters plus these cached values, then runs
 * the call on the caller's thread. Several methods take a timeout that posts a cancel on the
 * main-thread Handler and removes it once execute returns.
 */
package heise.remoting;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;

import de.heise.ct.magazin.R;

import heise.model.json.BaseStructure;
import heise.model.json.Bookmark;
import heise.model.json.ContentPage;
import heise.model.json.IssueMeta;
import heise.model.json.ResponseStatus;
import heise.model.json.StreamPage;
import heise.model.json.UselessResult;
import heise.model.json.VideoInfo;
import heise.model.json.wrapper.BookmarkTokenWrapper;
import heise.model.json.wrapper.BookmarkWrapper;
import heise.model.json.wrapper.IssueWrapper;
import heise.model.json.wrapper.KioskWrapper;
import heise.model.json.wrapper.SearchWrapper;
import heise.model.json.wrapper.SetupWrapper;
import heise.model.xml.wrapper.NotificationsWrapper;
import heise.model.xml.wrapper.PromotionWrapper;
import heise.utils.CombinedTrustManager;
import heise.utils.HeiseKeystore;
import heise.utils.Preferences;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

import timber.log.Timber;

public class WebService
{
    /**
     * Both OkHttp timeouts are in seconds and apply to each call; the optional per-call deadline
     * below is a separate cap in milliseconds.
     */
    public static final int HTTP_CONNECT_TIMEOUT = 8;
    public static final int HTTP_READ_WRITE_TIMEOUT = 10;

    private final String deviceId;
    private final String deviceType;
    private final String userAgent;

    /**
     * Written and read only inside the synchronized getInstance, so at most one instance is built.
     */
    private static WebService instance;

    private final JsonHeiseService jsonService;
    private final XmlHeiseService xmlService;

    private final Retrofit jsonRestAdapter;
    private final Retrofit xmlRestAdapter;

    /**
     * Bound to the main looper, so deadline runnables fire on the main thread no matter which
     * thread runs the request; a deadline can interrupt a blocking execute only when the caller is
     * not the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized WebService getInstance(Context context)
    {
        if (instance == null)
        {
            // The context is checked only on the first call; later calls return the existing
            // instance and ignore the argument, even null.
            Preconditions.checkNotNull(context);
            // Using the application context stops the singleton from keeping a shorter-lived
            // Context such as an Activity alive.
            instance = new WebService(context.getApplicationContext());
        }
        return instance;
    }

    private WebService(Context context)
    {
        CombinedTrustManager trustManager = null;
        SSLContext sc = null;
        try
        {
            // If building the trust manager or TLS context throws, the exception is only printed
            // and sc may stay null, in which case the client keeps OkHttp's default TLS setup.
            trustManager = new CombinedTrustManager(HeiseKeystore.getInstance(context).getKeyStore());
            sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{trustManager}, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(HTTP_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(HTTP_READ_WRITE_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(HTTP_READ_WRITE_TIMEOUT, TimeUnit.SECONDS);

        // The custom socket factory is applied only on API level N (24) and below; newer devices
        // always use the platform's default trust handling.
        if(sc != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N)
                builder.sslSocketFactory(sc.getSocketFactory(), trustManager);

        // The interceptor is added before build, so both adapters share the same logging client.
        addLoggingInterceptor(builder);
        OkHttpClient okHttpClient = builder.build();

        JacksonConverterFactory jacksonConverterFactory = JacksonConverterFactory.create();

        // The system property can replace the default host. Both adapters append a path to it, so
        // the value must end with "/"; the default yields "…/zsdb/4/" and "…/digimag/", and
        // Retrofit rejects base URLs that do not end with "/".
        String backendUrl = System.getProperty("backend.url", "https://epaper.magazine.example/");

        jsonRestAdapter = new Retrofit.Builder()
                .baseUrl(backendUrl + "zsdb/4/")
                .addConverterFactory(jacksonConverterFactory)
                .client(okHttpClient)
                .build();
        jsonService = jsonRestAdapter.create(JsonHeiseService.class);

        SimpleXmlConverterFactory simpleXmlConverterFactory = SimpleXmlConverterFactory.create();

        xmlRestAdapter = new Retrofit.Builder()
                .baseUrl(backendUrl + "digimag/")
                .addConverterFactory(simpleXmlConverterFactory)
                .client(okHttpClient)
                .build();
        xmlService = xmlRestAdapter.create(XmlHeiseService.class);

        // Reads a boolean resource to send "phone" or "tablet"; only getSetup and getKiosk send
        // this value.
        deviceType = context.getResources().getBoolean(R.bool.is_phone) ? "phone" : "tablet";
        deviceId = Preferences.getInstance(context).getUniqueDeviceId(context);
        userAgent = getUserAgent();
    }

    private String getUserAgent(){
        // Combines a fixed app identifier with the OS release and device maker and model, for
        // example "ch/3.5.7-183 (Android 7.0; Maker Model)".
        return "ch/3.5.7-183 (Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL + ")";
    }

    /**
     * Adds a one-shot deadline Event which will cancel this Call after a given period has elapsed.
     */
    private <T> Runnable scheduleDeadline(final Call<T> call, long timeout)
    {
        // Cancelling an executing OkHttp call makes its blocking execute throw an IOException,
        // which the public methods pass on to their callers.
        Runnable deadlineRunnable = () ->
        {
            Timber.d("Reached deadline for call %s - canceling request", call);
            call.cancel();
        };


        // The timeout is in milliseconds; the runnable is returned so the caller can remove it
        // once the call finishes first.
        handler.postDelayed(deadlineRunnable, timeout);
        return deadlineRunnable ;
    }

    /**
     * Null is accepted because callers pass null when they scheduled no deadline.
     */
    private void cancelDeadline(@Nullable Runnable deadlineRunnable)
    {
        if (deadlineRunnable != null)
            handler.removeCallbacks(deadlineRunnable);
    }

    public Response<SetupWrapper> getSetup(boolean fetchImages, String referrer, long timeout) throws IOException
    {
        Call<SetupWrapper> call = jsonService.getSetup("ch",
                fetchImages ? 1 : 0,
                "android",
                deviceType,
                Constants.DEVICE_NAME,
                userAgent,
                referrer);

        // A timeout of zero or less schedules no deadline, leaving only the OkHttp connect, read
        // and write timeouts.
        final Runnable deadline = (timeout > 0) ? scheduleDeadline(call, timeout) : null;

        // If execute throws, cancelDeadline is skipped and the posted runnable later calls cancel
        // on the already finished call.
        final Response<SetupWrapper> result = call.execute();
        cancelDeadline(deadline);
        return result;
    }

    public Response<KioskWrapper> getKiosk(boolean fetchImages, String email, String appStore, String referrer, long timeout) throws IOException
    {
        // Same deadline pattern as getSetup, with the email and app store added to the query.
        Call<KioskWrapper> call = jsonService.getKiosk("ch", fetchImages ? 1 : 0, email, appStore, "android", deviceType, Constants.DEVICE_NAME, userAgent, referrer);

        final Runnable deadline = (timeout > 0) ? scheduleDeadline(call, timeout) : null;

        final Response<KioskWrapper> result = call.execute();
        cancelDeadline(deadline);
        return result;
    }

    public Response<IssueWrapper> getIssues(String productId, String legacyDownloadDirectory, String currentDownloadDirectory, long timeout) throws IOException
    {
        // The argument order differs from this method's own: currentDownloadDirectory is passed
        // last, after the user agent.
        Call<IssueWrapper> call =  jsonService.getIssues("ch", deviceId, productId, legacyDownloadDirectory, "android", Constants.DEVICE_NAME, userAgent, currentDownloadDirectory);

        final Runnable deadline = (timeout > 0) ? scheduleDeadline(call, timeout) : null;

        Response<IssueWrapper> result = call.execute();
        cancelDeadline(deadline);
        return result;
    }

    public Response<VideoInfo> getVideoInfo(String videoId, String streamType, int offset, String platform) throws IOException
    {
        // Sends no client id, device id or user agent, and has no deadline.
        return jsonService.getVideoInfo(videoId, streamType, offset, platform).execute();
    }

    public Response<IssueMeta> getIssueMeta(String productId, String issueId) throws IOException
    {
        // Sends no deadline; it relies only on the OkHttp timeouts, as do all following JSON
        // calls.
        return jsonService.getIssueMeta(productId, issueId, "ch", deviceId, "android", Constants.DEVICE_NAME, userAgent).execute();
    }

    public Response<UselessResult> sendFeedback(String issueId, String productId, String mail, String question) throws IOException
    {
        return jsonService.sendFeedback("ch", productId, issueId, mail, question, userAgent).execute();
    }

    public Response<UselessResult> requestDvdLink(String email, String transactionId) throws IOException
    {
        return jsonService.requestDvdLink(email, transactionId, Constants.DEVICE_NAME, userAgent).execute();
    }

    public Response<BookmarkTokenWrapper> getBookmarkToken(String productId, String email) throws IOException
    {
        return jsonService.getBookmarkToken("ch", deviceId, productId, email, userAgent).execute();
    }
    public Response<BookmarkWrapper> syncBookmarks(String productId, String syncAction, List<Bookmark>bookmarks, String syncToken) throws IOException
    {
        // The bookmarks are serialized here into one JSON string parameter instead of going
        // through the Retrofit converter; a new ObjectMapper is made on each call.
        ObjectMapper objectMapper = new ObjectMapper();
        String bookmarksAsJsonString = objectMapper.writeValueAsString(bookmarks);

        return jsonService.syncBookmarks("ch", productId, syncAction, bookmarksAsJsonString, userAgent, syncToken).execute();

    }

    public Response<BookmarkWrapper> getBookmarks(String productId, String email, String syncToken) throws IOException
    {
        return jsonService.getBookmarks("ch", productId, email, userAgent, syncToken ).execute();
    }


    /**
     * This overload limits the search to the given products, while the next one sends no product
     * filter; both page results with offset and limit.
     */
    public Response<SearchWrapper> search(List<String> productIds, String searchTerms, int offset, int limit) throws IOException
    {
        return jsonService.search("ch", searchTerms, productIds, offset, limit, userAgent).execute();
    }

    public Response<SearchWrapper> search(String searchTerms, int offset, int limit) throws IOException
    {
        return jsonService.search("ch", searchTerms, offset, limit, userAgent).execute();
    }

    public Response<IssueWrapper> verifyGooglePurchase(String email, String transactionId, String productId, String receipt) throws IOException
    {
        return jsonService.verifyGooglePurchase("ch", deviceId, email, transactionId, Constants.DEVICE_NAME, productId, receipt, userAgent).execute();
    }

    public Response<IssueWrapper> verifyAmazonPurchase(String email, String transactionId, String planNumber, String receipt) throws IOException
    {
        return jsonService.verifyAmazonPurchase("ch", deviceId, email, transactionId, Constants.DEVICE_NAME, planNumber, receipt, userAgent).execute();
    }

    public Response<UselessResult> registerPushToken(boolean isDebug, String token) throws IOException
    {
        // The debug flag is sent as 1 or 0.
        return jsonService.registerPushToken("ch", isDebug ? 1 : 0, "android", token, userAgent).execute();
    }

    public Response<UselessResult> removePushToken(String token) throws IOException
    {
        return jsonService.removePushToken("ch", "android", token, userAgent).execute();
    }

    public Response<ContentPage> getContentPage(String relativePagePath) throws IOException
    {
        // The path is handed to the service unchanged.
        return jsonService.getContentPage(relativePagePath).execute();
    }

    public Response<StreamPage> getStreamPage(String pagePath) throws IOException
    {
        return jsonService.getStreamPage(pagePath).execute();
    }

    public Response<BaseStructure> getBaseStructure(String pagePath) throws IOException
    {
        return jsonService.getBaseStructure(pagePath).execute();
    }

    public Response<PromotionWrapper> getPromotion(boolean subscriber, long timeout) throws IOException
    {
        // The XML requests always send "tablet", whatever deviceType holds. Subscriber status
        // becomes "abonnent" or "einzelheft", and the value 2 is sent each time.
        final Call<PromotionWrapper> call = xmlService.getPromotion("ch", "android", "tablet", subscriber ? "abonnent" : "einzelheft", 2);

        final Runnable deadline = (timeout > 0) ? scheduleDeadline(call, timeout) : null;

        final Response<PromotionWrapper> result = call.execute();
        cancelDeadline(deadline);

        return result;
    }

    public Response<NotificationsWrapper> getNotifications(boolean subscriber, long timeout) throws IOException
    {
        // Same parameters and deadline handling as getPromotion, against the notifications
        // endpoint.
        final Call<NotificationsWrapper> call = xmlService.getNotifications("ch", "android", "tablet", subscriber ? "abonnent" : "einzelheft", 2);

        final Runnable deadline = (timeout > 0) ? scheduleDeadline(call, timeout) : null;

        final Response<NotificationsWrapper> result = call.execute();
        cancelDeadline(deadline);
        return result;
    }

    /**
     * Parses an error response body with the JSON adapter's converter, so it expects the body to
     * be JSON even for requests made through the XML adapter.
     */
    public ResponseStatus convertErrorBody(ResponseBody responseBody)
    {
        Converter<ResponseBody, ResponseStatus> converter = jsonRestAdapter.responseBodyConverter(ResponseStatus.class, new Annotation[0]);
        try
        {
            return converter.convert(responseBody);
        }
        catch (IOException e)
        {
            // Any read or parse failure becomes a ResponseStatus built with 400, so callers get an
            // object instead of an exception.
            return new ResponseStatus(400);
        }
    }

    private void addLoggingInterceptor(OkHttpClient.Builder builder)
    {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> Timber.tag("OkHttp").d(message));
        // BASIC logs only request lines and response codes, sizes and times, not headers or
        // bodies, under the Timber tag "OkHttp".
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        builder.addInterceptor(logging);
    }
}
