/*
 * Shows one category's pictures in a three-column grid under a banner ad, fetched from PostService
 * using the category id in the launching intent. loadPosts parses the JSON reply into the shared
 * posts list and notifies the PostAdapter that was built over that same list; its callback also
 * switches the loading indicator, the error views and the refresh spinner. Pull-to-refresh and the
 * refresh button only shuffle the posts already loaded, through reloadPosts, while the retry card
 * fetches them again. A scroll listener shows a scroll-to-top button once the grid is scrolled
 * past its first rows, and hides it near the top.
 */
package geeta.apps.girlympictures.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wang.avi.AVLoadingIndicatorView;

import geeta.apps.girlympictures.AppController;
import geeta.apps.girlympictures.PostAdapter;
import geeta.apps.girlympictures.R;
import geeta.apps.girlympictures.model.PictureItem;
import geeta.apps.girlympictures.network.PostService;
import geeta.apps.girlympictures.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class DpListActivity extends AppCompatActivity {
    /**
     * Taken from the "catid" and "catname" intent extras; catId has to parse as an integer in
     * loadPosts.
     */
    String catId, catName;
    public PostAdapter adapter;
    /**
     * The same list instance is handed to PostAdapter, so it is changed in place with clear, add
     * and shuffle and then notified, never replaced.
     */
    public ArrayList<PictureItem> posts = new ArrayList<>();
    RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Created once and reused on every scroll-to-top tap, with its target reset to 0 each time.
     */
    public RecyclerView.SmoothScroller scroller;
    private SwipeRefreshLayout swipeRefresh;
    public TextView errorText;
    public CardView retryCard;
    public ImageView errorImage, scrollTopButton;
    private AdView adView;
    private AVLoadingIndicatorView loadingIndicator;

    /**
     * Hides the error views and shows the indicator before the request; the callback hides the
     * indicator again on both success and error.
     */
    public void loadPosts() {
        loadingIndicator.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        errorImage.setVisibility(View.GONE);
        retryCard.setVisibility(View.GONE);

        // Integer.parseInt throws NumberFormatException if catId is null or not numeric.
        PostService.getInstance().loadPost(Integer.parseInt(catId), new PostService.PostCallback<PictureItem>() {
            @Override
            public void onSuccess(String responseStr) {
                loadingIndicator.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // Cleared before parsing so a reload replaces the old items; if parsing fails
                // partway, the items parsed so far stay in the list.
                posts.clear();
                try {
                    JSONObject object = new JSONObject(responseStr);
                    // Throws JSONException when "posts" is missing or is not an array, which
                    // reaches the catch block and reports "No data found".
                    JSONArray jsonArray = object.getJSONArray("posts");

                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PictureItem post = new PictureItem(Parcel.obtain());
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // The image URL is the configured base URL followed by the "girlyname"
                            // value; for example, the name "a.jpg" is appended to that base as is.
                            String imagesUrls = AppController.getInstance().getImageBaseUrl() + obj.getString("girlyname");
                            post.likes = obj.getString("girlylikes");
                            post.id = obj.getString("girlyid");
                            post.imageUrl = imagesUrls;
                            post.downloads = obj.getString("girlydownloads");
                            posts.add(post);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Calls this callback's own onError. With no posts parsed, it hides the grid
                    // again, which was made visible above, and shows the error views instead.
                    onError("No data found");
                }

                // Notifies even after a parse error, so the grid matches whatever the list now
                // holds.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onError(String errorString) {

                loadingIndicator.setVisibility(View.GONE);
                // The error views replace the grid only when nothing is loaded; with posts
                // present, only the hidden error text changes.
                if (posts.size() <= 0) {
                    retryCard.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.VISIBLE);
                    errorImage.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                // When the device is offline, the connectivity message replaces the error text
                // passed in.
                if (!AppUtils.isOnline()) {
                    errorText.setText("No internet");
                } else {
                    errorText.setText(errorString);
                }

                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Makes no network request; it only reorders the items in memory, so fresh server data needs
     * loadPosts through the retry card.
     */
    public void reloadPosts(){
        if (posts != null) {
            Collections.shuffle(posts);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_special);

        Intent intent = getIntent();
        catId = intent.getStringExtra("catid");
        catName = intent.getStringExtra("catname");

        getSupportActionBar().setTitle(catName);

        adView = findViewById(R.id.adBanner);
        adView.loadAd(
                new AdRequest.Builder()
                        .build());

        loadingIndicator = findViewById(R.id.avLoadData);
        // Stays hidden until loadPosts shows it.
        loadingIndicator.setVisibility(View.GONE);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        errorText = findViewById(R.id.txtError);
        retryCard = findViewById(R.id.btnRetry);
        errorImage = findViewById(R.id.imgError);
        scrollTopButton = findViewById(R.id.imgTotheTop);

        recyclerView.setHasFixedSize(true);
        // GridLayoutManager extends LinearLayoutManager, which makes the cast in onScrolled valid.
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PostAdapter(this, posts, catName);
        recyclerView.setAdapter(adapter);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadPosts();
            }
        });
        // An anonymous subclass with the default scrolling behaviour, needed because a target
        // position is set on it before each scroll.
        scroller = new LinearSmoothScroller(this) {};
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scroller.setTargetPosition(0);
                recyclerView.getLayoutManager().startSmoothScroll(scroller);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // Shows the scroll-to-top button once the list is scrolled past the first rows, hides it otherwise
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // The threshold is 8 items, under three rows of three columns: a first visible
                // position of 6 hides the button, and 9 shows it.
                if (firstVisibleItemPosition == RecyclerView.NO_POSITION || firstVisibleItemPosition < 8) {
                    // NO_POSITION, as with an empty grid, leaves the button unchanged.
                    if (firstVisibleItemPosition != RecyclerView.NO_POSITION) {
                        // Shrinks the button to zero over 100 ms and only then sets it to GONE.
                        // This runs on every scroll event below the threshold.
                        scrollTopButton.animate().scaleY(0).scaleX(0).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                scrollTopButton.setVisibility(View.GONE);
                            }
                        }).setDuration(100).start();
                    }
                } else {
                    // The visibility check keeps each scroll event from restarting the animation;
                    // the button grows from scale 0 to full size over 200 ms.
                    if (scrollTopButton.getVisibility() != View.VISIBLE) {
                        scrollTopButton.setVisibility(View.VISIBLE);
                        scrollTopButton.setScaleX(0);
                        scrollTopButton.setScaleY(0);

                        scrollTopButton.animate().scaleY(1).scaleX(1).setDuration(200).start();
                    }

                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        retryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry performs a full fetch, unlike the refresh gestures, which only shuffle.
                loadPosts();
            }
        });

        FloatingActionButton fab = findViewById(R.id.fabRefresh);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadPosts();
            }
        });

        // Starts the first fetch once all views and listeners are set up.
        loadPosts();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Home closes this screen directly and reports the event as handled.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
