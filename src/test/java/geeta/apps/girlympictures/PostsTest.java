/*
 * Runs the post screens against the stub server. It covers the Latest order, shuffle and
 * pull-to-refresh, the Top Download order, the category grid and DpListActivity, the viewer's
 * start page and favourite heart, like toggling, and the error and retry messages. Native graphics
 * mode lets Glide decode real bitmaps, so a cell's pixels can be compared with the served file.
 * Several tests stop the server midway to check that shown data stays when a later fetch fails.
 */
package geeta.apps.girlympictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import geeta.apps.girlympictures.activity.DpListActivity;
import geeta.apps.girlympictures.activity.MainActivity;
import geeta.apps.girlympictures.activity.SingleViewActivity;
import geeta.apps.girlympictures.fragment.CategoryFragment;
import geeta.apps.girlympictures.fragment.SpecialFragment;
import geeta.apps.girlympictures.fragment.SpecialFragment2;
import geeta.apps.girlympictures.model.PictureItem;
import geeta.apps.girlympictures.network.LikeService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostsTest extends AppTest {

    /**
     * Reduces items to their ids, so orders compare as plain lists.
     */
    private static List<String> ids(List<PictureItem> items) {
        return items.stream().map(item -> item.id).collect(Collectors.toList());
    }

    private static DpListActivity category(String id) throws Exception {
        // Uses the same extras the category tap sends, catid and catname, then waits until the
        // loading indicator is hidden.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DpListActivity.class)
                .putExtra("catid", id).putExtra("catname", "Girly Wallpaper");
        DpListActivity activity = Robolectric.buildActivity(DpListActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.avLoadData).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void latestShowsNewestFirstAndShufflesWithoutFetching() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView grid = grid(main, SpecialFragment.class);
        SpecialFragment latest = fragment(main.get(), SpecialFragment.class);
        List<String> newestFirst = new ArrayList<>();
        // The stub serves ids 1 to 20, so newest first is 20 down to 1.
        for (int id = 20; id >= 1; id--) {
            newestFirst.add(String.valueOf(id));
        }
        assertEquals(newestFirst, ids(latest.items));
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        ImageView cell = grid.getChildAt(0).findViewById(R.id.grid_image);
        // Glide loads asynchronously, so the test waits until the cell holds a bitmap whose pixel
        // has the served file's colour.
        int served = ImageIO.read(new File("stubs/server/images/p20.png")).getRGB(0, 0);
        waitFor(() -> cell.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cell.getDrawable()).getBitmap().getPixel(5, 5) == served);

        // With the server stopped, the shuffle and the pull below can only work on the items
        // already held.
        server.stop();
        // The refresh button reorders latest.items with no request.
        main.get().findViewById(R.id.fabRefresh).performClick();
        List<String> shuffled = ids(latest.items);
        // SwipeRefreshLayout keeps its listener in the private field mListener, read here by
        // reflection to fire a pull without a gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(
                latest.getView().findViewById(R.id.swipe_refresh_layout), "mListener");
        pull.onRefresh();
        // Gives the failed request time to return before the looper is idled once.
        Thread.sleep(300);
        waitFor(() -> true);
        // The pull reorders again: the list differs from the first shuffle, yet sorting it back
        // gives all 20 ids.
        assertNotEquals(shuffled, ids(latest.items));
        assertEquals(newestFirst, ids(latest.items).stream().sorted((a, b) -> Integer.parseInt(b) - Integer.parseInt(a))
                .collect(Collectors.toList()));
        assertEquals(View.VISIBLE, grid.getVisibility());
        // After a failed refetch, the rebuilt tab's grid is still visible.
        assertEquals(View.VISIBLE, rebuiltGrid(main, latest, 0).getVisibility());
    }

    @Test
    public void topDownloadShowsMostDownloadedFirst() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        grid(main, SpecialFragment2.class);
        SpecialFragment2 top = fragment(main.get(), SpecialFragment2.class);
        List<PictureItem> posts = top.posts;
        assertEquals(20, posts.size());
        // Each count is strictly greater than the next, so the list runs in descending order with
        // no ties.
        for (int i = 1; i < posts.size(); i++) {
            assertTrue(Integer.parseInt(posts.get(i - 1).downloads) > Integer.parseInt(posts.get(i).downloads));
        }
        server.stop();
        // With the server down, the rebuilt Top Download grid stays visible.
        assertEquals(View.VISIBLE, rebuiltGrid(main, top, 1).getVisibility());
    }

    @Test
    public void categoryTapOpensItsPostsAfterTheAdFails() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) main.get().findViewById(R.id.viewpager)).setCurrentItem(2);
        // Idles the looper once so the category page gets built.
        waitFor(() -> true);
        GridView cells = fragment(main.get(), CategoryFragment.class).getView().findViewById(R.id.gridView);
        // Seven categories; the first is titled Girly Wallpaper and the seventh shows an image.
        assertEquals(7, cells.getAdapter().getCount());
        assertEquals("Girly Wallpaper", ((TextView) cells.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertTrue(((ImageView) cells.getChildAt(6).findViewById(R.id.image)).getDrawable() != null);

        // performItemClick calls the grid's item listener for position 0.
        shadowOf(cells).performItemClick(0);
        // The ad fails to load in tests, a toast says so, and the category still opens.
        assertEquals("Ad did not load", ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DpListActivity.class.getName(), intent.getComponent().getClassName());
        // The first category carries id 7 as the string extra catid.
        assertEquals("7", intent.getStringExtra("catid"));
        assertEquals("Girly Wallpaper", intent.getStringExtra("catname"));
    }

    @Test
    public void categoryPostsShowOnlyThatCategoryAndUpFinishes() throws Exception {
        DpListActivity activity = category("7");
        assertEquals("Girly Wallpaper", activity.getSupportActionBar().getTitle().toString());
        // For category 7 the stub returns posts 7 and 14, in that order.
        assertEquals(List.of("7", "14"), ids(activity.posts));
        // The up arrow is shown, and home finishes the activity.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewerOpensAtTappedPictureAndFollowsSwipes() throws Exception {
        // Stores post 17's full image URL as the favourite's id and title, so the heart turns red
        // when post 17 is on screen.
        String favourite = RuntimeEnvironment.getApplication().getString(R.string.server_url) + "images/p17.png";
        FavoritesStore.getInstance().addFavorite(favourite, favourite);
        // Cell 1 of Latest is post 19, which is not a favourite.
        SingleViewActivity viewer = openViewer(1);
        assertEquals("Latest", viewer.getSupportActionBar().getTitle().toString());
        ViewPager pager = viewer.findViewById(R.id.myviewpager);
        assertEquals(1, pager.getCurrentItem());
        // pictures is the viewer's private list, rebuilt from the intent.
        PictureItem shown = ReflectionHelpers.<List<PictureItem>>getField(viewer, "pictures").get(1);
        assertEquals("19", shown.id);
        TextView count = pager.getChildAt(0).findViewById(R.id.txtdwcount);
        // The label is the post's downloads value followed by " Downloads".
        assertEquals(shown.downloads + " Downloads", count.getText().toString());
        assertEquals(R.drawable.ic_heart_black, heart(viewer));

        // Index 3 in newest-first order is post 17, the favourite.
        pager.setCurrentItem(3);
        waitFor(() -> true);
        // currentPosition follows the page change.
        assertEquals(3, (int) ReflectionHelpers.getField(viewer, "currentPosition"));
        assertEquals(R.drawable.ic_heart_red, heart(viewer));
    }

    @Test
    public void toggleLikeChangesTheCountAndAnswersKnownIdsOnly() throws Exception {
        List<String> answers = new ArrayList<>();
        // The stub counts likes per post id, so the test reads the count before and after each
        // call.
        int likes = server.likes("5");
        // The count checks show that a first argument of 1 adds a like and 0 removes it; each
        // answer for a known id is "1".
        LikeService.getInstance().toggleLike(1, "5", answers::add);
        waitFor(() -> answers.size() == 1);
        assertEquals(likes + 1, server.likes("5"));
        LikeService.getInstance().toggleLike(0, "5", answers::add);
        waitFor(() -> answers.size() == 2);
        assertEquals(likes, server.likes("5"));
        assertEquals(List.of("1", "1"), answers);

        // For unknown id 999 the callback never runs, so after half a second and one idle there
        // are still two answers.
        LikeService.getInstance().toggleLike(1, "999", answers::add);
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(2, answers.size());
    }

    @Test
    public void errorsShowTheirMessageAndRetryLoads() throws Exception {
        // Category 99 has no posts; an empty list is not an error, so errorText stays hidden.
        DpListActivity empty = category("99");
        assertTrue(empty.posts.isEmpty());
        assertEquals(View.GONE, empty.errorText.getVisibility());

        server.stop();
        // With the server stopped, the fetch fails, showing the generic message and the retry
        // card.
        DpListActivity down = category("7");
        assertEquals("Something went wrong please try again later", down.errorText.getText().toString());
        assertEquals(View.VISIBLE, down.retryCard.getVisibility());
        // A new server on the same port lets the retry succeed; the base class stops it after the
        // test.
        server = new StubServer(port());
        down.retryCard.performClick();
        // Retry fetches category 7 again; once its two posts arrive, the card is hidden.
        waitFor(() -> down.posts.size() == 2);
        assertEquals(View.GONE, down.retryCard.getVisibility());

        server.stop();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen shows No internet instead of the generic message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("No internet", category("7").errorText.getText().toString());
    }
}
