/*
 * Sends add-like and remove-like requests for a post and reports a confirmed like to a caller.
 * toggleLike stores its callback in a field of the shared instance and then enqueues a Retrofit
 * call. The response handler reads that field only when the reply arrives and calls onLiked only
 * for a body of exactly "1".
 */
package geeta.apps.girlympictures.network;

import geeta.apps.girlympictures.api.ApiClient;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LikeService {

    /**
     * Volatile, so a thread that sees a non-null reference from the unsynchronized check also sees
     * a fully built object.
     */
    private static volatile LikeService instance;
    /**
     * Shared by every toggleLike call on the singleton. A later call replaces the callback that
     * still-pending responses will reach.
     */
    public LikeCallback callback = null;

    public static LikeService getInstance() {
        if (null == instance) {
            synchronized (LikeService.class) {
                // A second check inside the lock, so two threads that both saw null create only
                // one instance.
                if (null != instance) return instance;
                instance = new LikeService();
            }
        }
        return instance;
    }

    public void toggleLike(int mod, String postId, final LikeCallback callback) {
        this.callback = callback;
        Call<ResponseBody> call;
        // A mod of 0 removes the like; any other value, such as 1 or -1, adds one.
        if (mod == 0){
            call = ApiClient.getInstance().getRetrofit().create(ApiClient.LikeApi.class).removeLike(postId);
        } else {
            call = ApiClient.getInstance().getRetrofit().create(ApiClient.LikeApi.class).addLike(postId, "like");
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responseData = "";
                try {
                    if (null != response.body()){
                        responseData = response.body().string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Empty, null or unreadable bodies, any body other than "1", and network failures
                // in onFailure all end without a callback.
                if (null != responseData && !responseData.equals("")) {
                    if (responseData.equals("1")){
                        LikeCallback likeCallback = LikeService.this.callback;
                        if (null != likeCallback) {
                            likeCallback.onLiked(responseData);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    public interface LikeCallback<T> {
        void onLiked(String response);
    }
}
