/*
 * Declares the remote endpoints as Retrofit GET methods, each returning a Call that
 * InstagramApiManager enqueues. Every method carries the key and host as headers and names its
 * target through a query parameter, and the relative paths resolve against the client's base URL.
 */
package profile.analyze.privateaccount.inanalyze.connections;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface InstagramApiService {
    /**
     * Both feed methods hit the same path; the paginated one only adds pagination_token.
     */
    @GET("v1.2/posts")
    Call<FeedResponse> getFeed(
            @Header("x-rapidapi-key") String key,
            @Header("x-rapidapi-host") String host,
            @Query("username_or_id_or_url") String userId);

    @GET("v1.2/posts")
    Call<FeedResponse> getFeedWithPagination(
            @Header("x-rapidapi-key") String key,
            @Header("x-rapidapi-host") String host,
            @Query("username_or_id_or_url") String userId,
            @Query("pagination_token") String paginationToken
    );

    @GET("v1/followers")
    Call<FollowersResponse> getFollowers(
            @Header("x-rapidapi-key") String key,
            @Header("x-rapidapi-host") String host,
            @Query("username_or_id_or_url") String userId
    );

    @GET("v1/following")
    Call<FollowersResponse> getFollowings(
            @Header("x-rapidapi-key") String key,
            @Header("x-rapidapi-host") String host,
            @Query("username_or_id_or_url") String userId
    );

    /**
     * Identified by highlight_id rather than the username_or_id_or_url parameter the other
     * endpoints use.
     */
    @GET("v1/highlight_info")
    Call<HighlightDetailsResponse> getHighlightsDetails(
            @Header("x-rapidapi-key") String key,
            @Header("x-rapidapi-host") String host,
            @Query("highlight_id") String highlightId

    );

    @GET("v1/highlights")
    Call<HighlightListResponse> getHighlightsList(
            @Header("x-rapidapi-key") String key,
            @Header("x-rapidapi-host") String host,
            @Query("username_or_id_or_url") String userId
    );

    /**
     * Here and in getInstagramStories the query parameters come first and the headers last, unlike
     * the rest; callers pass arguments positionally, so swapping them would send the key as the
     * username. The boolean is written into the query as true or false.
     */
    @GET("v1/info")
    Call<InstagramResponse> getUserInfo(
            @Query("username_or_id_or_url") String userId,
            @Query("include_about") boolean include,
            @Header("x-rapidapi-key") String key,
            @Header("x-rapidapi-host") String host
    );

    @GET("v1/stories")
    Call<InstagramResponseStories> getInstagramStories(
            @Query("username_or_id_or_url") String username,
            @Header("x-rapidapi-key") String key,
            @Header("x-rapidapi-host") String host
    );
}
