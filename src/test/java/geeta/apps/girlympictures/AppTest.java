/*
 * Base class for the Robolectric tests. Before each test it clears the FavoritesStore singleton
 * and starts a StubServer on server_url's port; after each test it stops the server. Replies are
 * handled on Retrofit's own threads, but callbacks are posted to the main looper, which
 * Robolectric runs only when told. waitFor does this, and the other helpers build on it to find
 * pager fragments, wait for grids, rebuild a tab, read the viewer's heart and open the viewer from
 * a tapped Latest cell.
 */
package geeta.apps.girlympictures;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import geeta.apps.girlympictures.activity.MainActivity;
import geeta.apps.girlympictures.activity.SingleViewActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Starts the stub server on the port of the server_url setting around each test. */
public abstract class AppTest {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // The helper made in an earlier test was built on that test's application, so clearing it
        // makes getInstance open the database for the current one.
        ReflectionHelpers.setStaticField(FavoritesStore.class, "instance", null);
        // Using server_url's own port means the app reaches the stub server with no setting
        // changed.
        server = new StubServer(port());
    }

    @After
    public void stopServer() {
        if (server != null) {
            // Tests that put a new server in this field leave it to be stopped here.
            server.stop();
        }
    }

    protected static int port() {
        // Uri.getPort returns -1 when server_url names no explicit port.
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round runs the main-thread tasks already queued, then checks, then sleeps 50 ms so
        // background work can post more. waitFor(() -> true) therefore just idles the looper once.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in time");
    }

    protected static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        // Returns the first fragment of that class the FragmentManager holds, even one whose view
        // has been destroyed.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** The app's start, with the grid of the given tab filled. */
    protected static RecyclerView grid(ActivityController<MainActivity> main, Class<? extends Fragment> tab) throws Exception {
        RecyclerView grid = fragment(main.get(), tab).getView().findViewById(R.id.recycler_view);
        // A child appears only after the fetch answers and the list is laid out, so this waits out
        // the network round trip.
        waitFor(() -> grid.getChildCount() > 0);
        return grid;
    }

    /** Swipes to the last tab and back, so the tab builds its view again and fetches once more; its grid. */
    protected static View rebuiltGrid(ActivityController<MainActivity> main, Fragment tab, int position) throws Exception {
        ViewPager pager = main.get().findViewById(R.id.viewpager);
        // With the pager's offscreen limit of one, showing page 3 destroys the views of pages 0
        // and 1.
        pager.setCurrentItem(3, false);
        waitFor(() -> tab.getView() == null);
        pager.setCurrentItem(position, false);
        // The new view counts as ready once its avLoadData indicator is hidden.
        waitFor(() -> tab.getView() != null && tab.getView().findViewById(R.id.avLoadData).getVisibility() == View.GONE);
        return tab.getView().findViewById(R.id.recycler_view);
    }

    /** The drawable resource the viewer's heart shows. */
    protected static int heart(SingleViewActivity viewer) {
        // Robolectric's drawable shadow records the resource id it was created from, so callers
        // compare the result with R.drawable ids.
        return shadowOf(((ImageView) viewer.findViewById(R.id.imgbtnfav)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a cell of the Latest grid and starts the viewer it asks for. */
    protected static SingleViewActivity openViewer(int position) throws Exception {
        // setup runs create, start and resume, so the Latest tab begins fetching right away.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView grid = grid(main, geeta.apps.girlympictures.fragment.SpecialFragment.class);
        grid.getChildAt(position).performClick();
        // Robolectric records started activities instead of launching them, so the intent is built
        // into a real activity here.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        return Robolectric.buildActivity(SingleViewActivity.class, intent).setup().get();
    }
}
