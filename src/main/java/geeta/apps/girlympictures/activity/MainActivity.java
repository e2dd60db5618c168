/*
 * Builds the main screen: a ViewPager of four fragments, a TabLayout labelled from tabTitles, and
 * an options menu whose downloads item starts DownloadsActivity. The pager adapter creates each
 * fragment on demand by position, and setupWithViewPager takes the tab count and labels from that
 * adapter. Both therefore come from tabTitles.
 */
package geeta.apps.girlympictures.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import geeta.apps.girlympictures.R;
import geeta.apps.girlympictures.fragment.CategoryFragment;
import geeta.apps.girlympictures.fragment.FavoritesFragment;
import geeta.apps.girlympictures.fragment.SpecialFragment;
import geeta.apps.girlympictures.fragment.SpecialFragment2;

/**
 * The launcher: tabs of the latest posts, the top downloads, the categories and the favourites,
 * with a menu item that opens the saved pictures.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Its length sets the page count and its entries set the tab labels, so positions here must
     * match the cases in getItem.
     */
    String[] tabTitles = {"Latest", "Top Download", "Categories", "Favorites"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.viewpager);
        // FragmentPagerAdapter keeps fragments it has made in the FragmentManager and reuses them,
        // so getItem runs only when a page has no fragment yet. Pages beyond the offscreen limit
        // lose their view but keep their fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new SpecialFragment();
                    case 1:
                        return new SpecialFragment2();
                    case 2:
                        return new CategoryFragment();
                    // Position 3 falls through to here, as would any higher index.
                    default:
                        return new FavoritesFragment();
                }
            }

            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // setupWithViewPager calls this to label each tab.
                return tabTitles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_downloads) {
            startActivity(new Intent(this, DownloadsActivity.class));
            return true;
        }
        // Every other item, such as the home button, gets the default handling.
        return super.onOptionsItemSelected(item);
    }
}
