/*
 * Holds a val/code string pair and converts it to and from JSON objects, JSON arrays and a Parcel.
 * toJsonArray calls toJSON on each element, and fromJson(JSONArray) calls fromJson(JSONObject) on
 * each element, so the single-object methods define the key mapping for both list paths.
 */
package com.dravirio.docentes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreEnglishEvaluationVo implements Parcelable {

    private static final String JSON_FIELD_SCORE_ENGLISH_EVALUATION_VAL = "val";
    private static final String JSON_FIELD_SCORE_ENGLISH_EVALUATION_CODE = "code";

    private String val;
    private String code;

    /**
     * Used only by fromJson. Both fields start null, so a missing or null key leaves them null.
     */
    private ScoreEnglishEvaluationVo() {
        val = null;
        code = null;
    }

    public ScoreEnglishEvaluationVo(String val, String code) {
        this.val = val;
        this.code = code;
    }

    /**
     * Returns null for a null or empty object, or when a value cannot be read. A missing key and a
     * JSON null both become null fields.
     */
    public static ScoreEnglishEvaluationVo fromJson(JSONObject json) {
        ScoreEnglishEvaluationVo item = null;

        try {
            if (json != null && json.length() > 0) {
                item = new ScoreEnglishEvaluationVo();
                item.setVal(json.isNull(JSON_FIELD_SCORE_ENGLISH_EVALUATION_VAL) ? null : json.getString(JSON_FIELD_SCORE_ENGLISH_EVALUATION_VAL));
                item.setCode(json.isNull(JSON_FIELD_SCORE_ENGLISH_EVALUATION_CODE) ? null : json.getString(JSON_FIELD_SCORE_ENGLISH_EVALUATION_CODE));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
        }

        return item;
    }

    /**
     * A null or empty array gives an empty list. Any element that is not a JSON object makes
     * getJSONObject throw, and then the whole result becomes null rather than a partial list. An
     * empty element object yields a null entry, which is added as is.
     */
    public static List<ScoreEnglishEvaluationVo> fromJson(JSONArray jsonArray) {
        List<ScoreEnglishEvaluationVo> result = new ArrayList<>();

        try {
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    result.add(ScoreEnglishEvaluationVo.fromJson(jsonArray.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Always returns an array, empty for a null or empty list, and otherwise holds one entry per
     * list element in list order.
     */
    public static JSONArray toJsonArray(List<ScoreEnglishEvaluationVo> list) {
        JSONArray arrayJson = new JSONArray();

        JSONObject json = null;
        if (list != null && list.size() > 0) {
            for (ScoreEnglishEvaluationVo item : list) {
                try {
                    json = item.toJSON();
                    arrayJson.put(json);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return arrayJson;
    }

    /**
     * Writes both keys on every call, using JSONObject.NULL so that a null field appears as a JSON
     * null rather than as a missing key.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        try {
            json.put(JSON_FIELD_SCORE_ENGLISH_EVALUATION_VAL, val == null ? JSONObject.NULL : val);
            json.put(JSON_FIELD_SCORE_ENGLISH_EVALUATION_CODE, code == null ? JSONObject.NULL : code);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    private ScoreEnglishEvaluationVo(Parcel in) {
        readFromParcel(in);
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(val);
        dest.writeString(code);
    }

    private void readFromParcel(Parcel in) {
        val = in.readString();
        code = in.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ScoreEnglishEvaluationVo createFromParcel(Parcel source) {
            return new ScoreEnglishEvaluationVo(source);
        }

        @Override
        public ScoreEnglishEvaluationVo[] newArray(int size) {
            return new ScoreEnglishEvaluationVo[size];
        }
    };
}
