/*
 * Declares the server's REST endpoints as a Retrofit interface: each method's annotations give the
 * HTTP verb, path and parameters, and Retrofit builds and sends the request. Most methods return
 * an rx Observable that emits the parsed response. The void methods deliver results to their
 * last-argument callback, and getPeopleToMention returns the raw Response. GET methods send their
 * arguments as query parameters, while @FormUrlEncoded POST methods send them as form fields in
 * the body.
 */
package flipboard.service;

import flipboard.model.CommentaryResult;
import flipboard.model.FLObject;
import flipboard.model.FlapObjectResult;
import flipboard.model.LengthenURLResponse;
import flipboard.model.MagazineListResult;
import flipboard.model.SectionListItem;
import flipboard.model.UserInfo;
import flipboard.model.flapresponse.BlockedUsersResponse;
import flipboard.model.flapresponse.CheckUsernameResponse;
import flipboard.model.flapresponse.ContributorsResponse;
import flipboard.model.flapresponse.FlipboardBaseResponse;
import flipboard.model.flapresponse.FlipusResponse;
import flipboard.model.flapresponse.FriendsResponse;
import flipboard.model.flapresponse.LayerTokenResponse;
import flipboard.model.flapresponse.RecommendedMagazinesResponse;
import flipboard.model.flapresponse.ServerTopicPickerResponse;
import flipboard.model.flapresponse.ShortenSectionResponse;
import flipboard.model.flapresponse.ShortenURLResponse;
import flipboard.model.flapresponse.UnreadNotificationsResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface FlapNetwork {

    /**
     * states=user is fixed in the path string; revision is added as the revisions query value.
     */
    @GET("/v1/flipboard/userInfo/{uid}?states=user")
    rx.Observable<UserInfo> userInfo(@Query("revisions") int revision);

    @GET("/v1/flipboard/authorizeToken/{uid}")
    rx.Observable<FlapObjectResult> authorizeToken(@Query("token") String token);

    @GET("/v1/flipboard/checkUsername/{uid}")
    rx.Observable<CheckUsernameResponse> checkUsernameAvailability(@Query("username") String username);

    /**
     * A List query repeats its key once per element, such as userids=a&userids=b.
     */
    @GET("/v1/flipboard/publicUserInfo/{uid}")
    rx.Observable<SectionListItem> publicUserInfo(@Query("userids") List<String> ids);

    /**
     * serverTime is sent as ts, and undo as a true or false query value; negativePreferences takes
     * the same arguments.
     */
    @GET("/v1/flipboard/positivePreferences/{uid}")
    rx.Observable<FlapObjectResult> positivePreferences(@Query("type") String type,
                                                        @Query("entity") String value,
                                                        @Query("section") String valueCategory,
                                                        @Query("ts") long serverTime,
                                                        @Query("undo") boolean undo);

    @GET("/v1/flipboard/negativePreferences/{uid}")
    rx.Observable<FlapObjectResult> negativePreferences(@Query("type") String type,
                                                        @Query("entity") String value,
                                                        @Query("section") String valueCategory,
                                                        @Query("ts") long serverTime,
                                                        @Query("undo") boolean undo);

    @FormUrlEncoded
    @POST("/v1/flipboard/updateAccountProfile/{uid}")
    rx.Observable<UserInfo> updateUserProfilePrivacy(@Field("privateProfile") boolean isPrivate);

    @FormUrlEncoded
    @POST("/v1/flipboard/updateEmail/{uid}")
    rx.Observable<FlapObjectResult<String>> updateEmail(@Field("email") String email);

    @FormUrlEncoded
    @POST("/v1/flipboard/authenticateWithLayer/{uid}")
    rx.Observable<LayerTokenResponse> authenticateWithLayer(@Field("nonce") String nonce);

    /**
     * Each FLObject in the varargs becomes its own link field; with none, no link field is sent.
     */
    @FormUrlEncoded
    @POST("/v1/social/reply/{uid}")
    rx.Observable<FlapObjectResult<FLObject>> comment(@Field("oid") String id, @Field("text") String text, @Field("link") FLObject... value);

    @FormUrlEncoded
    @POST("/v1/social/replyRemove/{uid}")
    rx.Observable<FlapObjectResult<FLObject>> removeComment(@Field("oid") String id, @Field("target") String commentId);

    @GET("/v1/social/commentary/{uid}")
    rx.Observable<CommentaryResult> commentary(@Query("oid") List<String> ids);

    /**
     * type fills a path segment and so picks which social endpoint is called; pageKey goes in the
     * query.
     */
    @GET("/v1/social/{type}/{uid}")
    rx.Observable<CommentaryResult> fullCommentary(@Path("type") String type, @Query("pageKey") String pageKey, @Query("oid") List<String> ids);

    @GET("/v1/social/getFriends/{uid}")
    rx.Observable<FriendsResponse> getFriends(@Query("service") String service);

    @GET("/v1/social/block/{uid}")
    rx.Observable<FlapObjectResult> block(@Query("serviceUserid") List<String> serviceUserIds, @Query("service") String service);

    @GET("/v1/social/unblock/{uid}")
    rx.Observable<FlapObjectResult> unblock(@Query("serviceUserid") List<String> serviceUserIds, @Query("service") String service);

    @GET("/v1/social/blocks/{uid}")
    rx.Observable<BlockedUsersResponse> blocks(@Query("service") String service);

    /**
     * Without an Observable or Callback, this call runs synchronously and blocks the calling
     * thread until the raw Response arrives, which the caller must parse.
     */
    @GET("/v1/social/sectionSearch/{uid}?categories=mention")
    Response getPeopleToMention(@Query("q") String query);

    /**
     * Same endpoint as follow, but it takes a single serviceUserid and returns an Observable.
     */
    @GET("/v1/social/follow/{uid}")
    rx.Observable<FlapObjectResult> followFlipboard(@Query("serviceUserid") String ids, @Query("service") String service);

    /**
     * Retrofit treats the last argument of a void method as its async callback, so
     * SocialFollowTask must implement Callback. The second argument is sent as service and the
     * third as username, whatever the parameter names say.
     */
    @GET("/v1/social/follow/{uid}")
    void follow(@Query("serviceUserid") List<String> serviceUserIds, @Query("service") String thisUserAuthToken, @Query("username") String targetServiceUserId, SocialFollowTask callback);

    /**
     * Mirrors follow with a plain Callback, and its arguments map to the same query keys.
     */
    @GET("/v1/social/unfollow/{uid}")
    void unfollow(@Query("serviceUserid") List<String> serviceUserIds, @Query("service") String thisUserAuthToken, @Query("username") String targetServiceUserId, Callback<FlapObjectResult> callback);

    /**
     * Flags a comment for review.
     */
    @GET("/v1/social/flagItem/{uid}")
    rx.Observable<FlipboardBaseResponse> flagComment(@Query("oid") String oid, @Query("section") String section, @Query("url") String url, @Query("type") String type, @Query("commentid") String comment);

    /**
     * count is sent with every topic remote id repeated under remoteIds.
     */
    @GET("/v1/social/multiRecommendedMagazines/{uid}")
    rx.Observable<RecommendedMagazinesResponse> getRecommendedMagazinesForTopics(@Query("count") int count, @Query("remoteIds") List<String> topicRemoteIds);

    /**
     * Results arrive on the callback. The id goes out as contributorid here and as ownerid in
     * getUserMagazines.
     */
    @GET("/v1/curator/contributorMagazines/{uid}")
    void getContributorMagazines(@Query("contributorid") String contributorId, Callback<MagazineListResult> callback);

    @GET("/v1/curator/magazines/{uid}")
    void getUserMagazines(@Query("ownerid") String contributorId, Callback<MagazineListResult> callback);

    @GET("/v1/curator/magazineContributors/{uid}")
    rx.Observable<ContributorsResponse> magazineContributors(@Query("sectionid") String sectionId);

    /**
     * Not form-encoded: the image file is the raw request body, and the width, height and reserved
     * value travel in the query.
     */
    @POST("/v1/social/imageURL/{uid}")
    rx.Observable<FlapObjectResult<String>> uploadImage(@Query("width") int width, @Query("height") int height, @Query("reserved") String reserved, @Body TypedFile image);

    @GET("/v1/content/flipus/{uid}")
    rx.Observable<FlipusResponse> flipus(@Query("url") String url);

    @FormUrlEncoded
    @POST("/v1/social/shortenURL/{uid}")
    rx.Observable<ShortenURLResponse> shortenURL(@Field("url") String url);

    @FormUrlEncoded
    @POST("/v1/social/shortenSection/{uid}")
    rx.Observable<ShortenSectionResponse> shortenSection(@Field("sectionid") String sectionid, @Field("title") String title, @Field("imageUrl") String imageUrl, @Field("createAction") String action);

    @FormUrlEncoded
    @POST("/v1/social/lengthenURL/{uid}")
    rx.Observable<LengthenURLResponse> lengthenURL(@Field("url") String url);

    @FormUrlEncoded
    @POST("/v1/social/unreadCount/{uid}")
    rx.Observable<UnreadNotificationsResponse> getUnreadCount(@Field("service") String service);

    /**
     * Each target is repeated as a target field and each FLObject as a link field, next to the
     * single message, service, url and sectionid fields.
     */
    @FormUrlEncoded
    @POST("/v1/social/compose/{uid}")
    rx.Observable<FlapObjectResult<String>> compose(@Field("message") String message, @Field("service") String service, @Field("url") String url, @Field("sectionid") String sectionId, @Field("target") List<String> targets, @Field("link") FLObject... link);

    /**
     * picker and limit go out as query values.
     */
    @GET("/v1/social/recommendedTopics/{uid}")
    rx.Observable<ServerTopicPickerResponse> getRecommendedTopics(@Query("picker") boolean picker, @Query("limit") int limit);
}
