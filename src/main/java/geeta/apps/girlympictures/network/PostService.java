/*
 * Fetches a single post, the latest posts or the popular posts, and hands the raw response text to
 * a caller's callback. The three public loaders differ only in which API method they build the
 * Retrofit call from; each passes it to enqueue. enqueue turns the outcome into exactly one
 * callback: onSuccess with the body text, or onError with a fixed message. Parsing is left to the
 * caller.
 */
package geeta.apps.girlympictures.network;

import geeta.apps.girlympictures.api.ApiClient;
import geeta.apps.girlympictures.model.PictureItem;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostService {

    private static volatile PostService instance;

    public static PostService getInstance() {
        if (null == instance) {
            synchronized (PostService.class) {
                if (null != instance) return instance;
                instance = new PostService();
            }
        }
        return instance;
    }

    private void enqueue(Call<ResponseBody> call, final PostCallback<PictureItem> callback) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responseData = "";
                try {
                    // Retrofit gives a null body for unsuccessful HTTP statuses, so those replies
                    // stay as the empty string and become the "No data found" error.
                    if (null != response.body()) {
                        responseData = response.body().string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A non-empty body of any content counts as success; whether it is valid JSON is
                // left to the callback's parser.
                if (null != responseData && !responseData.equals("")) {
                    callback.onSuccess(responseData);
                } else if (null != callback) {
                    callback.onError("No data found");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures such as no connection or a timeout get a generic message;
                // callers like SpecialFragment2 replace it when the device is offline.
                if (null != callback) {
                    callback.onError("Something went wrong please try again later");
                }
            }
        });
    }

    public void loadPost(int postId, final PostCallback<PictureItem> callback) {
        enqueue(ApiClient.getInstance().getRetrofit().create(ApiClient.PostApi.class).getPost(postId), callback);
    }

    public void loadLatest(final PostCallback<PictureItem> callback) {
        enqueue(ApiClient.getInstance().getRetrofit().create(ApiClient.PostApi.class).getLatestPosts(), callback);
    }

    public void loadPopular(final PostCallback<PictureItem> callback) {
        enqueue(ApiClient.getInstance().getRetrofit().create(ApiClient.PostApi.class).getPopularPosts(), callback);
    }

    public interface PostCallback<T> {
        void onSuccess(String post);
        void onError(String error);
    }
}
