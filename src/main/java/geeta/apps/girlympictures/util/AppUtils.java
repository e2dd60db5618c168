/*
 * Static helpers that use the application instance from AppController for assets, system services
 * and toasts, so they work only once that instance exists. The typeface is loaded once and then
 * cached in a static field.
 */
package geeta.apps.girlympictures.util;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import geeta.apps.girlympictures.AppController;

public class AppUtils {

    public static Typeface typeface;

    /**
     * Removes only the ASCII space character, so "a b c" becomes "abc" while tabs and other
     * whitespace stay.
     */
    public static String removeSpaces(String s) {
        s = s.replace(" ", "");
        return s;
    }

    public static Typeface getTypeface() {
        // Loaded lazily on the first call; later calls return the same cached object.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(AppController.getInstance().getAssets(),
                    "fonts/font.ttf");
        }
        return typeface;
    }

    public static Boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean isConnected = false;
        // A null network info, meaning there is no active network, counts as offline.
        if (null != networkInfo) {
            isConnected = networkInfo.isConnected();
        }
        return isConnected;
    }

    public static void showToast(String message) {
        Toast.makeText(AppController.getInstance(), message, Toast.LENGTH_SHORT).show();
    }
}
