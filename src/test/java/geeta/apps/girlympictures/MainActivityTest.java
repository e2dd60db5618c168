/*
 * Checks that MainActivity shows its four tabs in order, that the Latest grid fills from the stub
 * server, and that the downloads menu item starts DownloadsActivity.
 */
package geeta.apps.girlympictures;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import geeta.apps.girlympictures.activity.DownloadsActivity;
import geeta.apps.girlympictures.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void showsTabsWithLatestPostsAndOpensDownloads() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        String[] titles = {"Latest", "Top Download", "Categories", "Favorites"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        // findViewById returns the first recycler_view in the view tree.
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getChildCount() > 0);
        // 20 is the number of latest posts the stub server returns.
        assertEquals(20, grid.getAdapter().getItemCount());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_downloads));
        // Only the started intent's target is checked; DownloadsActivity itself is not launched.
        assertEquals(DownloadsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
