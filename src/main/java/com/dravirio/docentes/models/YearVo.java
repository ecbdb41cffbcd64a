/*
 * Represents a year entry made of a description, a code and a category, and converts it to and
 * from JSON and Android parcels. The static parsers build single instances, lists, or maps that
 * link codes to descriptions in either direction, all through fromJson(JSONObject). toJSON writes
 * the same three keys back out. Instances sort by code, in descending order.
 */
package com.dravirio.docentes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YearVo implements Parcelable, Comparable<YearVo> {

    // JSON KEYS
    private static final String JSON_FIELD_YEAR_DESCRIPTION = "val";
    private static final String JSON_FIELD_YEAR_CODE = "code";
    private static final String JSON_FIELD_YEAR_CATEGORY = "category";
    /**
     * This is a known value for the category field, but nothing in this class compares category
     * against it.
     */
    public static final String JSON_FIELD_YEAR_CATEGORY_CURRENT = "CURRENT";

    // VO FIELDS
    private String description;
    private String code;
    private String category;


    // CONSTRUCTORS
    public YearVo() {
        description = null;
        code = null;
        category = null;
    }

    public YearVo(String description, String code, String category) {
        this.description = description;
        this.code = code;
        this.category = category;
    }


    // JSON STATIC METHODS
    public static YearVo fromJson(JSONObject jsonObject) {
        // A null or empty object gives null. Missing or JSON-null keys leave their fields null.
        if (jsonObject != null && jsonObject.length() > 0)
            try {
                YearVo obj = new YearVo();
                obj.setDescription(jsonObject.isNull(JSON_FIELD_YEAR_DESCRIPTION) ? null : jsonObject.getString(JSON_FIELD_YEAR_DESCRIPTION));
                obj.setCode(jsonObject.isNull(JSON_FIELD_YEAR_CODE) ? null : jsonObject.getString(JSON_FIELD_YEAR_CODE));
                obj.setCategory(jsonObject.isNull(JSON_FIELD_YEAR_CATEGORY) ? null : jsonObject.getString(JSON_FIELD_YEAR_CATEGORY));
                return obj;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return null;
    }

    /**
     * A null or empty array gives an empty list. If any element is not an object, the method
     * returns null for the whole list.
     */
    public static List<YearVo> fromJson(JSONArray jsonArray) {
        List<YearVo> arrayObjsVo = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0)
            try {
                for(int i = 0; i < jsonArray.length(); i++)
                    arrayObjsVo.add(fromJson(jsonArray.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
                arrayObjsVo = null;
            }
        return arrayObjsVo;
    }

    /**
     * The map is keyed by code with the description as the value. If two entries share a code, the
     * later one replaces the earlier, so the map can hold fewer entries than the array.
     */
    public static Map<String, String> mapFromJson(JSONArray jsonArray) {
        Map<String, String> mapObjsVo = new HashMap<>();
        if (jsonArray != null && jsonArray.length() > 0)
            try {
                for(int i = 0; i < jsonArray.length(); i++)
                {
                    YearVo year = (fromJson(jsonArray.getJSONObject(i)));
                    mapObjsVo.put(year.getCode(), year.getDescription());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mapObjsVo = null;
            }
        return mapObjsVo;
    }

    /**
     * This is the reverse of mapFromJson, keyed by description. Entries with the same description
     * collapse to the code of the last one.
     */
    public static Map<String, String> mapInverseFromJson(JSONArray jsonArray) {
        Map<String, String> mapObjsVo = new HashMap<>();
        if (jsonArray != null && jsonArray.length() > 0)
            try {
                for(int i = 0; i < jsonArray.length(); i++)
                {
                    YearVo year = (fromJson(jsonArray.getJSONObject(i)));
                    mapObjsVo.put(year.getDescription(), year.getCode());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mapObjsVo = null;
            }
        return mapObjsVo;
    }

    /**
     * A null or empty list gives an empty JSONArray.
     */
    public static JSONArray toJsonArray(List<YearVo> tutorialsVoList) {
        JSONArray jsonArray = new JSONArray();
        if (tutorialsVoList != null && tutorialsVoList.size() > 0) {
            for (YearVo tDocVo : tutorialsVoList)
                try {
                    jsonArray.put(tDocVo.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
        return jsonArray;
    }

    /**
     * Null fields are written as JSONObject.NULL, so all three keys are always present.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(JSON_FIELD_YEAR_DESCRIPTION, this.description == null ? JSONObject.NULL : this.description);
            jsonObj.put(JSON_FIELD_YEAR_CODE, this.code == null ? JSONObject.NULL : this.code);
            jsonObj.put(JSON_FIELD_YEAR_CATEGORY, this.category == null ? JSONObject.NULL : this.category);
            return jsonObj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    // PARCELABLE IMPLEMENTATION
    private YearVo(Parcel parcel) {  // Un constructor espacial que el creador llamara para volvernos a crear el objeto.
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // FUNCTIONAL GETTERS & SETTERS
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }


    @Override
    public int compareTo(YearVo another) {
        // Codes are compared as strings in reverse order, for example "2024" before "2023". If
        // another is null or either code is null, the two count as equal.
        if (another != null && this.getCode() != null && another.getCode() != null)
            return another.getCode().compareTo(this.getCode());
        else
            return 0;
    }

    // PARCELABLE METHODS
    @Override
    public void writeToParcel(Parcel out, int flags) { //Empaqueta TODOS los atributos de nuestro objeto.
        // This order must match readFromParcel exactly: description, code, category.
        out.writeString(description);
        out.writeString(code);
        out.writeString(category);
    }

    private void readFromParcel(Parcel in) { //Regeneramos desde nuestro objeto parcelado. El orden hay que respetarlo.
        description = in.readString();
        code = in.readString();
        category = in.readString();

    }

    /**
     * Android uses this to rebuild YearVo instances from a Parcel through the private constructor.
     */
    public static final Creator CREATOR = new Creator() {
        public YearVo createFromParcel(Parcel in) {
            return new YearVo(in); //Invocamos al contructor que recibe como parametro un Parcel.
        }

        public YearVo[] newArray(int size) {
            return new YearVo[size];
        }
    };
}
