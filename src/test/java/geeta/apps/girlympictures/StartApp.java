/*
 * Launches the activity the manifest marks as launcher, waits until the post grid has both items
 * and laid-out rows, then logs the tab titles and the post count and renders the whole window into
 * a PNG. It relies on the inherited waitFor to let asynchronous loading settle before anything is
 * read.
 */
package geeta.apps.girlympictures;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way its host does here (README): the stub server, then the manifest's
 * launcher activity; prints what it shows and saves a picture of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // The launcher is read from the manifest's launch intent rather than named, so the test
        // starts whichever activity the app declares; with no launcher entry the intent is null
        // and the next line fails.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Both checks are needed: the adapter can report items before the RecyclerView has laid
        // out any child rows, and the picture needs rows.
        waitFor(() -> grid.getAdapter().getItemCount() > 0 && grid.getChildCount() > 0);
        // A fixed second for images still loading in the background before the screen is drawn.
        Thread.sleep(1000);
        waitFor(() -> true);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        System.out.println("Latest shows " + grid.getAdapter().getItemCount() + " posts");
        View screen = activity.getWindow().getDecorView();
        // Sized to the decor view after layout; the class's NATIVE graphics mode is what lets draw
        // paint real pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream creates no folders,
        // so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png");
    }
}
