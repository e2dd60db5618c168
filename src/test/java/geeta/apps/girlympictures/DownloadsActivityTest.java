package geeta.apps.girlympictures;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import geeta.apps.girlympictures.activity.DownloadsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadsActivityTest {

    @Test
    public void emptyFolderShowsEmptyMessage() {
        DownloadsActivity activity = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView empty = activity.findViewById(R.id.textView4);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
