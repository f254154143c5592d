/*
 * Retrofit interface that turns each server endpoint into a Call, which the caller executes or
 * enqueues. Most requests are POST with a Gson JsonObject body. Some are GET without a body, and
 * two send multipart data. Placeholders such as {method} and {action} are filled from a String
 * argument, so one method covers a family of paths.
 */
package app.network;

import app.authorize.AccessKey;
import com.foodsoul.data.dto.chat.MessageStatusBody;
import com.foodsoul.data.ws.response.AboutResponse;
import com.foodsoul.data.ws.response.AddressesResponse;
import com.foodsoul.data.ws.response.AuthResponse;
import com.foodsoul.data.ws.response.BaseResponse;
import com.foodsoul.data.ws.response.BranchDataResponse;
import com.foodsoul.data.ws.response.CancelOrderResponse;
import com.foodsoul.data.ws.response.ClientBonusesResponse;
import com.foodsoul.data.ws.response.ClientResponse;
import com.foodsoul.data.ws.response.DocumentsResponse;
import com.foodsoul.data.ws.response.FavoriteResponse;
import com.foodsoul.data.ws.response.FeedBackResponse;
import com.foodsoul.data.ws.response.GeocodingProtocolResponse;
import com.foodsoul.data.ws.response.GetChatResponse;
import com.foodsoul.data.ws.response.GetPromoOfferResponse;
import com.foodsoul.data.ws.response.LocationsResponse;
import com.foodsoul.data.ws.response.MessageStatusesResponse;
import com.foodsoul.data.ws.response.NewCandidateResponse;
import com.foodsoul.data.ws.response.NotificationResponse;
import com.foodsoul.data.ws.response.OffersIdsResponse;
import com.foodsoul.data.ws.response.OrderFeedBackResponse;
import com.foodsoul.data.ws.response.OrderHistoryResponse;
import com.foodsoul.data.ws.response.SendAddressResponse;
import com.foodsoul.data.ws.response.SendOrderResponse;
import com.foodsoul.data.ws.response.SendStaticResponse;
import com.foodsoul.data.ws.response.SendWebOrderResponse;
import com.foodsoul.data.ws.response.SettingsResponse;
import com.foodsoul.data.ws.response.SuccessResponse;
import com.foodsoul.data.ws.response.TimeResponse;
import com.foodsoul.data.ws.response.TranslateResponse;
import com.foodsoul.data.ws.response.UpdateFavoriteResponse;
import com.foodsoul.data.ws.response.VacanciesResponse;
import com.foodsoul.data.ws.response.VersionAppResponse;
import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * Методы API магазина. Пути относительны базового адреса (ApiFactory.getBaseUrl).
 * Ответ всегда приходит с кодом 200; ошибка передается в теле ответа.
 */
public interface ApiService {

    /**
     * The method argument becomes the path segment after auth/, so different sign-in methods share
     * this declaration.
     */
    @POST("auth/{method}")
    Call<AuthResponse> signIn(@Path("method") String method, @Body JsonObject body);

    /**
     * The body is parsed as a BaseResponse wrapping an AccessKey.
     */
    @GET("auth/access")
    Call<BaseResponse<AccessKey>> getAccessKey();

    /**
     * Same path as the method below. The overload with a body sends POST, and the one without
     * sends GET.
     */
    @POST("client")
    Call<ClientResponse> getClient(@Body JsonObject body);

    @GET("client")
    Call<ClientResponse> getClient();

    /**
     * The action argument becomes the last segment of client/profile/.
     */
    @POST("client/profile/{action}")
    Call<ClientResponse> updateProfile(@Path("action") String action, @Body JsonObject body);

    @POST("client/bonuses")
    Call<ClientBonusesResponse> getClientBonuses(@Body JsonObject body);

    @POST("client/addresses")
    Call<AddressesResponse> getAddresses(@Body JsonObject body);

    @POST("client/addresses/delete")
    Call<SendAddressResponse> sendAddress(@Body JsonObject body);

    @POST("client/location")
    Call<SendStaticResponse> sendLocation(@Body JsonObject body);

    @POST("push/token")
    Call<SendStaticResponse> sendPushToken(@Body JsonObject body);

    @POST("settings")
    Call<SettingsResponse> getSettings(@Body JsonObject body);

    @POST("time")
    Call<TimeResponse> getTime(@Body JsonObject body);

    @POST("translations")
    Call<TranslateResponse> getTranslations(@Body JsonObject body);

    @POST("locations")
    Call<LocationsResponse> getLocations(@Body JsonObject body);

    @GET("geocoding")
    Call<GeocodingProtocolResponse> getGeocodingProtocols();

    @GET("documents")
    Call<DocumentsResponse> getDocuments();

    @POST("version")
    Call<VersionAppResponse> getVersionApp(@Body JsonObject body);

    @POST("branch")
    Call<BranchDataResponse> getBranchData(@Body JsonObject body);

    @POST("about")
    Call<AboutResponse> getAbout(@Body JsonObject body);

    /**
     * favorites is read with GET and changed with POST to the same path.
     */
    @GET("favorites")
    Call<FavoriteResponse> getFavorites();

    @POST("favorites")
    Call<UpdateFavoriteResponse> updateFavorite(@Body JsonObject body);

    @POST("offers/promo")
    Call<GetPromoOfferResponse> getPromoOffer(@Body JsonObject body);

    /**
     * The action argument picks the endpoint under offers/.
     */
    @POST("offers/{action}")
    Call<OffersIdsResponse> sendOffersIds(@Path("action") String action, @Body JsonObject body);

    @POST("order")
    Call<SendOrderResponse> sendOrder(@Body JsonObject body);

    /**
     * This overload posts to order/web. The one below adds an action segment, and both parse the
     * same response type.
     */
    @POST("order/web")
    Call<SendWebOrderResponse> sendWebOrder(@Body JsonObject body);

    @POST("order/web/{action}")
    Call<SendWebOrderResponse> sendWebOrder(@Path("action") String action, @Body JsonObject body);

    @POST("order/history")
    Call<OrderHistoryResponse> getOrderHistory(@Body JsonObject body);

    @POST("order/cancel")
    Call<CancelOrderResponse> cancelOrder(@Body JsonObject body);

    @GET("order/feedbacks")
    Call<OrderFeedBackResponse> getOrderFeedBacks();

    @POST("feedbacks")
    Call<FeedBackResponse> getFeedBacks(@Body JsonObject body);

    @POST("feedbacks/send")
    Call<SuccessResponse> sendFeedback(@Body JsonObject body);

    @POST("notifications")
    Call<NotificationResponse> getNotifications(@Body JsonObject body);

    @POST("vacancies")
    Call<VacanciesResponse> getVacancies(@Body JsonObject body);

    /**
     * Multipart request: the candidate data goes in a part named "candidate", and the avatar part
     * carries its own name and headers.
     */
    @Multipart
    @POST("vacancies/candidate")
    Call<NewCandidateResponse> sendCandidate(@Part("candidate") RequestBody candidate, @Part MultipartBody.Part avatar);

    @POST("chat")
    Call<GetChatResponse> getChat(@Body JsonObject body);

    @POST("chat/send")
    Call<SuccessResponse> sendJson(@Body JsonObject body);

    /**
     * Takes a typed body instead of a JsonObject, so the converter serializes MessageStatusBody.
     */
    @POST("chat/statuses")
    Call<MessageStatusesResponse> getMessageStatuses(@Body MessageStatusBody body);

    /**
     * Multipart request: the image name goes in a part named "name", and the image part carries
     * its own headers.
     */
    @Multipart
    @POST("chat/image")
    Call<SuccessResponse> uploadImage(@Part("name") RequestBody name, @Part MultipartBody.Part image);
}
