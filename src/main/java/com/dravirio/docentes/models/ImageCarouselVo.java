/*
 * Groups a version number with a list of ImageVo items parsed from one JSON object, and splits
 * that list by each item's type into a single splash image and the carousel images. fromJson
 * passes the list to ImageVo.fromJson(JSONArray), and the split relies on ImageVo's type
 * constants. The Parcel methods write the version and then the list, and must read them back in
 * that order.
 */
package com.dravirio.docentes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageCarouselVo implements Parcelable {

    private static final String JSON_FIELD_IMAGES_VERSION = "version";
    private static final String JSON_FIELD_IMAGES_LIST = "imgAppVoList";


    /**
     * The list may be null, empty, or hold null entries produced by ImageVo.fromJson; both lookups
     * below skip null entries.
     */
    private Long version;
    private List<ImageVo> imageVoList;


    public ImageCarouselVo() {
        this.version = null;
        this.imageVoList = null;
    }


    public ImageCarouselVo(Long version, List<ImageVo> imageVoList) {
        this.version = version;
        this.imageVoList = imageVoList;
    }


    /**
     * Null or empty input gives null. A missing or JSON null list becomes an empty list rather
     * than null. A value that is not an array makes getJSONArray throw, and the whole carousel
     * then becomes null.
     */
    public static ImageCarouselVo fromJson(JSONObject jsonObject) {
        ImageCarouselVo imageCarouselVo = null;

        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                imageCarouselVo = new ImageCarouselVo();

                imageCarouselVo.setVersion(jsonObject.isNull(JSON_FIELD_IMAGES_VERSION) ? null : jsonObject.getLong(JSON_FIELD_IMAGES_VERSION));
                if (jsonObject.isNull(JSON_FIELD_IMAGES_LIST)) {
                    imageCarouselVo.setImageVoList(new ArrayList<ImageVo>());
                } else {
                    imageCarouselVo.setImageVoList(ImageVo.fromJson(jsonObject.getJSONArray(JSON_FIELD_IMAGES_LIST)));
                }
            } catch (JSONException e) {
                imageCarouselVo = null;
                e.printStackTrace();
            }
        }

        return imageCarouselVo;
    }


    /**
     * Uses the same keys as fromJson; a null list is written as JSON null rather than as an empty
     * array.
     */
    private JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(JSON_FIELD_IMAGES_VERSION, this.version != null ? this.version : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_IMAGES_LIST, this.imageVoList != null ? ImageVo.toJsonArray(this.imageVoList) : JSONObject.NULL);
        } catch (JSONException e) {
            jsonObject = null;
            e.printStackTrace();
        }

        return jsonObject;
    }


    public Long getVersion() {
        return this.version;
    }


    public void setVersion(Long version) {
        this.version = version;
    }


    public List<ImageVo> getImageVoList() {
        return this.imageVoList;
    }


    public void setImageVoList(List<ImageVo> imageVoList) {
        this.imageVoList = imageVoList;
    }


    /**
     * Returns the first item whose type equals the splash constant ignoring case, so "splash" also
     * matches. Later matches are ignored, and null means none was found.
     */
    public ImageVo getImageSplash() {
        ImageVo imageVo = null;

        if (this.imageVoList != null) {
            for (ImageVo imageVo1 : this.imageVoList) {
                if (imageVo1 != null && imageVo1.getType() != null && imageVo1.getType().equalsIgnoreCase(ImageVo.JSON_FIELD_IMAGES_TYPE_SPLASH)) {
                    imageVo = imageVo1;
                    break;
                }
            }
        }

        return imageVo;
    }


    /**
     * Unlike the splash lookup, this match is a case-sensitive prefix test: a type of "CARROSEL2"
     * is kept and "carrosel2" is not. Items keep their list order, and the result is a new list
     * that is never null.
     */
    public List<ImageVo> getImageCarouselList() {
        List<ImageVo> imageVoList = new ArrayList<>();

        if (this.imageVoList != null) {
            for (ImageVo imageVo : this.imageVoList) {
                if (imageVo != null && imageVo.getType() != null && imageVo.getType().startsWith(ImageVo.JSON_FIELD_IMAGES_TYPE_CAROUSEL)) {
                    imageVoList.add(imageVo);
                }
            }
        }

        return imageVoList;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // MAX_VALUE stands for a null version
        dest.writeLong(this.version != null ? this.version : Long.MAX_VALUE);
        dest.writeTypedList(this.imageVoList);
    }


    private ImageCarouselVo(Parcel in) {
        readFromParcel(in);
    }


    /**
     * The list is rebuilt through ImageVo.CREATOR; a null list written by writeTypedList reads
     * back as null.
     */
    private void readFromParcel(Parcel in) {

        Long tempLong;

        tempLong = in.readLong();
        this.version = tempLong == Long.MAX_VALUE ? null : tempLong;

        this.imageVoList = in.createTypedArrayList(ImageVo.CREATOR);
    }


    public static final Creator CREATOR = new Creator() {

        @Override
        public ImageCarouselVo createFromParcel(Parcel in) {
            return new ImageCarouselVo(in);
        }


        @Override
        public ImageCarouselVo[] newArray(int size) {
            return new ImageCarouselVo[size];
        }
    };
}
