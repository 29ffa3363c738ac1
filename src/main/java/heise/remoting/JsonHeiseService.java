/*
 * Retrofit interface describing the backend's JSON endpoints; each method yields an unexecuted
 * Call whose request Retrofit builds from the annotations and whose reply it converts into the
 * declared model type. GET methods pass their arguments as query parameters and the FormUrlEncoded
 * POST methods pass them as form fields. Fifteen of the nineteen methods also send a
 * caller-supplied User-Agent header, and UselessResult types the replies that carry only a status.
 */
package heise.remoting;

import heise.model.json.*;
import heise.model.json.wrapper.*;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.*;

public interface JsonHeiseService
{
    String AGENT = "User-Agent";

    @GET("setup")
    Call<SetupWrapper> getSetup(@Query("app") String a, @Query("images") int i, @Query("platform") String p, @Query("type") String t, @Query("device") String d, @Header(AGENT) String u, @Query("referrer") String r);

    @GET("kiosk")
    Call<KioskWrapper> getKiosk(@Query("app") String a, @Query("images") int i, @Query("email") String e, @Query("store") String s, @Query("platform") String p, @Query("type") String t, @Query("device") String d, @Header(AGENT) String u, @Query("referrer") String r);

    @GET("issues")
    Call<IssueWrapper> getIssues(@Query("app") String a, @Query("id") String i, @Query("product") String p, @Query("legacy") String l, @Query("platform") String pl, @Query("device") String d, @Header(AGENT) String u, @Query("current") String c);

    @GET("video")
    Call<VideoInfo> getVideoInfo(@Query("video") String v, @Query("stream") String s, @Query("offset") int o, @Query("platform") String p);

    @GET("issue")
    Call<IssueMeta> getIssueMeta(@Query("product") String p, @Query("issue") String i, @Query("app") String a, @Query("id") String id, @Query("platform") String pl, @Query("device") String d, @Header(AGENT) String u);

    @FormUrlEncoded
    @POST("feedback")
    Call<UselessResult> sendFeedback(@Field("app") String a, @Field("product") String p, @Field("issue") String i, @Field("mail") String m, @Field("question") String q, @Header(AGENT) String u);

    @FormUrlEncoded
    @POST("dvd")
    Call<UselessResult> requestDvdLink(@Field("email") String e, @Field("transaction") String t, @Field("device") String d, @Header(AGENT) String u);

    @GET("bookmarks/token")
    Call<BookmarkTokenWrapper> getBookmarkToken(@Query("app") String a, @Query("id") String i, @Query("product") String p, @Query("email") String e, @Header(AGENT) String u);

    @FormUrlEncoded
    @POST("bookmarks/sync")
    Call<BookmarkWrapper> syncBookmarks(@Field("app") String a, @Field("product") String p, @Field("action") String ac, @Field("bookmarks") String b, @Header(AGENT) String u, @Field("token") String t);

    @GET("bookmarks")
    Call<BookmarkWrapper> getBookmarks(@Query("app") String a, @Query("product") String p, @Query("email") String e, @Header(AGENT) String u, @Query("token") String t);

    @GET("search")
    Call<SearchWrapper> search(@Query("app") String a, @Query("query") String q, @Query("product") List<String> p, @Query("offset") int o, @Query("limit") int l, @Header(AGENT) String u);

    @GET("search")
    Call<SearchWrapper> search(@Query("app") String a, @Query("query") String q, @Query("offset") int o, @Query("limit") int l, @Header(AGENT) String u);

    @FormUrlEncoded
    @POST("purchase/google")
    Call<IssueWrapper> verifyGooglePurchase(@Field("app") String a, @Field("id") String i, @Field("email") String e, @Field("transaction") String t, @Field("device") String d, @Field("product") String p, @Field("receipt") String r, @Header(AGENT) String u);

    @FormUrlEncoded
    @POST("purchase/amazon")
    Call<IssueWrapper> verifyAmazonPurchase(@Field("app") String a, @Field("id") String i, @Field("email") String e, @Field("transaction") String t, @Field("device") String d, @Field("plan") String p, @Field("receipt") String r, @Header(AGENT) String u);

    @FormUrlEncoded
    @POST("push/register")
    Call<UselessResult> registerPushToken(@Field("app") String a, @Field("debug") int d, @Field("platform") String p, @Field("token") String t, @Header(AGENT) String u);

    @FormUrlEncoded
    @POST("push/remove")
    Call<UselessResult> removePushToken(@Field("app") String a, @Field("platform") String p, @Field("token") String t, @Header(AGENT) String u);

    @GET
    Call<ContentPage> getContentPage(@Url String path);

    @GET
    Call<StreamPage> getStreamPage(@Url String path);

    @GET
    Call<BaseStructure> getBaseStructure(@Url String path);
}
