/*
 * Shows a fixed grid of picture categories with a banner ad, and opens the picture list for the
 * tapped category. The three arrays are read in parallel by grid position, so entry i of the ids,
 * names and icons belongs to one category. An interstitial ad is loaded when the view is created
 * and offered on taps until one has actually been shown. After that, the adShown flag, set from
 * the ad's own callback, stops further ad attempts for this fragment instance.
 */
package geeta.apps.girlympictures.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import geeta.apps.girlympictures.R;
import geeta.apps.girlympictures.activity.DpListActivity;
import geeta.apps.girlympictures.util.CategoryGridAdapter;

public class CategoryFragment extends Fragment {

    GridView gridView;
    CategoryGridAdapter categoryAdapter;
    private AdView adView;
    /**
     * Parallel to categoryNames and categoryIcons, so all three must keep the same length and
     * order. Position 0 sends id "7" with "Girly Wallpaper" and position 1 sends "1" with "Girly
     * Beautiful", so the ids do not follow grid order.
     */
    String[] categoryIds = {"7", "1", "2", "3", "4", "5", "6"};
    String[] categoryNames = {"Girly Wallpaper", "Girly Beautiful", "Girly Coffee", "Girly Friends", "Girly Love", "Girly Quotes", "Girly School"};
    int[] categoryIcons = {R.drawable.ic_wallpaper, R.drawable.ic_beau, R.drawable.ic_coffee, R.drawable.ic_frd, R.drawable.ic_love, R.drawable.ic_quotes, R.drawable.ic_school};

    InterstitialAd interstitialAd;
    /**
     * Set true only once an interstitial reaches the screen, and nothing here resets it, so later
     * taps go straight to the category.
     */
    boolean adShown = false;

    private void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading is asynchronous: interstitialAd stays null until onAdLoaded runs, so a tap
        // before then gets the toast instead of an ad.
        InterstitialAd.load(getActivity(), getString(R.string.InterstitialAdId), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("TAG", loadAdError.getMessage());
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The callback parameter shadows the field, hence the qualified name to keep the
                // loaded ad.
                CategoryFragment.this.interstitialAd = interstitialAd;
                Log.i("TAG", "onAdLoaded");
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    // Dropping the reference after dismissal or a failed show keeps the same ad
                    // object from being shown a second time.
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        CategoryFragment.this.interstitialAd = null;
                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        CategoryFragment.this.interstitialAd = null;
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // This is the only place adShown becomes true, so a failed show leaves ads
                        // enabled for the next tap.
                        adShown = true;
                        // Called when fullscreen content is shown.
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }
        });
    }

    private void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(getActivity());
        } else {
            Toast.makeText(getActivity(), "Ad did not load", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        loadInterstitialAd();
        adView = view.findViewById(R.id.adBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        gridView = view.findViewById(R.id.gridView);
        categoryAdapter = new CategoryGridAdapter(getContext(), categoryNames, categoryIcons);
        gridView.setAdapter(categoryAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (!adShown) {
                    showInterstitialAd();
                    // After the toast for a missing ad, a fresh load starts so a later tap can
                    // show it. When show did start, the field is still set at this point and no
                    // reload happens.
                    if (interstitialAd == null)
                        loadInterstitialAd();
                }
                String catId = categoryIds[i];
                String catName = categoryNames[i];
                Intent intent = new Intent(getContext(), DpListActivity.class);
                intent.putExtra("catid", catId);
                intent.putExtra("catname", catName);
                // The category opens whether or not an ad appeared, with its id and name under the
                // keys "catid" and "catname" and request code 0.
                startActivityForResult(intent, 0);
            }
        });
        return view;
    }
}
