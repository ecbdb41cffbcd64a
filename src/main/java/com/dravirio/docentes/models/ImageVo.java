/*
 * Holds four nullable strings for one image and converts them to and from org.json objects and
 * arrays and Android Parcels. The single-object fromJson and toJSON share the key constants, and
 * the array forms call them once per element. ImageCarouselVo uses the array parse and the two
 * public type constants to pick out splash and carousel images.
 */
package com.dravirio.docentes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageVo implements Parcelable {

    private static final String JSON_FIELD_IMAGES_URL = "url";
    private static final String JSON_FIELD_IMAGES_TYPE = "imgType";
    private static final String JSON_FIELD_IMAGES_DESCRIPTION = "description";
    private static final String JSON_FIELD_IMAGES_LINK = "lnkAndroid";

    /**
     * ImageCarouselVo compares these with the type field: equality ignoring case for the splash
     * value, and a case-sensitive prefix for the carousel value.
     */
    public static final String JSON_FIELD_IMAGES_TYPE_SPLASH = "SPLASH";
    public static final String JSON_FIELD_IMAGES_TYPE_CAROUSEL = "CARROSEL";


    private String url;
    private String type;
    private String description;
    private String link;


    /**
     * Private, so outside code builds instances only through fromJson, the four-argument
     * constructor or a Parcel.
     */
    private ImageVo() {
        this.url = null;
        this.type = null;
        this.description = null;
        this.link = null;
    }


    public ImageVo(String url, String type, String description, String link) {
        this.url = url;
        this.type = type;
        this.description = description;
        this.link = link;
    }


    /**
     * Null or empty input gives null. A missing or JSON null key leaves its field null, and a
     * getString failure discards the whole object.
     */
    public static ImageVo fromJson(JSONObject jsonObject) {
        ImageVo imageVo = null;

        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                imageVo = new ImageVo();

                imageVo.setUrl(jsonObject.isNull(JSON_FIELD_IMAGES_URL) ? null : jsonObject.getString(JSON_FIELD_IMAGES_URL));
                imageVo.setType(jsonObject.isNull(JSON_FIELD_IMAGES_TYPE) ? null : jsonObject.getString(JSON_FIELD_IMAGES_TYPE));
                imageVo.setDescription(jsonObject.isNull(JSON_FIELD_IMAGES_DESCRIPTION) ? null : jsonObject.getString(JSON_FIELD_IMAGES_DESCRIPTION));
                imageVo.setLink(jsonObject.isNull(JSON_FIELD_IMAGES_LINK) ? null : jsonObject.getString(JSON_FIELD_IMAGES_LINK));
            } catch (JSONException e) {
                imageVo = null;
                e.printStackTrace();
            }
        }

        return imageVo;
    }


    /**
     * A null array gives an empty list. Each element is parsed by the single-object fromJson, so
     * an empty object adds a null entry, and an element that is not an object makes the method
     * return null.
     */
    public static List<ImageVo> fromJson(JSONArray jsonArray) {
        List<ImageVo> imageVoList = new ArrayList<>();

        if (jsonArray != null) {
            try {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        imageVoList.add(ImageVo.fromJson(jsonArray.getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                imageVoList = null;
                e.printStackTrace();
            }
        }

        return imageVoList;
    }


    /**
     * Null or empty input gives an empty array; otherwise each element's toJSON result is appended
     * in list order.
     */
    public static JSONArray toJsonArray(List<ImageVo> imageVoList) {
        JSONArray jsonArray = new JSONArray();

        if (imageVoList != null && imageVoList.size() > 0) {
            for (ImageVo imageVo : imageVoList) {
                try {
                    jsonArray.put(imageVo.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonArray;
    }


    /**
     * Writes all four keys every time, with JSONObject.NULL for null fields so that fromJson reads
     * them back as null; returns null if a put fails.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(JSON_FIELD_IMAGES_URL, this.url != null ? this.url : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_IMAGES_TYPE, this.type != null ? this.type : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_IMAGES_DESCRIPTION, this.description != null ? this.description : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_IMAGES_LINK, this.link != null ? this.link : JSONObject.NULL);
        } catch (JSONException e) {
            jsonObject = null;
            e.printStackTrace();
        }

        return jsonObject;
    }


    public String getUrl() {
        return this.url;
    }


    public void setUrl(String url) {
        this.url = url;
    }


    public String getType() {
        return this.type;
    }


    public void setType(String type) {
        this.type = type;
    }


    public String getDescription() {
        return this.description;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public String getLink() {
        return this.link;
    }


    public void setLink(String link) {
        this.link = link;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * writeString carries null directly, so no sentinel is needed; the order url, type,
     * description, link must match readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.type);
        dest.writeString(this.description);
        dest.writeString(this.link);
    }


    private ImageVo(Parcel in) {
        readFromParcel(in);
    }


    private void readFromParcel(Parcel in) {
        this.url = in.readString();
        this.type = in.readString();
        this.description = in.readString();
        this.link = in.readString();
    }


    /**
     * Parcel.createTypedArrayList in ImageCarouselVo uses this to rebuild each list item.
     */
    public static final Creator CREATOR = new Creator() {

        @Override
        public ImageVo createFromParcel(Parcel in) {
            return new ImageVo(in);
        }


        @Override
        public ImageVo[] newArray(int size) {
            return new ImageVo[size];
        }
    };
}
