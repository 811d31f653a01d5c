/*
 * Holds one category's id, name and image URL, and implements Parcelable so that lists of
 * categories can be passed as Intent extras.
 */
package com.weltaza.video.birthdayimages;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryItem implements Parcelable{
    public String cateId;
    public String cateName;
    public String imageUrl;

    public CategoryItem (String cateId, String cateName, String imageUrl){
        this.imageUrl=imageUrl;
        this.cateName=cateName;
        this.cateId = cateId;
    }
    /**
     * Reads the three strings in the order writeToParcel writes them: id, name, then URL. Changing
     * the order in only one of the two places swaps fields on the receiving side.
     */
    public CategoryItem(Parcel src){
        cateId=src.readString();
        cateName=src.readString();
        imageUrl=src.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,int flags)
    {
        dest.writeString(cateId);
        dest.writeString(cateName);
        dest.writeString(imageUrl);
    }
    public String getCateId() {
        return cateId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCateName() {
        return cateName;
    }

    /**
     * The Parcel framework uses this creator to rebuild items. createFromParcel delegates to the
     * Parcel constructor, and newArray returns an array of the requested size with every slot
     * null.
     */
    public static final Parcelable.Creator<CategoryItem> CREATOR =        new Parcelable.Creator<CategoryItem>() {
            @Override            public CategoryItem createFromParcel(Parcel in) {
                return createItem(in);
            }

            public CategoryItem createItem(Parcel in) {
                return new CategoryItem(in);
            }
            @Override            public CategoryItem[] newArray(int size) {
                return newItemArray(size);
            }

            public CategoryItem[] newItemArray(int size) {
                return new CategoryItem[size];
            }
        };
}
