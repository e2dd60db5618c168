/*
 * Shows the latest pictures from the server in a three-column grid with a banner ad, a
 * scroll-to-top button and retry controls. loadPosts asks PostService for the latest posts. On
 * success it rebuilds the items list from the JSON response and has PostAdapter redraw; on failure
 * it shows the error views only if no items are held. Pull-to-refresh and the floating refresh
 * button do not fetch again but shuffle the items already loaded. loadPosts runs once when the
 * view is created and again on each retry tap.
 */
package geeta.apps.girlympictures.fragment;

import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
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

public class SpecialFragment extends Fragment {

    public PostAdapter adapter;
    /**
     * Passed to PostAdapter at creation. This code only changes it in place, followed by
     * notifyDataSetChanged, and never assigns a new list.
     */
    public ArrayList<PictureItem> items = new ArrayList<>();
    public ImageView scrollToTopButton;
    public CardView retryButton;
    public ImageView errorImage;
    public TextView errorText;
    public RecyclerView.SmoothScroller scroller;
    RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private AVLoadingIndicatorView loadingIndicator;
    private SwipeRefreshLayout swipeRefresh;
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_special, container, false);

        adView = view.findViewById(R.id.adBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        Toast.makeText(getContext(), getContext().getResources().getString(R.string.refresh_more), Toast.LENGTH_SHORT).show();
        this.loadingIndicator = view.findViewById(R.id.avLoadData);
        // Hidden until loadPosts starts a request.
        this.loadingIndicator.setVisibility(View.GONE);

        this.swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        this.recyclerView = view.findViewById(R.id.recycler_view);
        this.errorText = view.findViewById(R.id.txtError);
        this.retryButton = view.findViewById(R.id.btnRetry);
        this.errorImage = view.findViewById(R.id.imgError);
        this.scrollToTopButton = view.findViewById(R.id.imgTotheTop);

        // Tells RecyclerView that changes in the adapter's contents do not change the size of the
        // RecyclerView itself.
        this.recyclerView.setHasFixedSize(true);
        this.gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        this.recyclerView.setLayoutManager(this.gridLayoutManager);
        this.adapter = new PostAdapter(getContext(), this.items, "Latest");
        this.recyclerView.setAdapter(this.adapter);
        // A swipe only reorders what is already loaded. Since no request follows, shuffleItems
        // also ends the spinner.
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SpecialFragment.this.shuffleItems();
            }
        });
        // One scroller instance is reused for every tap and retargeted to position 0 each time.
        this.scroller = new LinearSmoothScroller(getActivity()) {
        };
        this.scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpecialFragment.this.scroller.setTargetPosition(0);
                SpecialFragment.this.recyclerView.getLayoutManager().startSmoothScroll(SpecialFragment.this.scroller);
            }
        });
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The cast holds because GridLayoutManager extends LinearLayoutManager.
                // NO_POSITION comes back while the grid is empty, and then the button is left as
                // it is.
                int firstPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (firstPosition != RecyclerView.NO_POSITION) {
                    // With three columns, a top row of items 6 to 8 gives 6 and keeps the button
                    // hidden. Once the row of 9 to 11 is at the top, 9 passes the check and the
                    // button grows in.
                    if (firstPosition >= 8) {
                        // The check keeps the grow animation from restarting on every scroll
                        // event while the button is already shown.
                        if (SpecialFragment.this.scrollToTopButton.getVisibility() != View.VISIBLE) {
                            SpecialFragment.this.scrollToTopButton.setVisibility(View.VISIBLE);
                            SpecialFragment.this.scrollToTopButton.setScaleX(0.0f);
                            SpecialFragment.this.scrollToTopButton.setScaleY(0.0f);
                            SpecialFragment.this.scrollToTopButton.animate().scaleY(1.0f).scaleX(1.0f).setDuration(200).start();
                        }
                    } else {
                        // Below the threshold the shrink animation starts on each scroll event.
                        // Its end action sets GONE, so the button is gone once it has shrunk to
                        // nothing.
                        SpecialFragment.this.scrollToTopButton.animate().scaleY(0.0f).scaleX(0.0f).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                SpecialFragment.this.scrollToTopButton.setVisibility(View.GONE);
                            }
                        }).setDuration(100).start();
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        this.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpecialFragment.this.loadPosts();
            }
        });
        view.findViewById(R.id.fabRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpecialFragment.this.shuffleItems();
            }
        });
        loadPosts();
        return view;
    }

    /**
     * Puts the screen into a loading state and hides any error controls from an earlier failure
     * before the request starts. The outcome arrives in one of the two callbacks.
     */
    public void loadPosts() {
        this.loadingIndicator.setVisibility(View.VISIBLE);
        this.errorText.setVisibility(View.GONE);
        this.errorImage.setVisibility(View.GONE);
        this.retryButton.setVisibility(View.GONE);
        PostService.getInstance().loadLatest(new PostService.PostCallback<PictureItem>() {
            @Override
            public void onSuccess(String response) {
                SpecialFragment.this.loadingIndicator.setVisibility(View.GONE);
                SpecialFragment.this.recyclerView.setVisibility(View.VISIBLE);
                // The old items are cleared before parsing, so a good response fully replaces
                // them. An empty "posts" array leaves the grid empty without showing the error
                // views.
                SpecialFragment.this.items.clear();
                try {
                    JSONArray itemsArray = new JSONObject(response).getJSONArray("posts");
                    if (itemsArray != null && itemsArray.length() > 0) {
                        for (int i = 0; i < itemsArray.length(); i++) {
                            PictureItem item = new PictureItem(Parcel.obtain());
                            JSONObject object = itemsArray.getJSONObject(i);
                            // Each address is the app's image base URL with the post's "girlyname"
                            // value appended directly, so a name of "a.jpg" becomes the base
                            // followed by "a.jpg".
                            String imgUrl = AppController.getInstance().getImageBaseUrl() + object.getString("girlyname");

                            item.likes = object.getString("girlylikes");
                            item.id = object.getString("girlyid");
                            item.imageUrl = imgUrl;
                            item.downloads = object.getString("girlydownloads");
                            SpecialFragment.this.items.add(item);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure part-way keeps the items added before it and reports "No
                    // data found". Because onError checks items.size(), the retry controls appear
                    // only if no item was added.
                    onError("No data found");
                }
                // Runs after either parse outcome, so the grid redraws whatever the items now
                // hold.
                if (SpecialFragment.this.adapter != null) {
                    SpecialFragment.this.adapter.notifyDataSetChanged();
                }
                if (SpecialFragment.this.swipeRefresh.isRefreshing()) {
                    SpecialFragment.this.swipeRefresh.setRefreshing(false);

                }
            }

            @Override
            public void onError(String error) {
                SpecialFragment.this.loadingIndicator.setVisibility(View.GONE);
                // Retry controls replace the grid only when nothing has loaded yet; items held
                // from before stay shown.
                if (SpecialFragment.this.items.size() <= 0) {
                    SpecialFragment.this.retryButton.setVisibility(View.VISIBLE);
                    SpecialFragment.this.errorText.setVisibility(View.VISIBLE);
                    SpecialFragment.this.errorImage.setVisibility(View.VISIBLE);
                    SpecialFragment.this.recyclerView.setVisibility(View.GONE);
                }
                // Being offline overrides the passed message. The text is set even when the error
                // views stay hidden.
                if (!AppUtils.isOnline()) {
                    SpecialFragment.this.errorText.setText("No internet");
                } else {
                    SpecialFragment.this.errorText.setText(error);
                }
                if (SpecialFragment.this.swipeRefresh.isRefreshing()) {
                    SpecialFragment.this.swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Reorders the held items at random and redraws without any network request; an empty list
     * stays empty.
     */
    public void shuffleItems() {
        if (this.items != null) {
            Collections.shuffle(this.items);
        }
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        // A swipe gesture starts the spinner, and on that path only this method stops it.
        if (this.swipeRefresh.isRefreshing()) {
            this.swipeRefresh.setRefreshing(false);
        }
    }
}
