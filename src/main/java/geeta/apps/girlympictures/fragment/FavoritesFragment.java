/*
 * Shows the user's saved pictures in a grid and opens the full-screen viewer on a tap. Favorites
 * come from the FavoritesStore singleton as two parallel lists, ids and titles. They are copied
 * into the static FavoritesCache lists and turned into PictureItem objects, once when the view is
 * built and again in every onResume, so coming back from the viewer reflects changes. The adapter
 * reads favoriteIds for its count and image addresses, while favoriteItems is what the viewer
 * receives. The thumbnail size and a saved scroll position come from the "SettingsActivity"
 * preferences.
 */
package geeta.apps.girlympictures.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import geeta.apps.girlympictures.FavoritesStore;
import geeta.apps.girlympictures.R;
import geeta.apps.girlympictures.data.FavoritesCache;
import geeta.apps.girlympictures.model.PictureItem;
import geeta.apps.girlympictures.activity.SingleViewActivity;
import geeta.apps.girlympictures.util.AppUtils;

import java.util.ArrayList;

public class FavoritesFragment extends Fragment {

    TextView emptyText;
    private GridView gridView;
    private FavoritesAdapter adapter;
    private int thumbnailSize;
    private ArrayList<String> favoriteIds;
    /**
     * Built index by index from the cache lists, so item i pairs favoriteId from ids[i] with
     * imageUrl from titles[i]. The whole list is handed to the viewer.
     */
    private ArrayList<PictureItem> favoriteItems = new ArrayList<>();


    /**
     * Only ever makes the message visible; onResume hides it again when favorites exist.
     */
    private void updateEmptyView() {
        this.emptyText.setVisibility(View.VISIBLE);
        this.emptyText.setTypeface(AppUtils.getTypeface());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_favorites, container, false);

        this.emptyText = view.findViewById(R.id.textView_favorites);

        // Clearing first keeps the static cache from doubling when the view is built again, since
        // addAll appends.
        FavoritesCache.titles.clear();
        FavoritesCache.ids.clear();
        adapter = new FavoritesAdapter();
        favoriteIds = FavoritesStore.getInstance().getFavoriteIds();
        ArrayList<String> favoritesTitle = FavoritesStore.getInstance().getFavoriteTitles();
        FavoritesCache.ids.addAll(favoriteIds);
        FavoritesCache.titles.addAll(favoritesTitle);

        // Loops over the id count and indexes the title list with the same i, so the titles must
        // hold at least as many entries as the ids, or get(i) throws.
        for (int i = 0; i < favoriteIds.size(); i++) {
            PictureItem pictureItem = new PictureItem(Parcel.obtain());
            pictureItem.favoriteId = FavoritesCache.ids.get(i);
            pictureItem.imageUrl = FavoritesCache.titles.get(i);
            this.favoriteItems.add(pictureItem);
        }

        if (FavoritesStore.getInstance().getFavoriteIds().isEmpty()) {
            updateEmptyView();
        }

        SharedPreferences sharedPref = getContext().getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        // Read once per view creation. 1 is used when the setting was never saved, and it strips
        // the size suffix in getView.
        thumbnailSize = sharedPref.getInt("thumbnail", 1);

        gridView = view.findViewById(R.id.gridView_favorites);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        gridView.invalidate();

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        // With no favorites, favoriteIds stays an empty list and the adapter reports zero cells.
        favoriteIds.clear();
        if (!FavoritesStore.getInstance().getFavoriteIds().isEmpty()) {
            favoriteIds = FavoritesStore.getInstance().getFavoriteIds();
            ArrayList<String> favoritesTitle = FavoritesStore.getInstance().getFavoriteTitles();
            FavoritesCache.titles.clear();
            FavoritesCache.ids.clear();
            FavoritesCache.ids.addAll(favoriteIds);
            FavoritesCache.titles.addAll(favoritesTitle);

            favoriteItems.clear();
            for (int i = 0; i < favoriteIds.size(); i++) {
                PictureItem pictureItem = new PictureItem(Parcel.obtain());
                pictureItem.favoriteId = FavoritesCache.ids.get(i);
                pictureItem.imageUrl = FavoritesCache.titles.get(i);
                this.favoriteItems.add(pictureItem);
            }
            this.emptyText.setVisibility(View.GONE);
        } else {
            updateEmptyView();
        }
        gridView.invalidate();
        // Setting the adapter again and notifying makes the grid reread favoriteIds, which may now
        // refer to a different list object.
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        SharedPreferences sharedPref = getContext().getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        boolean backPressed = sharedPref.getBoolean("backPressed", false);
        // The saved position is applied only when the backPressed flag was set. Both values are
        // reset right after, so the restore happens at most once per saved flag.
        if (backPressed) {
            int listViewPosition = sharedPref.getInt("listViewPosition", 0);
            gridView.setSelection(listViewPosition);
        }
        editor.putInt("listViewPosition", 0);
        editor.putBoolean("backPressed", false);
        editor.apply();
    }

    private class FavoritesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count follows favoriteIds, not favoriteItems.
            return favoriteIds.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled cells keep their ViewHolder in the view tag, so findViewById runs only when
            // a cell is first inflated.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.single_row_pictures, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The address is taken from the id list by position, not from favoriteItems.
            String picture = favoriteIds.get(position);
            String url;
            // Pick the image size suffix from the thumbnail setting
            switch (thumbnailSize) {
                // Every "_n" in the address is replaced. For "photo_n.jpg", setting 0 leaves it
                // unchanged, 1 gives "photo.jpg", and 2 or any other value gives "photo_z.jpg".
                case 0:
                    url = picture.replace("_n", "_n");
                    break;
                case 1:
                    url = picture.replace("_n", "");
                    break;
                case 2:
                default:
                    url = picture.replace("_n", "_z");
            }
            RequestBuilder<Drawable> request = Glide.with(getContext()).load(url);
            request.listener(new RequestListener<Drawable>() {
                // Both callbacks return false, which lets Glide carry on with its normal handling
                // and put the image or error drawable into the target.
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            });
            request.into(holder.imageView);
            // The listener is replaced on every bind, so a recycled cell opens the position it now
            // shows, not the one it first held.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), SingleViewActivity.class);
                    // The viewer gets the tapped index and the whole favoriteItems list, so it can
                    // start at this picture and page through the rest. The index matches because
                    // favoriteItems is built in the same order as favoriteIds.
                    intent.putExtra("position", position);
                    intent.putExtra("title", getContext().getString(R.string.favorites));
                    intent.putParcelableArrayListExtra("arrayList", favoriteItems);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        class ViewHolder {

            ImageView imageView;

            ViewHolder(View v) {
                imageView = v.findViewById(R.id.grid_image);
            }
        }
    }
}
