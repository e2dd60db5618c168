/*
 * Binds a list of PictureItem to grid cells and loads each image URL with Glide behind a loading
 * placeholder. A tap starts SingleViewActivity with the whole list as a parcelable extra, plus the
 * tapped cell's adapter position and the screen title, so the viewer can page through the same
 * list from that picture. The adapter keeps a reference to the caller's list, not a copy.
 */
package geeta.apps.girlympictures;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import geeta.apps.girlympictures.activity.SingleViewActivity;
import geeta.apps.girlympictures.model.PictureItem;

import java.util.ArrayList;

/**
 * Grid cells of a post list; a tap opens SingleViewActivity on the same list at that picture.
 */
public class PostAdapter extends RecyclerView.Adapter<PostAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<PictureItem> posts;
    private final String title;

    public PostAdapter(Context context, ArrayList<PictureItem> posts, String title) {
        this.context = context;
        this.posts = posts;
        this.title = title;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the cell itself; parent still
        // supplies the layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.single_row_pictures, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // into() replaces any earlier request on a recycled ImageView, so a reused cell does not
        // end up showing the previous picture.
        Glide.with(context).load(posts.get(position).imageUrl).placeholder(R.drawable.loading).into(holder.imageView);
        // Each bind sets a new listener, replacing the one from the cell's previous item.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SingleViewActivity.class);
                // The position is read at tap time, not at bind time, so it stays right if items
                // moved since binding; during a pending layout change it can be NO_POSITION (-1).
                intent.putExtra("position", holder.getAdapterPosition());
                intent.putExtra("title", title);
                // The list is parcelled, so the viewer gets new PictureItem objects, not this
                // adapter's instances.
                intent.putParcelableArrayListExtra("arrayList", posts);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once in the constructor, so binding does no findViewById.
         */
        ImageView imageView;

        ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.grid_image);
        }
    }
}
