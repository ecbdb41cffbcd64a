/*
 * Holds one dated entry linked to a group id, with a title, description, millisecond timestamp and
 * type string, and converts it to and from org.json objects and Android Parcels.
 * fromJson(JSONObject) fills a blank instance through the setters. The array overloads apply the
 * single-object methods to each element, and toJSON writes all five keys back, with JSON null for
 * unset fields. Nullable ids and dates are parcelled as Long.MAX_VALUE markers, so writeToParcel
 * and readFromParcel must keep the same field order. getDateString turns the timestamp into
 * readable text.
 */
package com.dravirio.docentes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntryVo implements Parcelable {
    /**
     * JSON keys shared by fromJson and toJSON, so a change here affects both reading and writing.
     */
    private final static String JSON_FIELD_ENTRY_ID_GROUP = "idMateriaProfesor";
    private final static String JSON_FIELD_ENTRY_TITLE = "titulo";
    private final static String JSON_FIELD_ENTRY_DESCRIPTION = "descripcion";
    private final static String JSON_FIELD_ENTRY_DATE = "fxEvento";
    private final static String JSON_FIELD_ENTRY_TYPE = "tipo";
    private final static String JSON_FIELD_ENTRY_TYPE_PLANK = "TABLON_CLASE";
    private final static String JSON_FIELD_ENTRY_TYPE_INCIDENCE = "PARTE_CLASE";
    private final static String JSON_FIELD_ENTRY_TYPE_DIARY = "DIARIO_CLASE";

    private Long idGroup;
    private String title;
    private String description;
    /**
     * Epoch milliseconds, since getDateString passes it straight to new Date.
     */
    private Long date;
    private String type;

    /**
     * Starts with every field null so that fromJson sets only what the JSON supplies.
     */
    public EntryVo() {
        this.idGroup = null;
        this.title = null;
        this.description = null;
        this.date = null;
        this.type = null;
    }

    public EntryVo(Long idGroup, String title, String description, Long date, String type) {
        this.idGroup = idGroup;
        this.title = title;
        this.description = description;
        this.date = date;
        this.type = type;
    }

    /**
     * Returns null for a null or empty object, or when any present value fails to convert, for
     * example "fxEvento":"abc" making getLong throw. Missing keys and JSON nulls leave their
     * fields null without an error.
     */
    public static EntryVo fromJson(JSONObject jsonObject) {
        EntryVo item = null;

        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                item = new EntryVo();

                item.setIdGroup(jsonObject.isNull(JSON_FIELD_ENTRY_ID_GROUP) ? null : jsonObject.getLong(JSON_FIELD_ENTRY_ID_GROUP));
                item.setTitle(jsonObject.isNull(JSON_FIELD_ENTRY_TITLE) ? null : jsonObject.getString(JSON_FIELD_ENTRY_TITLE));
                item.setDescription(jsonObject.isNull(JSON_FIELD_ENTRY_DESCRIPTION) ? null : jsonObject.getString(JSON_FIELD_ENTRY_DESCRIPTION));
                item.setDate(jsonObject.isNull(JSON_FIELD_ENTRY_DATE) ? null : jsonObject.getLong(JSON_FIELD_ENTRY_DATE));
                item.setType(jsonObject.isNull(JSON_FIELD_ENTRY_TYPE) ? null : jsonObject.getString(JSON_FIELD_ENTRY_TYPE));

            } catch (JSONException e) {
                item = null;
                e.printStackTrace();
            }
        }

        return item;
    }

    /**
     * A null or empty array gives an empty list. An empty-object element adds a null entry, and a
     * non-object element makes the whole result null.
     */
    public static List<EntryVo> fromJson(JSONArray jsonArray) {
        List<EntryVo> items = new ArrayList<>();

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
     * Entries whose toJSON throws are logged and left out; the others keep their order.
     */
    public static JSONArray toJsonArray(List<EntryVo> items) {
        JSONArray result = new JSONArray();

        if (items != null && items.size() > 0) {
            for (EntryVo item : items) {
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
     * All five keys are always present, with unset fields written as JSONObject.NULL, which
     * fromJson reads back as null.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();

        try {
            json.put(JSON_FIELD_ENTRY_ID_GROUP, idGroup != null ? idGroup : JSONObject.NULL);
            json.put(JSON_FIELD_ENTRY_TITLE, title != null ? title : JSONObject.NULL);
            json.put(JSON_FIELD_ENTRY_DESCRIPTION, description != null ? description : JSONObject.NULL);
            json.put(JSON_FIELD_ENTRY_DATE, date != null ? date : JSONObject.NULL);
            json.put(JSON_FIELD_ENTRY_TYPE, type != null ? type : JSONObject.NULL);

        } catch (JSONException e) {
            json = null;
            e.printStackTrace();
        }

        return json;
    }

    //
    // Parcelable implementation
    //
    private EntryVo(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public EntryVo createFromParcel(Parcel source) {
            return new EntryVo(source);
        }

        @Override
        public EntryVo[] newArray(int size) {
            return new EntryVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Order is id, title, description, date, type; readFromParcel must read the values in this
        // same order because Parcel values are not keyed.
        parcel.writeLong(this.idGroup != null ? this.idGroup : Long.MAX_VALUE);
        parcel.writeString(this.title);
        parcel.writeString(this.description);
        parcel.writeLong(this.date != null ? this.date : Long.MAX_VALUE);
        parcel.writeString(this.type);
    }

    private void readFromParcel(Parcel in) {
        this.idGroup = in.readLong();
        // Turns the Long.MAX_VALUE marker back into null; a stored value equal to that marker also
        // becomes null.
        this.idGroup = this.idGroup.equals(Long.MAX_VALUE) ? null : this.idGroup;

        this.title = in.readString();
        this.description = in.readString();

        this.date = in.readLong();
        // Same marker rule for the date: a null date is written as Long.MAX_VALUE and comes back
        // as null.
        this.date = this.date.equals(Long.MAX_VALUE) ? null : this.date;

        this.type = in.readString();
    }

    //
    // Getters and setters
    //
    public Long getIdGroup() {
        return this.idGroup;
    }

    public void setIdGroup(Long idGroup) {
        this.idGroup = idGroup;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    /**
     * Returns an empty string when no date is set. Otherwise the pattern gives the full weekday
     * name, a comma, a two-digit day, the literal word de, the full month name, de again and a
     * four-digit year. Names follow the device's default locale and the day follows the
     * formatter's default time zone, so the same timestamp can produce different text on different
     * devices.
     */
    public String getDateString() {
        String result = "";

        if (this.date != null) {
            SimpleDateFormat format = new SimpleDateFormat("EEEE, dd 'de' MMMM 'de' yyyy", Locale.getDefault());
            result = format.format(new Date(this.date));
        }
        return result;
    }
}
