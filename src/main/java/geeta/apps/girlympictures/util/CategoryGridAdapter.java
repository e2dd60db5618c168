/*
 * Feeds an AdapterView with one tile per title, each tile made from a title and the icon resource
 * at the same index. Rows are inflated from grid_category or reused from convertView, then filled
 * in getView.
 */
package geeta.apps.girlympictures.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import geeta.apps.girlympictures.R;

public class CategoryGridAdapter extends BaseAdapter {

    private final String[] titles;
    private final int[] icons;
    private Context context;

    public CategoryGridAdapter(Context context, String[] titles, int[] icons) {
        this.context = context;
        this.icons = icons;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // The count comes from titles alone, so icons needs at least as many entries as titles, or
        // getView fails at the last indexes.
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        // No item objects or stable ids are offered; callers work with positions only.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View grid;
        // A recycled row is reused as it is, and both fields are overwritten below, so no earlier
        // content shows through.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            grid = inflater.inflate(R.layout.grid_category, parent, false);
        } else {
            grid = convertView;
        }

        ((TextView) grid.findViewById(R.id.title)).setText(titles[i]);
        ((ImageView) grid.findViewById(R.id.image)).setImageResource(icons[i]);
        return grid;
    }
}
