/*
 * Holds one center's id, name, phone, web address and email, and moves it between org.json
 * objects, using the keys in the constants below, and Android Parcels. fromJson(JSONObject) builds
 * an instance through the private no-argument constructor and the setters. fromJson(JSONArray) and
 * toJsonArray apply the single-object methods to each element. writeToParcel and readFromParcel
 * must keep the same field order, because a Parcel is read back by position, and a null id travels
 * as a Long.MAX_VALUE marker that becomes null again on reading.
 */
package com.dravirio.docentes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CentersVo implements Parcelable {
    /**
     * JSON keys shared by fromJson and toJSON, so changing one changes both the parsed and the
     * produced format.
     */
    private final static String JSON_FIELD_CENTERS_ID = "idCentro";
    private final static String JSON_FIELD_CENTERS_NAME = "nombre";
    private final static String JSON_FIELD_CENTERS_PHONE = "telefono1";
    private final static String JSON_FIELD_CENTERS_URL = "url";
    private final static String JSON_FIELD_CENTERS_EMAIL = "email";

    /**
     * Boxed so that an absent id can be null; the Parcel code encodes that null with a marker
     * value.
     */
    private Long idCenter;
    private String name;
    private String phone;
    private String url;
    private String email;

    /**
     * Leaves every field null so that fromJson can fill only what the JSON provides.
     */
    private CentersVo() {
        this.idCenter = null;
        this.name = null;
        this.phone = null;
        this.url = null;
        this.email = null;
    }

    public CentersVo(Long idCenter, String name, String phone, String url, String email) {
        this.idCenter = idCenter;
        this.name = name;
        this.phone = phone;
        this.url = url;
        this.email = email;
    }

    /**
     * Returns null for a null or empty object, and also when any present value fails to convert,
     * for example "idCentro":"abc" making getLong throw. A key that is missing or holds JSON null
     * counts as isNull and leaves its field null without an error.
     */
    public static CentersVo fromJson(JSONObject jsonObject) {
        CentersVo item = null;

        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                item = new CentersVo();

                item.setIdCenter(jsonObject.isNull(JSON_FIELD_CENTERS_ID) ? null : jsonObject.getLong(JSON_FIELD_CENTERS_ID));
                item.setName(jsonObject.isNull(JSON_FIELD_CENTERS_NAME) ? null : jsonObject.getString(JSON_FIELD_CENTERS_NAME));
                item.setPhone(jsonObject.isNull(JSON_FIELD_CENTERS_PHONE) ? null : jsonObject.getString(JSON_FIELD_CENTERS_PHONE));
                item.setUrl(jsonObject.isNull(JSON_FIELD_CENTERS_URL) ? null : jsonObject.getString(JSON_FIELD_CENTERS_URL));
                item.setEmail(jsonObject.isNull(JSON_FIELD_CENTERS_EMAIL) ? null : jsonObject.getString(JSON_FIELD_CENTERS_EMAIL));

            } catch (JSONException e) {
                item = null;
                e.printStackTrace();
            }
        }

        return item;
    }

    /**
     * A null or empty array gives an empty list. An element that is an empty object adds a null
     * entry, and an element that is not an object makes getJSONObject throw, so the whole result
     * becomes null.
     */
    public static List<CentersVo> fromJson(JSONArray jsonArray) {
        List<CentersVo> items = new ArrayList<>();

        try {
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    items.add(fromJson(jsonArray.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            items = null;
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Items whose toJSON throws are logged and left out, so the result can be shorter than the
     * list; the rest keep their order.
     */
    public static JSONArray toJsonArray(List<CentersVo> items) {
        JSONArray result = new JSONArray();

        if (items != null && items.size() > 0) {
            for (CentersVo item : items) {
                try {
                    result.put(item.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Every key is always written, with null fields as JSONObject.NULL, which fromJson reads back
     * as null.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();

        try {
            json.put(JSON_FIELD_CENTERS_ID, idCenter != null ? idCenter : JSONObject.NULL);
            json.put(JSON_FIELD_CENTERS_NAME, name != null ? name : JSONObject.NULL);
            json.put(JSON_FIELD_CENTERS_PHONE, phone != null ? phone : JSONObject.NULL);
            json.put(JSON_FIELD_CENTERS_URL, url != null ? url : JSONObject.NULL);
            json.put(JSON_FIELD_CENTERS_EMAIL, email != null ? email : JSONObject.NULL);

        } catch (JSONException e) {
            json = null;
            e.printStackTrace();
        }

        return json;
    }

    //
    // Parcelable implementation
    //
    private CentersVo(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public CentersVo createFromParcel(Parcel source) {
            return new CentersVo(source);
        }

        @Override
        public CentersVo[] newArray(int size) {
            return new CentersVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A primitive long cannot hold null, so Long.MAX_VALUE stands in for a missing id and
        // readFromParcel turns it back into null.
        parcel.writeLong(this.idCenter != null ? this.idCenter : Long.MAX_VALUE);
        parcel.writeString(this.name);
        parcel.writeString(this.phone);
        parcel.writeString(this.url);
        parcel.writeString(this.email);
    }

    private void readFromParcel(Parcel in) {
        this.idCenter = in.readLong();
        // Undoes the marker from writeToParcel; a real id equal to Long.MAX_VALUE also comes back
        // as null.
        this.idCenter = this.idCenter.equals(Long.MAX_VALUE) ? null : this.idCenter;

        this.name = in.readString();
        this.phone = in.readString();
        this.url = in.readString();
        this.email = in.readString();
    }

    //
    // Getters and setters
    //
    public Long getIdCenter() {
        return idCenter;
    }

    public void setIdCenter(Long idCenter) {
        this.idCenter = idCenter;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
