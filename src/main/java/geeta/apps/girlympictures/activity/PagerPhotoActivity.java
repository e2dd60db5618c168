/*
 * Shows saved image files full screen in a ViewPager built in code; each page is a new ImageView
 * that Glide fills from a file path. The path list and the start index come from the intent extras
 * arrayList and position. On back, it writes the current page and a backPressed flag to the
 * SettingsActivity preferences before finishing.
 */
package geeta.apps.girlympictures.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import geeta.apps.girlympictures.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages through the saved pictures that DownloadsActivity lists, from the one tapped. Back leaves
 * the position shown for DownloadsActivity to return to.
 */
public class PagerPhotoActivity extends AppCompatActivity {

    private ViewPager pager;
    private ArrayList<String> imagePaths;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getCount dereferences this list, so the arrayList extra must be present.
        imagePaths = getIntent().getStringArrayListExtra("arrayList");
        pager = new ViewPager(this);
        // The id lets the pager save and restore its state, and lets
        // findViewById(R.id.myviewpager) find it.
        pager.setId(R.id.myviewpager);
        setContentView(pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imagePaths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                Glide.with(PagerPhotoActivity.this).load(new File(imagePaths.get(position)))
                        .placeholder(R.drawable.sloading).into(imageView);
                // The page must be added to the container here; destroyItem removes that same view
                // once the page leaves the offscreen range.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Set after the adapter so the index is checked against a real page count. false jumps
        // without animation, and a missing extra starts at page 0.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0), false);
    }

    @Override
    public void onBackPressed() {
        // apply writes to disk later but updates the in-memory preferences at once, so the
        // activity resumed next reads the new values.
        getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE).edit()
                .putInt("listViewPosition", pager.getCurrentItem())
                .putBoolean("backPressed", true)
                .apply();
        // Runs after the values are saved, so they are stored before this activity finishes.
        super.onBackPressed();
    }
}
