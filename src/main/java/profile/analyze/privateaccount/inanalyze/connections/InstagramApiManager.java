/*
 * Wraps each remote profile endpoint in an asynchronous call and reports the outcome through a
 * small callback interface per endpoint. Every fetch method builds a Retrofit call from the one
 * service proxy, passes the fixed key and host headers, and enqueues it so the caller is not
 * blocked. Retrofit then invokes one of onResponse or onFailure, and each of those calls one of
 * the callback's onSuccess or onError. A 2xx reply with a body becomes onSuccess; any other reply
 * becomes an error string, and transport failures become localized messages through handleFailure.
 * The Context passed in is used only to look up those strings.
 */
package profile.analyze.privateaccount.inanalyze.connections;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import profile.analyze.privateaccount.inanalyze.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InstagramApiManager {
    /**
     * Retrofit-generated implementation of InstagramApiService, created once in the constructor
     * and reused by every fetch method.
     */
    private final InstagramApiService apiService;

    /**
     * Sent as the x-rapidapi-key header on every request; fetch methods pass it positionally, so
     * argument order must match each service method's parameter order.
     */
    private static final String API_KEY = "YOUR_RAPIDAPI_KEY";
    /**
     * Sent as the x-rapidapi-host header alongside the key on every request.
     */
    private static final String API_HOST = "instagram-scraper-20252.p.rapidapi.com";

    public InstagramApiManager() {
        // The relative paths in InstagramApiService resolve against the base URL configured in the
        // Retrofit instance this proxy is built from.
        this.apiService = RetrofitClient.getClient().create(InstagramApiService.class);
    }


    // Bu metot Retrofit'in enqueue metodundan gelen Throwable'ı işler.
    private String handleFailure(Context context, Throwable t) {
        // The order of checks matters: SocketTimeoutException and UnknownHostException are both
        // IOException subclasses, so testing IOException first would hide the timeout and
        // no-connection messages. For example, a DNS lookup failure matches the second branch,
        // while a reset connection falls through to the third.
        if (t instanceof SocketTimeoutException) {
            return context.getString(R.string.zaman_asimi);
        } else if (t instanceof UnknownHostException) {
            return context.getString(R.string.no_connections);
        } else if (t instanceof IOException) {
            return context.getString(R.string.ag_hatasi);
        } else {
            // Anything that is not an IOException, such as an unchecked exception raised while
            // running the call, gets the generic message with its text appended; a null message is
            // appended as the text null.
            return context.getString(R.string.bilinmeyen_hata) + t.getMessage();
        }
    }

    /**
     * Asks for the profile with include_about set to true, so the About block of
     * InstagramResponse.Data can be filled.
     */
    public void fetchUserInfo(Context context, String username, InfoApiCallBack callback){
        // getUserInfo takes the username and flag first and the key and host last, unlike most
        // service methods, so the arguments are ordered differently here.
        Call<InstagramResponse> call = apiService.getUserInfo(username,true,API_KEY,API_HOST);
        call.enqueue(new Callback<InstagramResponse>() {

            @Override
            public void onResponse(@NonNull Call<InstagramResponse> call, @NonNull Response<InstagramResponse> response) {
                // isSuccessful covers HTTP 200 to 299; a success with no body, such as a 204,
                // still goes to onError because there is nothing to hand over.
                if (response.isSuccessful() && response.body() != null){
                    callback.onSuccess(response.body());
                }else{
                    // Unlike the other fetch methods, a non-2xx reply or empty body here reports
                    // this fixed string instead of the basarisiz_yanit resource, so this
                    // callback's onError gets either this constant or a localized text from
                    // handleFailure.
                    callback.onError("1");
                }
            }

            @Override
            public void onFailure(@NonNull Call<InstagramResponse> call, @NonNull Throwable t) {
                // Runs when no HTTP reply was obtained or the reply could not be converted; the
                // context must still be usable for string lookup at this point, which may be well
                // after the call was made.
                callback.onError(handleFailure(context,t));
            }
        });

    }

    /**
     * Followers and followings both decode into FollowersResponse, so their callbacks receive the
     * same shape.
     */
    public void fetchFollowers(Context context,String username,FollowersApiCallBack callback){
        Call<FollowersResponse> call = apiService.getFollowers(API_KEY,API_HOST,username);
        call.enqueue(new Callback<FollowersResponse>() {
            @Override
            public void onResponse(@NonNull Call<FollowersResponse> call, @NonNull Response<FollowersResponse> response) {
                if(response.isSuccessful() && response.body() != null){
                    callback.onSuccess(response.body());
                }else{
                    callback.onError(context.getString(R.string.basarisiz_yanit));
                }
            }

            @Override
            public void onFailure(@NonNull Call<FollowersResponse> call, @NonNull Throwable t) {
                callback.onError(handleFailure(context,t));
            }
        });
    }

    /**
     * Same flow as fetchFollowers against the following endpoint; only the service method and
     * callback type differ.
     */
    public void fetchFollowings(Context context,String username,FollowingsApiCallBack callback){
        Call<FollowersResponse> call = apiService.getFollowings(API_KEY,API_HOST,username);
        call.enqueue(new Callback<FollowersResponse>() {
            @Override
            public void onResponse(@NonNull Call<FollowersResponse> call, @NonNull Response<FollowersResponse> response) {
                if(response.isSuccessful() && response.body() != null){
                    callback.onSuccess(response.body());
                }else{
                    callback.onError(context.getString(R.string.basarisiz_yanit));
                }
            }

            @Override
            public void onFailure(@NonNull Call<FollowersResponse> call, @NonNull Throwable t) {
                callback.onError(handleFailure(context,t));
            }
        });
    }

    public void fetchHighlightsList(Context context,String username,HighlightListApiCallback callback){
        Call<HighlightListResponse> call = apiService.getHighlightsList(API_KEY,API_HOST,username);
        call.enqueue(new Callback<HighlightListResponse>() {
            @Override
            public void onResponse(@NonNull Call<HighlightListResponse> call, @NonNull Response<HighlightListResponse> response) {
                if(response.isSuccessful() && response.body() != null){
                    callback.onSuccess(response.body());
                }else{
                    callback.onError(context.getString(R.string.basarisiz_yanit));
                }
            }

            @Override
            public void onFailure(@NonNull Call<HighlightListResponse> call, @NonNull Throwable t) {
                callback.onError(handleFailure(context,t));
            }
        });
    }

    /**
     * Takes a highlight id rather than a username; it is sent as the highlight_id query parameter.
     */
    public void fetchHighlightsDetails(Context context, String id,HighlightDetailsApiCallback callback){
        Call<HighlightDetailsResponse> call = apiService.getHighlightsDetails(API_KEY,API_HOST,id);
        call.enqueue(new Callback<HighlightDetailsResponse>() {
            @Override
            public void onResponse(@NonNull Call<HighlightDetailsResponse> call, @NonNull Response<HighlightDetailsResponse> response) {
                if(response.isSuccessful() && response.body() != null){
                    callback.onSuccess(response.body());
                }else{
                    callback.onError(context.getString(R.string.basarisiz_yanit));
                }
            }

            @Override
            public void onFailure(@NonNull Call<HighlightDetailsResponse> call, @NonNull Throwable t) {
                callback.onError(handleFailure(context,t));
            }
        });
    }

    /**
     * Fetches the first page of posts; no pagination token is sent.
     */
    public void fetchFeed(Context context, String username, FeedApiCallBack callback) {
        Call<FeedResponse> call = apiService.getFeed(API_KEY, API_HOST,username);
        call.enqueue(new Callback<FeedResponse>() {
            @Override
            public void onResponse(@NonNull Call<FeedResponse> call, @NonNull Response<FeedResponse> response) {
                if(response.isSuccessful() && response.body() != null){
                    callback.onSuccess(response.body());
                }else{
                    callback.onError(context.getString(R.string.basarisiz_yanit));
                }
            }

            @Override
            public void onFailure(@NonNull Call<FeedResponse> call, @NonNull Throwable t) {
                callback.onError(handleFailure(context,t));

            }
        });
    }

    public void fetchFeedWithPagination(Context context, String username, String pagination,FeedPaginationApiCallBack callBack) {
        Call<FeedResponse> call = apiService.getFeedWithPagination(API_KEY, API_HOST,username ,pagination);
        call.enqueue(new Callback<FeedResponse>() {
            @Override
            public void onResponse(@NonNull Call<FeedResponse> call, @NonNull Response<FeedResponse> response) {
                if(response.isSuccessful() && response.body() != null){
                    callBack.onSuccess(response.body());
                }else{
                    callBack.onError(context.getString(R.string.basarisiz_yanit));
                }
            }

            @Override
            public void onFailure(@NonNull Call<FeedResponse> call, @NonNull Throwable t) {
                callBack.onError(handleFailure(context,t));

            }
        });
    }

    public void fetchUserStories(Context context, String username, StoriesApiCallBack callback) {
        // The stories service method takes the username first and the key and host last, so the
        // argument order differs from most calls here.
        Call<InstagramResponseStories> call = apiService.getInstagramStories(username, API_KEY, API_HOST);
        call.enqueue(new Callback<InstagramResponseStories>() {
            @Override
            public void onResponse(@NonNull Call<InstagramResponseStories> call, @NonNull Response<InstagramResponseStories> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(context.getString(R.string.basarisiz_yanit));
                }
            }

            @Override
            public void onFailure(@NonNull Call<InstagramResponseStories> call, @NonNull Throwable t) {
                callback.onError(handleFailure(context,t));
            }
        });
    }

    /**
     * For each fetch, exactly one of the two methods of its callback is called: onSuccess with the
     * decoded body, or onError with a message.
     */
    public interface FeedApiCallBack {
        void onSuccess(FeedResponse feedResponse);
        void onError(String error);
    }

    /**
     * Has the same signature as FeedApiCallBack, so an object implementing both cannot tell
     * whether a result came from the first page or a later one.
     */
    public interface FeedPaginationApiCallBack {
        void onSuccess(FeedResponse feedResponse);
        void onError(String error);
    }

    public interface StoriesApiCallBack {
        void onSuccess(InstagramResponseStories storyResponse);
        void onError(String error);
    }

    public interface FollowersApiCallBack {
        void onSuccess(FollowersResponse followersResponse);
        void onError(String error);
    }

    /**
     * Has the same signature as FollowersApiCallBack, so one object implementing both cannot tell
     * followers from followings by the callback alone.
     */
    public interface FollowingsApiCallBack{
        void onSuccess(FollowersResponse followersResponse);
        void onError(String error);
    }

    public interface HighlightListApiCallback{
        void onSuccess(HighlightListResponse highlightListResponse);
        void onError(String error);
    }

    public interface HighlightDetailsApiCallback{
        void onSuccess(HighlightDetailsResponse highlightDetailsResponse);
        void onError(String error);
    }

    /**
     * onError may receive either the fixed string from fetchUserInfo or a message built by
     * handleFailure.
     */
    public interface InfoApiCallBack{
        void onSuccess(InstagramResponse instagramResponse);
        void onError(String error);
    }
}
