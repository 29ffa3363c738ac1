/*
 * Retrofit interface for two endpoints whose replies map onto the Simple XML wrapper classes; both
 * send the same five query parameters and no User-Agent header.
 */
package heise.remoting;

import heise.model.xml.wrapper.*;

import retrofit2.Call;
import retrofit2.http.*;

public interface XmlHeiseService
{
    @GET("promotion")
    Call<PromotionWrapper> getPromotion(@Query("app") String a, @Query("platform") String p, @Query("type") String t, @Query("group") String g, @Query("version") int v);

    @GET("notifications")
    Call<NotificationsWrapper> getNotifications(@Query("app") String a, @Query("platform") String p, @Query("type") String t, @Query("group") String g, @Query("version") int v);
}
