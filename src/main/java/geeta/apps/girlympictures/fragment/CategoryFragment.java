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

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.f_2;
import com.google.android.gms.ads.k_2;
import com.google.android.gms.ads.l_2;

import geeta.apps.girlympictures.R;
import geeta.apps.girlympictures.activity.DpListActivity;
import geeta.apps.girlympictures.util.CategoryGridAdapter;

/**
 * Shows a fixed grid of categories with a banner ad. Tapping a cell opens DpListActivity for that
 * category, after an optional full-screen ad.
 */
public class CategoryFragment extends g.k.a.c {

    GridView gridView;
    CategoryGridAdapter categoryAdapter;
    private AdView adView;
    /**
     * These three arrays are parallel and indexed by grid position, so they must keep the same
     * length and order. Ids do not follow position: cell 0 sends id "7".
     */
    String[] categoryIds = {"7", "1", "2", "3", "4", "5", "6"};
    String[] categoryNames = {"Girly Wallpaper", "Girly Beautiful", "Girly Coffee", "Girly Friends", "Girly Love", "Girly Quotes", "Girly School"};
    int[] categoryIcons = {R.drawable.ic_wallpaper, R.drawable.ic_beau, R.drawable.ic_coffee, R.drawable.ic_frd, R.drawable.ic_love, R.drawable.ic_quotes, R.drawable.ic_school};

    com.google.android.gms.ads.x.a interstitialAd;
    /**
     * Set once an ad has actually been displayed and never reset, so this fragment instance shows
     * at most one full-screen ad.
     */
    boolean adShown = false;

    private void loadInterstitialAd() {

        f_2 adRequest = new f_2.a().c();

        com.google.android.gms.ads.x.a.a(f(), D(R.string.InterstitialAdId), adRequest, new com.google.android.gms.ads.x.b() {
            @Override
            public void a(l_2 loadAdError) {
                Log.i("TAG", loadAdError.c());
                // Clearing the reference lets the next tap request a fresh ad.
                interstitialAd = null;
            }

            @Override
            public void b(com.google.android.gms.ads.x.a interstitialAd) {
                CategoryFragment.this.interstitialAd = interstitialAd;
                Log.i("TAG", "onAdLoaded");
                // The reference is dropped after dismissal or a failed show, so the same ad object
                // is never shown twice.
                interstitialAd.b(new k_2() {
                    @Override
                    public void a() {
                        // Called when fullscreen content is dismissed.
                        CategoryFragment.this.interstitialAd = null;
                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void b(com.google.android.gms.ads.a adError) {
                        // Called when fullscreen content failed to show.
                        CategoryFragment.this.interstitialAd = null;
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void d() {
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
            interstitialAd.d(f());
        } else {
            Toast.makeText(f(), "Ad did not load", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public View Y(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        loadInterstitialAd();
        adView = view.findViewById(R.id.adBanner);
        f_2 adRequest = new f_2.a().c();
        adView.b(adRequest);
        gridView = (GridView) view.findViewById(R.id.gridView);
        categoryAdapter = new CategoryGridAdapter(m(), categoryNames, categoryIcons);
        gridView.setAdapter(categoryAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The ad is tried before navigation but never blocks it. When none is loaded the
                // user sees a toast, and a new load starts for a later tap.
                if (!adShown) {
                    showInterstitialAd();
                    if (interstitialAd == null)
                        loadInterstitialAd();
                }
                // The click index is used on the parallel arrays directly, so the adapter must
                // list categories in the same order.
                String catId = categoryIds[i];
                String catName = categoryNames[i];
                Intent intent = new Intent(m(), DpListActivity.class);
                intent.putExtra("catid", catId);
                intent.putExtra("catname", catName);
                e1(intent, 0);
            }
        });
        return view;
    }
}
