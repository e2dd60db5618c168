/*
 * Shows popular pictures in a three-column grid, along with a banner ad, a loading spinner, error
 * views and a scroll-to-top button. onCreateView binds all the views and wires the listeners, then
 * calls loadPosts. loadPosts asks PostService for popular posts; its success callback parses the
 * JSON reply into the posts list, and its failure callback brings up the error views. The retry
 * card runs loadPosts again. Both the swipe gesture and the floating button call refreshPosts,
 * which only reorders the posts already held. The posts list lasts as long as the fragment and is
 * refilled in place rather than replaced.
 */
package geeta.apps.girlympictures.fragment;

import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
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

public class SpecialFragment2 extends Fragment{


    private AdView adView;
    public PostAdapter adapter;
    /**
     * Given to the adapter once in onCreateView, so loadPosts and refreshPosts change this same
     * object with clear, add and shuffle and never assign a new list.
     */
    public ArrayList<PictureItem> posts = new ArrayList<PictureItem>();
    private AVLoadingIndicatorView loadingIndicator;
    private SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;

    public RecyclerView.SmoothScroller scroller;
    public ImageView scrollToTopButton;

    public CardView retryCard;
    public TextView errorText;
    public ImageView errorImage;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Every view field is bound before loadPosts runs at the end, because both of its
        // callbacks use the spinner, error views, grid and swipe layout.
        View view = inflater.inflate(R.layout.fragment_special, container, false);

        adView = view.findViewById(R.id.adBanner);
        adView.loadAd(new AdRequest.Builder().build());
        loadingIndicator = view.findViewById(R.id.avLoadData);
        loadingIndicator.setVisibility(View.GONE);
        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
        errorText = view.findViewById(R.id.txtError);
        retryCard = view.findViewById(R.id.btnRetry);
        errorImage = view.findViewById(R.id.imgError);
        scrollToTopButton = view.findViewById(R.id.imgTotheTop);
        recyclerView.setHasFixedSize(true);
        // Three columns put items 0 to 2 in the first row, 3 to 5 in the second, and so on; the
        // scroll listener's threshold depends on this.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new PostAdapter(getContext(), posts, "Top Download");
        recyclerView.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPosts();
            }
        });
        // A single scroller is reused for every scroll-to-top click; each click sets its target to
        // position 0 again before starting it.
        scroller = new LinearSmoothScroller(getActivity()) {
        };
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scroller.setTargetPosition(0);
                recyclerView.getLayoutManager().startSmoothScroll(scroller);
            }
        });
        // Show the scroll-to-top button past the first rows, hide it near the top
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The cast works because GridLayoutManager is a subclass of LinearLayoutManager.
                int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // With three columns, all items in a row share a top edge, so the first visible
                // index is a row start: 0, 3, 6 or 9. It reaches 8 or more only once the row
                // beginning at 9 is at the top, after three full rows have scrolled past.
                if (firstVisibleItemPosition != RecyclerView.NO_POSITION && firstVisibleItemPosition >= 8) {
                    if (scrollToTopButton.getVisibility() != View.VISIBLE) {
                        scrollToTopButton.setVisibility(View.VISIBLE);
                        // Starting from scale 0 makes the 200 ms animation grow the button from
                        // nothing instead of having it pop in at full size.
                        scrollToTopButton.setScaleX(0);
                        scrollToTopButton.setScaleY(0);
                        scrollToTopButton.animate().scaleY(1).scaleX(1).setDuration(200).start();
                    }
                } else if (firstVisibleItemPosition != RecyclerView.NO_POSITION) {
                    // Runs on every scroll event near the top, including while the button is
                    // already hidden; the end action sets GONE after the 100 ms shrink, so the
                    // hidden button no longer takes clicks.
                    scrollToTopButton.animate().scaleY(0).scaleX(0).withEndAction(new Runnable() {
                        public void run() {
                            scrollToTopButton.setVisibility(View.GONE);
                        }
                    }).setDuration(100).start();
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        //Setup retry button
        retryCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Retry is the only control that fetches again; the refresh controls below reuse
                // the data already held.
                loadPosts();
            }
        });
        //Setup refresh button
        FloatingActionButton fabRefreshPosts = view.findViewById(R.id.fabRefresh);
        fabRefreshPosts.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refreshPosts();
            }
        });
        loadPosts();
        return view;
    }

    public void loadPosts() {
        // The error views are hidden before the request so that a retry shows only the spinner
        // until a callback decides what to show next.
        loadingIndicator.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        errorImage.setVisibility(View.GONE);
        retryCard.setVisibility(View.GONE);
        PostService.getInstance().loadPopular(new PostService.PostCallback<PictureItem>() {
            @Override
            public void onSuccess(String response) {
                loadingIndicator.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // The list is emptied before parsing, so a reply replaces the old posts rather
                // than adding to them. A "posts" array with no elements leaves an empty grid
                // visible, and no error views are shown.
                posts.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "posts" key throws and is caught, leaving an empty list and the
                    // error views.
                    JSONArray postsArray = jsonObject.getJSONArray("posts");
                    if (postsArray != null && postsArray.length() > 0) {
                        for (int i = 0; i < postsArray.length(); i++) {
                            PictureItem post = new PictureItem(Parcel.obtain());
                            JSONObject dataObject = postsArray.getJSONObject(i);
                            // Each image URL is the application's image base URL followed by the
                            // item's "girlyname" value. If any of the four fields is missing, the
                            // JSONException stops the loop, and items already added stay in the
                            // list.
                            String mainLink = AppController.getInstance().getImageBaseUrl() + dataObject.getString("girlyname");
                            post.likes = dataObject.getString("girlylikes");
                            post.id = dataObject.getString("girlyid");
                            post.imageUrl = mainLink;
                            post.downloads = dataObject.getString("girlydownloads");
                            posts.add(post);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // This calls the callback's own onError, which shows the error views only when
                    // no item was parsed before the failure.
                    onError("No data found");
                }
                // Notifies even after a parse failure, so the grid reflects whatever partial list
                // was built.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onError(String error) {
                loadingIndicator.setVisibility(View.GONE);
                // The list gives way to the error views only when no posts are held; posts held
                // from before stay shown.
                if (posts.size() <= 0) {
                    retryCard.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.VISIBLE);
                    errorImage.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                // When the device is offline the message is replaced with "No internet". The text
                // is updated even when posts are held and the error views stay hidden.
                if (!AppUtils.isOnline()){
                    errorText.setText("No internet");
                } else {
                    errorText.setText(error);
                }
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Called by both the swipe gesture and the floating button. It makes no request; it only
     * shuffles the posts already held and redraws the grid, so an empty list stays empty.
     */
    public void refreshPosts() {
        if (posts != null) {
            Collections.shuffle(posts);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Pull-to-refresh turns on the spinner itself, so it is turned off here right after the
        // local shuffle.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }
}
