package profile.analyze.privateaccount.inanalyze.connections;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one Retrofit instance that every InstagramApiManager uses. The base URL is read from
 * the system property api.base.url (default: the real service), and the instance is rebuilt when
 * that property changes. Callbacks run on the main thread, as Retrofit does on a device.
 */
public class RetrofitClient {
    private static final String DEFAULT_BASE_URL = "https://instagram-scraper-20252.p.rapidapi.com/";

    private static Retrofit retrofit;
    private static String baseUrl;

    public static synchronized Retrofit getClient() {
        String url = System.getProperty("api.base.url", DEFAULT_BASE_URL);
        if (retrofit == null || !url.equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            baseUrl = url;
        }
        return retrofit;
    }
}
