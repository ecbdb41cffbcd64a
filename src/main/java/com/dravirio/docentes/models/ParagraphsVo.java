/*
 * Holds one paragraph entry of three strings and converts it between an Android Parcel, a JSON
 * object, and a JSON array or list. fromJson maps JSON null or a missing key to a null field. It
 * returns null for a null or empty object or a read failure, and the array form keeps one entry
 * per element, nulls included. toJSON always writes all three keys, with JSONObject.NULL for
 * nulls. The Parcel methods write and read the three strings in the same order.
 */
package com.dravirio.docentes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParagraphsVo implements Parcelable {


    private static final String JSON_FIELD_PARAGRAPHS_VAL = "val";
    private static final String JSON_FIELD_PARAGRAPHS_CODE = "code";
    private static final String JSON_FIELD_PARAGRAPHS_CATEGORY = "category";

    private String val = null;
    private String code = null;
    private String category = null;

    /**
     * Private, so outside this class instances come only from the three-argument constructor,
     * fromJson or CREATOR.
     */
    private ParagraphsVo() {
    }

    public ParagraphsVo(String val, String code, String category) {
        this.val = val;
        this.code = code;
        this.category = category;
    }

    public static ParagraphsVo fromJson(JSONObject jsonObject) {
        ParagraphsVo toReturn = null;

        // A null or empty object returns null, so {} does not produce an all-null entry.
        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                // only returned once every field has been parsed
                ParagraphsVo paragraphsVo = new ParagraphsVo();
                // getString turns a non-string value such as a number into its text, so these
                // reads seldom throw.
                paragraphsVo.setVal(jsonObject.isNull(ParagraphsVo.JSON_FIELD_PARAGRAPHS_VAL) ? null : jsonObject.getString(ParagraphsVo.JSON_FIELD_PARAGRAPHS_VAL));
                paragraphsVo.setCode(jsonObject.isNull(ParagraphsVo.JSON_FIELD_PARAGRAPHS_CODE) ? null : jsonObject.getString(ParagraphsVo.JSON_FIELD_PARAGRAPHS_CODE));
                paragraphsVo.setCategory(jsonObject.isNull(ParagraphsVo.JSON_FIELD_PARAGRAPHS_CATEGORY) ? null : jsonObject.getString(ParagraphsVo.JSON_FIELD_PARAGRAPHS_CATEGORY));
                toReturn = paragraphsVo;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return toReturn;
    }

    /**
     * Returns an empty list for a null or empty array, and null if any element is not a JSON
     * object. Otherwise it keeps one entry per element in order, with null where that element was
     * empty.
     */
    public static List<ParagraphsVo> fromJson(JSONArray jsonArray) {
        List<ParagraphsVo> toReturn = new ArrayList<ParagraphsVo>();

        if (jsonArray != null) {
            try {
                if (jsonArray.length() > 0) {
                    for (int numObj = 0; numObj < jsonArray.length(); numObj++) {
                        toReturn.add(ParagraphsVo.fromJson(jsonArray.getJSONObject(numObj)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                toReturn = null;
            }
        }
        return toReturn;
    }

    /**
     * Appends each entry's toJSON result in list order; a null or empty list gives an empty array.
     */
    public static JSONArray toJsonArray(List<ParagraphsVo> paragraphsVos) {
        JSONArray jsonArray = new JSONArray();
        if (paragraphsVos != null && paragraphsVos.size() > 0) {
            for (ParagraphsVo paragraphsVo : paragraphsVos) {
                try {
                    jsonArray.put(paragraphsVo.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonArray;
    }

    /**
     * Declares JSONException but catches it, printing the trace and returning null.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject toReturn = new JSONObject();

        try {
            toReturn.put(ParagraphsVo.JSON_FIELD_PARAGRAPHS_VAL, this.val == null ? JSONObject.NULL : this.val);
            toReturn.put(ParagraphsVo.JSON_FIELD_PARAGRAPHS_CODE, this.code == null ? JSONObject.NULL : this.code);
            toReturn.put(ParagraphsVo.JSON_FIELD_PARAGRAPHS_CATEGORY, this.category == null ? JSONObject.NULL : this.category);
        } catch (JSONException e) {
            e.printStackTrace();
            toReturn = null;
        }

        return toReturn;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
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
    public int describeContents() {
        return 0;
    }

    /**
     * The order val, code, category must match readFromParcel. writeString and readString carry
     * null as is, so no sentinel is used.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.val);
        out.writeString(this.code);
        out.writeString(this.category);
    }

    public static final Creator CREATOR = new Creator() {
        public ParagraphsVo createFromParcel(Parcel in) {
            return new ParagraphsVo(in);
        }

        public ParagraphsVo[] newArray(int size) {
            return new ParagraphsVo[size];
        }
    };

    private ParagraphsVo(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {

        this.val = in.readString();

        this.code = in.readString();

        this.category = in.readString();
    }
}
