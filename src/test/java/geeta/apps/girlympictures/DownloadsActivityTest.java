/*
 * Tests the Downloads screen as MainActivity's menu opens it. An empty picture folder shows the
 * empty message, and up finishes the screen. Saved images are listed newest first, skipping
 * non-image files, and open in PagerPhotoActivity at the tapped one. The hand-back through shared
 * preferences is also checked: after the pager closes on another page, resuming Downloads selects
 * that page and resets the stored values.
 */
package geeta.apps.girlympictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import geeta.apps.girlympictures.activity.DownloadsActivity;
import geeta.apps.girlympictures.activity.MainActivity;
import geeta.apps.girlympictures.activity.PagerPhotoActivity;
import geeta.apps.girlympictures.util.AppUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class DownloadsActivityTest extends AppTest {

    /** The Downloads screen as MainActivity's menu item opens it. */
    private static ActivityController<DownloadsActivity> openDownloads() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The intent comes from the shadow, so DownloadsActivity starts with exactly what
        // MainActivity sent.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_downloads));
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(DownloadsActivity.class, intent).setup();
    }

    @Test
    public void emptyFolderShowsEmptyMessageAndUpGoesBack() throws Exception {
        DownloadsActivity activity = openDownloads().get();
        TextView empty = activity.findViewById(R.id.textView4);
        // The message shows only after the folder is scanned, hence the wait.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // assertSame requires the very Typeface object that AppUtils returns, not just an equal
        // one.
        assertSame(AppUtils.getTypeface(), empty.getTypeface());
        assertEquals("Downloads", activity.getSupportActionBar().getTitle().toString());
        // android.R.id.home is the up button in the action bar.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedPicturesOpenInThePagerAndBackReturnsToTheLastShown() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
        folder.mkdirs();
        // Four image extensions and one .txt file, whose bytes are still a PNG, so only the
        // extension can exclude it.
        String[] names = {"a.jpg", "b.jpeg", "c.png", "d.gif", "e.txt"};
        List<String> newestFirst = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            File file = new File(folder, names[i]);
            Files.copy(new File("stubs/server/images/p0" + (i + 1) + ".png").toPath(), file.toPath());
            // Times of 1,000,000 ms × (i+1) make a.jpg the oldest and e.txt the newest.
            file.setLastModified(1_000_000L * (i + 1));
            if (i < 4) {
                // Inserting at the front reverses the order, giving d.gif, c.png, b.jpeg, a.jpg.
                newestFirst.add(0, file.getAbsolutePath());
            }
        }
        ActivityController<DownloadsActivity> downloads = openDownloads();
        GridView grid = downloads.get().findViewById(R.id.gridView_downloads);
        // Four cells, because the .txt file is left out.
        waitFor(() -> grid.getChildCount() == 4);
        assertEquals(View.GONE, downloads.get().findViewById(R.id.textView4).getVisibility());

        // Cell 1 is c.png; the intent must carry the whole newest-first list.
        grid.getChildAt(1).performClick();
        Intent intent = shadowOf(downloads.get()).getNextStartedActivity();
        assertEquals(newestFirst, intent.getStringArrayListExtra("arrayList"));
        PagerPhotoActivity photos = Robolectric.buildActivity(PagerPhotoActivity.class, intent).setup().get();
        ViewPager pager = photos.findViewById(R.id.myviewpager);
        // The pager opens at the tapped index.
        assertEquals(1, pager.getCurrentItem());
        // Index 2 is b.jpeg, so back stores listViewPosition 2 and backPressed true.
        pager.setCurrentItem(2);
        photos.onBackPressed();
        assertTrue(photos.isFinishing());

        // pause then resume runs the Downloads screen's onResume, where the stored values are
        // read.
        downloads.pause().resume();
        // The grid selects the picture last shown in the pager.
        assertEquals(2, grid.getSelectedItemPosition());
        SharedPreferences settings = downloads.get().getSharedPreferences("SettingsActivity", 0);
        // After resume the flag reads false and the position 0, so the hand-back is used once and
        // then reset.
        assertFalse(settings.getBoolean("backPressed", true));
        assertEquals(0, settings.getInt("listViewPosition", -1));
    }
}
