/*
 * Keeps a static reference to the running Application, set in onCreate, so singletons such as
 * FavoritesStore and ApiClient can reach a Context and the server URL without one being passed in.
 */
package geeta.apps.girlympictures;

import android.app.Application;

/**
 * The application, registered in the manifest; gives the app's context to the classes that have
 * none of their own.
 */
public class AppController extends Application {

    private static AppController instance;

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line runs.
        instance = this;
    }

    /**
     * The folder holding the post images, under the server's base URL.
     */
    public String getImageBaseUrl() {
        // Plain string joining, so server_url must end with a slash.
        return getString(R.string.server_url) + "images/";
    }
}
