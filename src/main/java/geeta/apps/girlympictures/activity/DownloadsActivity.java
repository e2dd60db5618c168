/*
 * Shows the images saved in the app's folder under the public Pictures directory as a grid, with
 * the newest first. onCreate starts LoadImagesTask, which fills imagePaths in the background; its
 * onPostExecute then attaches ImageAdapter, which reads that same list, and shows an empty-state
 * text when nothing was found. Tapping a cell opens PagerPhotoActivity with the tapped index and
 * the whole path list. onResume can restore a grid position from shared preferences, then resets
 * the stored values.
 */
package geeta.apps.girlympictures.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.wang.avi.AVLoadingIndicatorView;

import geeta.apps.girlympictures.R;
import geeta.apps.girlympictures.util.AppUtils;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings("ConstantConditions")
public class DownloadsActivity extends AppCompatActivity {

	/**
	 * Written only by LoadImagesTask and read by ImageAdapter and the click intent, so the adapter
	 * is attached only after the task has filled it.
	 */
	private ArrayList<String> imagePaths = new ArrayList<>();
	private GridView gridView;


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applies the slide animation pair to the transition that the default back handling
		// starts.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloads);
		Toolbar myToolbar = findViewById(R.id.toolbar_downloads);
		setSupportActionBar(myToolbar);
		myToolbar.setTitle(R.string.downloads);
		if(getSupportActionBar()!=null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		// This runs before gridView is assigned, but onPostExecute is posted to the main thread
		// and cannot run until onCreate has returned.
		new LoadImagesTask().execute();
		gridView = findViewById(R.id.gridView_downloads);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			// After going back, home still falls through to the superclass instead of returning
			// true.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Acts as a one-shot restore request: the stored position is applied only when backPressed
		// is true. Both keys are reset on every resume, so the next resume starts at the top
		// unless the flag is set again.
		SharedPreferences sharedPref = getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		boolean backPressed = sharedPref.getBoolean("backPressed", false);
		if (backPressed) {
			gridView.setSelection(sharedPref.getInt("listViewPosition", 0));
		}
		editor.putInt("listViewPosition", 0);
		editor.putBoolean("backPressed", false);
		editor.apply();
	}

	class LoadImagesTask extends AsyncTask<String, Integer, String> {

		/**
		 * Looked up when the task is constructed in onCreate, which happens after setContentView.
		 */
		AVLoadingIndicatorView progressIndicator = findViewById(R.id.av_loading_downloads);

		@Override
		public String doInBackground(String... strings) {
			// listFiles returns null when this folder is missing or unreadable, and imagePaths
			// then stays empty.
			File folder = new File(Environment.getExternalStoragePublicDirectory(Environment
					.DIRECTORY_PICTURES), getResources().getString(R.string.app_name));
			File[] files = folder.listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					String fileName = file.getName();
					// The suffix match is case-sensitive, so a name such as "a.JPG" is skipped.
					return fileName.endsWith(".jpg") ||
							fileName.endsWith(".jpeg") ||
							fileName.endsWith(".png") ||
							fileName.endsWith(".gif");
				}
			});
			if (files != null) {
				// Sorts by modification time, newest first: files modified at times 10 and 20 end
				// up in the order 20, 10.
				Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
				// Cleared so that a repeated run replaces the list instead of appending to it.
				imagePaths.clear();
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					imagePaths.add(file.getAbsolutePath());
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(String s) {
			super.onPostExecute(s);
			progressIndicator.setVisibility(View.GONE);
			gridView.setAdapter(new ImageAdapter());
			// True when the folder is missing or holds no matching files.
			if (imagePaths.isEmpty()) {
				TextView emptyTV = findViewById(R.id.textView4);
				emptyTV.setTypeface(AppUtils.getTypeface());
				emptyTV.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressIndicator.setVisibility(View.VISIBLE);
		}
	}

	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are addressed only by position; no item object or stable id is exposed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the ViewHolder stored in its tag, so the image view is looked
			// up only once per inflated row.
			if (convertView == null) {
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.single_row_pictures, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The file scheme prefix makes Glide load the absolute path as a local file URI.
			String path = "file:///" + imagePaths.get(position);
			Glide.with(getApplicationContext()).load(path)
					.placeholder(R.drawable.loading).into(holder.imageView);
			// The listener is replaced on every bind, so a recycled cell opens its current
			// position and not the one it was first created for.
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DownloadsActivity.this, PagerPhotoActivity.class);
					intent.putExtra("position", position);
					// The full list is passed so the pager can move through every download,
					// starting at the tapped position.
					intent.putStringArrayListExtra("arrayList", imagePaths);
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView imageView;

			ViewHolder(View view) {
				imageView = view.findViewById(R.id.grid_image);
			}
		}
	}
}
