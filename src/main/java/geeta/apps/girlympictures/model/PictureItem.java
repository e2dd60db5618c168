/*
 * Carries five string fields of a picture, writes them to a Parcel and reads them back in the same
 * fixed order, so lists of items can pass as intent extras. Android uses CREATOR to rebuild single
 * items and arrays from a parcel.
 */
package geeta.apps.girlympictures.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of a post list or of the favourites; travels between screens in intents.
 */
public class PictureItem implements Parcelable {

    public String id;
    public String likes;
    public String imageUrl;
    public String downloads;
    public String favoriteId;

    public PictureItem(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them; changing one order
        // without the other shifts values into the wrong fields.
        id = in.readString();
        likes = in.readString();
        imageUrl = in.readString();
        downloads = in.readString();
        favoriteId = in.readString();
    }

    public static final Creator<PictureItem> CREATOR = new Creator<PictureItem>() {
        @Override
        public PictureItem createFromParcel(Parcel in) {
            return new PictureItem(in);
        }

        @Override
        public PictureItem[] newArray(int size) {
            return new PictureItem[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(likes);
        dest.writeString(imageUrl);
        dest.writeString(downloads);
        dest.writeString(favoriteId);
    }
}
