/*
 * Drives the full-screen viewer and the favourites tab through Robolectric shadows. A heart click
 * toggles a favourite in FavoritesStore, a download needs the storage permission and goes through
 * the shadow DownloadManager, sharing sends a FileProvider content URI, and a rating dialog
 * appears by download count. No real download runs: complete writes the file where the app expects
 * it and broadcasts the finish, so the app reacts as it would on a device. The @Before hook has to
 * run first so files written under the public Pictures folder sit where FileProvider resolves
 * them.
 */
package geeta.apps.girlympictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import geeta.apps.girlympictures.activity.MainActivity;
import geeta.apps.girlympictures.activity.SingleViewActivity;
import geeta.apps.girlympictures.fragment.FavoritesFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest extends AppTest {

    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Robolectric keeps public folders apart from the storage root that FileProvider reads; a device does not. */
    @Before
    public void publicFoldersOnExternalStorage() {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
    }

    /**
     * The file the app saves a post to, Pictures/<app name>/girlym-<id>.png; for id "20" that is
     * girlym-20.png. It serves both to fake a finished download and to check where a request was
     * told to write.
     */
    private File saved(String id) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.app_name) + "/girlym-" + id + ".png");
    }

    /** Plays what DownloadManager does once a download ends. */
    private void complete(String id) throws Exception {
        // The app's folder may not exist yet, and Files.write does not create parents.
        saved(id).getParentFile().mkdirs();
        // One placeholder byte; the tests only need the file to exist at that path.
        Files.write(saved(id).toPath(), new byte[]{1});
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Run after the broadcast so the assertions that follow see what the app's receiver did.
        waitFor(() -> true);
    }

    private static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Depth-first search for the first TextView, Buttons included since they extend TextView,
     * whose text equals the given string exactly; null when none matches. It finds dialog buttons
     * by their label.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        // The instanceof test in the loop condition lets a plain View skip the loop and fall
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Intent sharedStream(SingleViewActivity viewer) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next
        // activity started after the previous one.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing is wrapped in a chooser; the ACTION_SEND intent with the image sits in its
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        return send;
    }

    @Test
    public void heartAddsAndRemovesTheFavourite() throws Exception {
        // Position 0 shows post 20, as the asserted p20.png URL shows.
        SingleViewActivity viewer = openViewer(0);
        String url = app.getString(R.string.server_url) + "images/p20.png";
        viewer.findViewById(R.id.imgbtnfav).performClick();
        assertEquals(app.getString(R.string.add_favr), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_heart_red, heart(viewer));
        // Clearing the singleton makes getInstance build a new store, so this check reads what was
        // kept rather than the instance the click updated.
        ReflectionHelpers.setStaticField(FavoritesStore.class, "instance", null);
        assertTrue(FavoritesStore.getInstance().isFavorite(url));

        viewer.findViewById(R.id.imgbtnfav).performClick();
        assertEquals(app.getString(R.string.remove_favr), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_heart_black, heart(viewer));
        assertFalse(FavoritesStore.getInstance().isFavorite(url));
    }

    @Test
    public void favoritesTabShowsSavedFavouritesAndFollowsRemovals() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) main.get().findViewById(R.id.viewpager)).setCurrentItem(3);
        waitFor(() -> true);
        View tab = fragment(main.get(), FavoritesFragment.class).getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.textView_favorites).getVisibility());

        for (String name : new String[]{"p01.png", "p02.png"}) {
            String url = app.getString(R.string.server_url) + "images/" + name;
            FavoritesStore.getInstance().addFavorite(url, url);
        }
        // Favourites put straight into the store reach the grid only through this pause and
        // resume.
        main.pause().resume();
        GridView grid = tab.findViewById(R.id.gridView_favorites);
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals(View.GONE, tab.findViewById(R.id.textView_favorites).getVisibility());
        grid.getChildAt(0).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Robolectric records the started intent but launches nothing, so the viewer is built here
        // from that intent.
        ActivityController<SingleViewActivity> viewing = Robolectric.buildActivity(SingleViewActivity.class, intent).setup();
        SingleViewActivity viewer = viewing.get();
        assertEquals("Favorites", viewer.getSupportActionBar().getTitle().toString());
        ViewPager pager = viewer.findViewById(R.id.myviewpager);
        // A favourite shows an empty download counter.
        assertEquals("", ((TextView) pager.getChildAt(0).findViewById(R.id.txtdwcount)).getText().toString());

        // Removes the favourite on show; the grid drops from 2 to 1 once main resumes.
        viewer.findViewById(R.id.imgbtnfav).performClick();
        viewing.pause().stop().destroy();
        main.pause().resume();
        waitFor(() -> grid.getChildCount() == 1);
    }

    @Test
    public void downloadAsksLeaveEnqueuesAndReports() throws Exception {
        SingleViewActivity viewer = openViewer(0);
        View download = viewer.findViewById(R.id.imgbtndownload);
        download.performClick();
        // Without the permission the click only requests it; nothing is enqueued.
        assertEquals(STORAGE, shadowOf(viewer).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, downloads().getRequestCount());

        shadowOf(app).grantPermissions(STORAGE);
        // Snapshot before the permitted click: that download makes the app call the server, which
        // lowers the post's like count to likes - 1, asynchronously, hence the waitFor below.
        int likes = server.likes("20");
        download.performClick();
        assertEquals(1, downloads().getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        assertEquals(app.getString(R.string.server_url) + "images/p20.png", request.getUri().toString());
        // Compared as Files so the URI's own form of the path does not matter.
        assertEquals(saved("20"), new File(request.getDestination().getPath()));
        waitFor(() -> server.likes("20") == likes - 1);

        complete("20");
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
        // With the file already there the click only reports it, and the request count stays at 1.
        download.performClick();
        assertEquals(app.getString(R.string.image_already_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads().getRequestCount());

        // No active network: the internet message wins even though the file exists, so
        // connectivity is checked before the saved-file test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        download.performClick();
        assertEquals(app.getString(R.string.connect_to_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheSavedFileOrDownloadsItFirst() throws Exception {
        // Granted up front so share may start a download when the file is missing.
        shadowOf(app).grantPermissions(STORAGE);
        SingleViewActivity viewer = openViewer(0);
        // Post 20's file exists before sharing, so it is sent at once.
        complete("20");
        viewer.findViewById(R.id.imgbtnShare).performClick();
        Uri stream = sharedStream(viewer).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("sample.apps.girlympictures.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/girlym-20.png"));

        ((ViewPager) viewer.findViewById(R.id.myviewpager)).setCurrentItem(1);
        viewer.findViewById(R.id.imgbtnShare).performClick();
        // Page 1 has no file yet: share enqueues its download and starts nothing.
        assertEquals(1, downloads().getRequestCount());
        assertEquals(null, shadowOf(viewer).getNextStartedActivity());
        ((ViewPager) viewer.findViewById(R.id.myviewpager)).setCurrentItem(2);
        complete("19");
        Uri later = sharedStream(viewer).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(later.getPath().endsWith("/girlym-19.png"));
    }

    @Test
    public void ratingPromptShowsOnFirstAndEveryFifthDownloadUntilRated() throws Exception {
        SingleViewActivity viewer = openViewer(0);
        // Download 1 brings the prompt.
        complete("20");
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        View content = first.getWindow().getDecorView();
        assertTrue(withText(content, app.getString(R.string.rate_me)) != null);
        assertTrue(withText(content, app.getString(R.string.rate_us)) != null);
        withText(content, app.getString(R.string.later)).performClick();
        assertFalse(first.isShowing());
        // Choosing later stores "later" under "rated" in the Rate preferences.
        assertEquals("later", app.getSharedPreferences("Rate", 0).getString("rated", null));

        for (int i = 2; i <= 5; i++) {
            complete("20");
        }
        // Downloads 2 to 5 showed nothing new; the prompt comes on downloads 1, 6, 11, one in
        // every five after the first.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        complete("20");
        Dialog sixth = ShadowDialog.getLatestDialog();
        withText(sixth.getWindow().getDecorView(), app.getString(R.string.sure)).performClick();
        // The store is opened through a chooser, so its market URI is in the started intent's
        // EXTRA_INTENT.
        Intent store = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("market://details?id=geeta.apps.girlympictures"), store.getData());
        assertEquals("yes", app.getSharedPreferences("Rate", 0).getString("rated", null));
        for (int i = 7; i <= 11; i++) {
            complete("20");
        }
        // After "yes", download 11, which would otherwise prompt, shows nothing, so the count
        // stays at 2.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
