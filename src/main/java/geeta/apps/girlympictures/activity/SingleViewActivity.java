/*
 * Shows a list of pictures, passed in by intent, one per page in a swipeable pager, with buttons
 * to download, share or favorite the picture on screen. Download and share both go through
 * saveImage, which hands the file to the system DownloadManager under the app's folder in
 * Pictures. pendingAction records which of the two was asked for, and the completion receiver
 * reads it to either toast or share the saved file. Each completion also advances a counter in the
 * "Rate" preferences that decides when a rating dialog appears. Interstitial ads are loaded at
 * start and offered after a run of page changes or on leaving after a download, until one has been
 * shown.
 */
package geeta.apps.girlympictures.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import geeta.apps.girlympictures.FavoritesStore;
import geeta.apps.girlympictures.R;
import geeta.apps.girlympictures.model.PictureItem;
import geeta.apps.girlympictures.network.LikeService;
import geeta.apps.girlympictures.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the pictures one at a time in a pager
 */
public class SingleViewActivity extends AppCompatActivity implements View.OnClickListener {

    ImageButton favButton;
    ImageButton shareButton;
    ImageButton downloadButton;
    /**
     * 0 means a plain download and 1 means download-then-share. saveImage and downloadReceiver
     * both branch on it, so it must be set before saveImage is called.
     */
    int pendingAction;
    /**
     * The page index captured when share was tapped, so the receiver shares the file that was
     * requested even if the user has paged away since.
     */
    int sharePosition;
    /**
     * Set only when saveImage actually enqueues a download. onBackPressed uses it to decide
     * whether to offer the interstitial.
     */
    boolean downloadStarted;
    /**
     * Counts page selections toward the next interstitial attempt in onPageSelected.
     */
    int pageChangeCount = 0;
    /**
     * Becomes true once an interstitial has appeared; after that no page-change or back-press path
     * tries to show another.
     */
    boolean adShown = false;
    private int currentPosition;
    private ArrayList<PictureItem> pictures;
    private String title;
    private AdView adBanner;
    /**
     * Holds the currently loaded ad, or null while none is ready. The load callbacks write it, and
     * dismissal or a show failure clears it.
     */
    InterstitialAd interstitialAd;
    /**
     * Registered in onCreate for DownloadManager's completion broadcast and removed in onDestroy.
     * It reacts to each completion broadcast it receives, choosing its branch by pendingAction.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (pendingAction == 0)
                Toast.makeText(getApplicationContext(), "Download complete", Toast.LENGTH_SHORT).show();
            else {
                // The share branch rebuilds the same name saveImage uses ("girlym-" + id +
                // extension from the last dot). If either naming changes alone, fp.exists() is
                // false and nothing is shared. The path comes from the picture whose share was
                // tapped, even if the pager has moved on since.
                String fileTitle = "girlym-" + pictures.get(sharePosition).id;
                String url = pictures.get(sharePosition).imageUrl;
                String extension = url.substring(url.lastIndexOf("."));
                File fp = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getResources().getString(R.string.app_name) +
                        "/" + fileTitle.concat(extension));
                if (fp.exists()) {
                    shareFile(fp);
                }
            }
            // The counter is bumped before it is read below. SharedPreferences.apply updates the
            // in-memory values at once, so the read sees the new count.
            incrementDownloadCount();
            final SharedPreferences prefs_rating = getSharedPreferences("Rate", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs_rating.edit();
            // Built on every completion but shown only when the check below passes. Either button
            // records the choice under "rated".
            MaterialDialog.Builder builder = new MaterialDialog.Builder(SingleViewActivity.this)
                    .backgroundColorRes(R.color.rating_dialog_bg)
                    .title(getString(R.string.rate_me))
                    .titleColorRes(R.color.white)
                    .content(R.string.rate_us)
                    .contentColorRes(R.color.white)
                    .positiveText(getString(R.string.sure))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(final MaterialDialog dialog,
                                      final DialogAction which) {
                            final Intent intent_rate = new Intent(Intent.ACTION_VIEW);
                            // Opens the store listing for this app's own package through a
                            // chooser.
                            intent_rate.setData(Uri.parse("market://details?id=" + SingleViewActivity.this.getApplication().getPackageName()));
                            startActivity(Intent.createChooser(intent_rate, getString(R.string.launch_playstore)));
                            // Storing "yes" stops the dialog for good, since it is shown only
                            // while "rated" is "later".
                            editor.putString("rated", "yes");
                            editor.apply();
                        }
                    })
                    .negativeText(getString(R.string.later))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(final MaterialDialog dialog,
                                      final DialogAction which) {
                            // Stores "later" (the same as the default), so the dialog can come
                            // back on a later cycle.
                            editor.putString("rated", "later");
                            editor.apply();
                            dialog.cancel();
                        }
                    });
            // With the cycle in incrementDownloadCount, the count reads 1 on the 1st, 6th, 11th…
            // completion, so the dialog appears once every five completions while unrated.
            int downloadCount = prefs_rating.getInt("numberOfDownloads", 3);
            final String didRate = prefs_rating.getString("rated", "later");
            if (downloadCount == 1 && didRate.equals("later")) {
                builder.show();
            }
        }
    };


    /**
     * Cycles the stored count through 0,1,2,3,4 and back to 0. Example: a stored 4 is greater than
     * 3, so 0 is written, and the next call writes 1 again.
     */
    private void incrementDownloadCount() {
        final SharedPreferences shrd = getSharedPreferences("Rate", Context.MODE_PRIVATE);
        final SharedPreferences.Editor edt = shrd.edit();
        int alreadyDownloaded = shrd.getInt("numberOfDownloads", 0);

        if (alreadyDownloaded > 3) {
            edt.putInt("numberOfDownloads", 0);
        } else {
            edt.putInt("numberOfDownloads", ++alreadyDownloaded);
        }
        edt.apply();

    }

    /**
     * Favorites are keyed by the image URL, which is passed as both key and value. The heart icon
     * is switched here to match the new state, and any error from adding is shown as a toast.
     */
    private void toggleFavorite() {
        if (FavoritesStore.getInstance().isFavorite(pictures.get(currentPosition).imageUrl)) {
            FavoritesStore.getInstance().removeFavorite(pictures.get(currentPosition).imageUrl);
            Toast.makeText(this, getResources().getString(R.string.remove_favr), Toast.LENGTH_SHORT).show();
            favButton.setImageResource(R.drawable.ic_heart_black);
        } else {
            try {
                FavoritesStore.getInstance().addFavorite(pictures.get(currentPosition).imageUrl, pictures.get(currentPosition).imageUrl);
                Toast.makeText(this, getResources().getString(R.string.add_favr), Toast.LENGTH_SHORT).show();
                favButton.setImageResource(R.drawable.ic_heart_red);
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Needs a connection and write permission. Without permission it only makes the request, and
     * the grant callback starts nothing, so the download runs on a later tap once permission is
     * held.
     */
    private void downloadImage() {
        if (!AppUtils.isOnline()) {
            AppUtils.showToast(getString(R.string.connect_to_internet));
        } else {
            //Check for write permission (Writing downloaded image to SDCARD)
            int permission = ContextCompat.checkSelfPermission(getApplicationContext(),
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                String[] PERMISSIONS_STORAGE = {
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                };
                ActivityCompat.requestPermissions(SingleViewActivity.this, PERMISSIONS_STORAGE, 100);
            } else {
                // Must be set before saveImage, which reads it to pick the download-only branch.
                pendingAction = 0;
                saveImage(pictures.get(currentPosition).imageUrl, pictures.get(currentPosition).id);
                // Called right after the download is queued, and only when the picture has an id.
                if (pictures.get(currentPosition).id != null)
                    LikeService.getInstance().toggleLike(0, pictures.get(currentPosition).id, null);
            }
        }
    }


    /**
     * Setup view pager and its adapter
     */
    private void setupPager() {
        // The adapter reads the activity's pictures and title fields, so those must be loaded
        // before this runs.
        ViewPager myPager = findViewById(R.id.myviewpager);
        final PagerAdapter adapter = new PictureAdapter(this);
        adapter.notifyDataSetChanged();
        myPager.setAdapter(adapter);
        // Moves to the starting page before the listener is attached, so onPageSelected does not
        // fire for it. The heart icon for the first page is set by hand at the end of this method.
        myPager.setCurrentItem(currentPosition, true);

        // add OnPageChangeListener
        myPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position,
                                       float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Rebuilds the action bar menu for the newly selected page.
                invalidateOptionsMenu();
                // The first attempt comes on the 8th selection. Resetting to 1 means every 7
                // further selections trigger another attempt, but only while no ad has been shown
                // yet.
                if (++pageChangeCount >= 8) { // Show ad periodically while paging
                    pageChangeCount = 1;
                    if (!adShown) {
                        showInterstitialAd();
                        // showInterstitialAd only toasts when nothing is loaded, so a load is
                        // started here for the next attempt.
                        if (interstitialAd == null) {
                            loadInterstitialAd();
                        }
                    }
                }
                if (FavoritesStore.getInstance().isFavorite(pictures.get(currentPosition).imageUrl)) {
                    favButton.setImageResource(R.drawable.ic_heart_red);
                } else {
                    favButton.setImageResource(R.drawable.ic_heart_black);
                }
            }

        });
        if (FavoritesStore.getInstance().isFavorite(pictures.get(currentPosition).imageUrl)) {
            favButton.setImageResource(R.drawable.ic_heart_red);
        } else {
            favButton.setImageResource(R.drawable.ic_heart_black);
        }
    }

    //Link the buttons to their id
    private void setupButtons() {
        // These must be assigned before setupPager, which sets favButton's icon.
        shareButton = findViewById(R.id.imgbtnShare);
        shareButton.setOnClickListener(this);
        downloadButton = findViewById(R.id.imgbtndownload);
        downloadButton.setOnClickListener(this);
        favButton = findViewById(R.id.imgbtnfav);
        favButton.setOnClickListener(this);
    }

    /*
     * Method for loading the interstitial add.Stores the ad to interstitialAd instance
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Loads asynchronously. interstitialAd stays null until onAdLoaded, so a show attempt
        // before then only toasts.
        InterstitialAd.load(this, getString(R.string.InterstitialAdId),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("TAG", loadAdError.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i("TAG", "onAdLoaded");
                        // Once attached, these callbacks keep interstitialAd and adShown in step
                        // with what the ad does on screen.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                interstitialAd = null;
                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                interstitialAd = null;
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                adShown = true;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }
                });
    }

    /**
     * Same connectivity and permission gate as downloadImage. When allowed, it records share mode
     * and the current page, then reuses saveImage so the file is downloaded first if missing.
     */
    private void shareImage() {
        if (!AppUtils.isOnline()) {
            AppUtils.showToast(getString(R.string.connect_to_internet));
        } else {
            //Check for write permission (Writing downloaded image to SDCARD)
            int permission = ContextCompat.checkSelfPermission(getApplicationContext(),
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                String[] PERMISSIONS_STORAGE = {
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                };
                //Ask for permission to download
                ActivityCompat.requestPermissions(SingleViewActivity.this, PERMISSIONS_STORAGE, 100);
            } else {
                pendingAction = 1;
                // Copied now because currentPosition changes as the user pages while the download
                // runs.
                sharePosition = currentPosition;
                saveImage(pictures.get(currentPosition).imageUrl, pictures.get(currentPosition).id);
            }
        }
    }

    /**
     * The authority string must match a FileProvider declared for the app whose paths cover this
     * Pictures folder, or getUriForFile throws. The read-grant flag lets the chosen app open the
     * content URI.
     */
    private void shareFile(File fp) {
        Uri fileUri = FileProvider.getUriForFile(this,
                "sample.apps.girlympictures.provider",
                fp);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra(Intent.EXTRA_STREAM, fileUri);
        startActivity(Intent.createChooser(share, "Share Image using"));
    }


    /**
     * Show interstitial ad
     */
    private void showInterstitialAd() {
        // Does nothing beyond a toast when no ad is loaded. Callers start a new load in that case.
        if (interstitialAd != null)
            interstitialAd.show(this);
        else {
            Toast.makeText(this, "Ad did not load", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves the picture to the app's folder in Pictures, or shares it when it is already there
     */
    public void saveImage(String url, String id) {
        // Builds <Pictures>/<app_name>/girlym-<id><ext>, and downloadReceiver rebuilds the same
        // path for sharing. Example: url ".../photo.png" with id "42" gives girlym-42.png.
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getResources().getString(R.string.app_name));
        if (!directory.exists()) {
            directory.mkdirs();
        }
        String extension;
        if (url == null || url.isEmpty()) {
            extension = ".jpg";
        } else {
            // The extension runs from the last dot of the whole URL. An empty or null URL falls
            // back to ".jpg".
            extension = url.substring(url.lastIndexOf("."));
        }
        String fileTitle = "girlym-" + id;
        // Relative to the public Pictures directory, as setDestinationInExternalPublicDir expects.
        String destination = "/" + getResources().getString(R.string.app_name) + "/" + fileTitle + extension;
        File fp = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getResources().getString(R.string.app_name) + "/" + fileTitle + extension);
        // An existing file is never downloaded again. Download mode just reports it, and share
        // mode shares it at once without waiting for any broadcast.
        if (fp.exists()) {
            if (pendingAction == 0) {
                Toast.makeText(getApplicationContext(), R.string.image_already_saved, Toast.LENGTH_SHORT).show();
            } else {
                shareFile(fp);
            }
            return;
        }
        downloadStarted = true;
        try {
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // Only a plain download gets a title, a description, a completion notification and the
            // no-roaming limit. A share download uses the request defaults apart from network
            // types and destination.
            if (pendingAction == 0) {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setAllowedOverRoaming(false)
                        .setTitle(getApplicationContext().getResources().getString(R.string.app_name))
                        .setDescription("Downloading...")
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, destination);
            } else {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, destination);
            }
            downloadManager.enqueue(request);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    getApplicationContext().getResources().getString(R.string.retry_download), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {

        /*
         * Display ad when the back button is pressed, only if a ad is not shown during this activity
         */
        if (downloadStarted && !adShown) {
            // Offered only if a download was started here and no interstitial has appeared yet.
            // The activity still finishes right after, through super.
            showInterstitialAd();
            if (interstitialAd == null) {
                loadInterstitialAd();
            }
        }
        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        // Routes each button to its action by view id. These ids are the three buttons wired up in
        // setupButtons.
        switch (v.getId()) {
            case R.id.imgbtndownload:
                downloadImage();
                break;
            case R.id.imgbtnfav:
                toggleFavorite();
                break;
            case R.id.imgbtnShare:
                shareImage();
                break;

        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singleview);
        // Reset on every creation so a recreated activity starts the ad and back-press logic
        // afresh.
        pageChangeCount = 0;
        downloadStarted = false;
        Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.slide_msg), Toast.LENGTH_SHORT).show();


        // Create an ad request.
        adBanner = findViewById(R.id.adBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        adBanner.loadAd(adRequest);

        /**
         * load interstitial ad
         */
        loadInterstitialAd();


        // Registered before the pictures are read. The receiver uses pictures only when a
        // completion arrives, which needs a download started from this screen.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The intent must carry "position", "title" and "arrayList". getExtras() is dereferenced
        // directly and the list feeds the pager.
        currentPosition = this.getIntent().getExtras().getInt("position");
        this.title = this.getIntent().getExtras().getString("title");
        this.pictures = this.getIntent().getParcelableArrayListExtra("arrayList");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(this.title);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setupButtons();
        //restore states
        if (savedInstanceState != null) {
            // A saved page index overrides the one from the intent, so rotation keeps the current
            // picture.
            currentPosition = savedInstanceState.getInt("position");
        }

        // Must come after setupButtons and after pictures and title are loaded, because the pager
        // and the favorite icon use all three.
        setupPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering is wrapped so an exception there is only logged and does not interrupt
        // teardown.
        try {
            if (downloadReceiver != null) {
                unregisterReceiver(downloadReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Goes through the same back path, including the interstitial check, and then
                // still falls through to super.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case 100:

                // On a grant nothing runs; on denial or an empty result the user is told why
                // nothing happened.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                } else {

                    Toast.makeText(getApplicationContext(), "Give permission to app to download pictures.", Toast.LENGTH_LONG).show();
                }
                return;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Read back in onCreate to restore the page after recreation.
        savedInstanceState.putInt("position", currentPosition);
    }

    /**
     * Pager adapter showing one PictureItem per page
     */
    class PictureAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private Context context;

        PictureAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
        }

        @Override
        public void destroyItem(ViewGroup view,
                                int position, Object object) {
            // The cast means the root of pager_item must be a RelativeLayout.
            view.removeView((RelativeLayout) object);

        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching and then added by hand below, so the view is in the
            // container when it is returned as the page key.
            View itemView = inflater.inflate(R.layout.pager_item, container, false);
            // Locate the views in pager_item.xml
            TextView txtdownload = itemView.findViewById(R.id.txtdwcount);
            ImageView imageView = itemView.findViewById(R.id.grid_image);

           /*--------------------------------Setting Values to UI Elements-------------------------------*/

            txtdownload.setText(title.equals("Favorites") ? "" : pictures.get(position).downloads + " Downloads");
            // Glide loads the image asynchronously, showing the placeholder until it arrives.
            Glide.with(context).load(pictures.get(position).imageUrl).placeholder(R.drawable.sloading).into(imageView);

            container.addView(itemView);
            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }
    }

}
