/*
 * Lazily builds one Retrofit instance for the server_url address, posts its callbacks to the main
 * looper, and declares the endpoints as Retrofit interfaces. Callers take the singleton, create an
 * interface from getRetrofit() and enqueue calls. No converter is added, so every endpoint returns
 * a raw ResponseBody.
 */
package geeta.apps.girlympictures.api;

import android.os.Handler;
import android.os.Looper;

import geeta.apps.girlympictures.AppController;
import geeta.apps.girlympictures.R;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Singleton holding the Retrofit client for the server named by the server_url setting.
 */
public class ApiClient {

    private static volatile ApiClient instance;
    private Retrofit retrofit;

    public static ApiClient getInstance() {
        if (null == instance) {
            synchronized (ApiClient.class) {
                // Checks again under the lock, so two threads that both saw null still create only
                // one instance.
                if (null != instance) return instance;
                instance = new ApiClient();
            }
        }
        return instance;
    }

    /**
     * Callbacks run on the main thread, where the callers touch their views.
     */
    public Retrofit getRetrofit() {
        // Built on first use; AppController must exist by then because it supplies the base URL,
        // which Retrofit requires to end with a slash.
        if (retrofit == null) {
            // callbackExecutor takes an Executor; posting each Runnable to this handler runs the
            // callbacks on the main thread.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppController.getInstance().getString(R.string.server_url))
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        return retrofit;
    }

    public interface PostApi {
        /**
         * The category id goes in the query string, e.g. posts/category?id=7.
         */
        @GET("posts/category")
        Call<ResponseBody> getPost(@Query("id") int categoryId);

        @GET("posts/latest")
        Call<ResponseBody> getLatestPosts();

        @GET("posts/popular")
        Call<ResponseBody> getPopularPosts();
    }

    public interface LikeApi {
        /**
         * The post id and action both go in the query string.
         */
        @GET("like")
        Call<ResponseBody> addLike(@Query("id") String postId, @Query("action") String action);

        @GET("unlike")
        Call<ResponseBody> removeLike(@Query("id") String postId);
    }
}
