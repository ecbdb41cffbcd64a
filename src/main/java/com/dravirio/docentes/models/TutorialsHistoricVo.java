/*
 * Holds one past tutorial as an id, a date in epoch milliseconds and a list of SuggestionsVo, and
 * converts it to and from org.json objects and Android Parcels. fromJson and toJSON share the
 * three key constants, and null fields travel as JSON null. In a Parcel, null numbers become
 * Long.MAX_VALUE sentinels read back in write order. compareTo sorts records newest first.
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

public class TutorialsHistoricVo implements Parcelable, Comparable<TutorialsHistoricVo> {

    private static final String JSON_FIELD_TUTORIAL_DATE = "fxTutoria";
    private static final String JSON_FIELD_TUTORIAL_ID = "idTutoria";
    /**
     * Used unchanged by both fromJson and toJSON, so the spelling must stay as it is for written
     * data to read back.
     */
    private static final String JSON_FIELD_TUTORIAL_SUGESTION = "sugestinoList";

    private Long idTutorial = null;
    private Long date = null;
    private List<SuggestionsVo> suggestionsVoList = null;

    /**
     * Starts with an empty list, but fromJson replaces it with null when the key is missing or
     * null.
     */
    public TutorialsHistoricVo() {
        suggestionsVoList = new ArrayList<>();
    }

    public TutorialsHistoricVo(Long idTutorial, Long date, List<SuggestionsVo> suggestionsVoList) {
        this.idTutorial = idTutorial;
        this.date = date;
        this.suggestionsVoList = suggestionsVoList;
    }

    public Long getIdTutorial() {
        return idTutorial;
    }

    public void setIdTutorial(Long idTutorial) {
        this.idTutorial = idTutorial;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    /**
     * Formats the date as weekday, day, month and year joined by the literal "de", in the default
     * locale and time zone; returns an empty string when unset.
     */
    public String getDateString() {
        String date = "";
        if (this.date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd 'de' MMMM 'de' yyyy", Locale.getDefault());
            date = sdf.format(new Date(this.date));
        }
        return date;
    }

    public List<SuggestionsVo> getSuggestionsVoList() {
        return suggestionsVoList;
    }

    public void setSuggestionsVoList(List<SuggestionsVo> suggestionsVoList) {
        this.suggestionsVoList = suggestionsVoList;
    }

    /**
     * A null or empty object gives null. A missing key or JSON null leaves that field null. A
     * value of the wrong type throws, and the whole record becomes null.
     */
    public static TutorialsHistoricVo fromJson(JSONObject jsonObject) {
        TutorialsHistoricVo tutorialsHistoricVo = null;
        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                tutorialsHistoricVo = new TutorialsHistoricVo();
                tutorialsHistoricVo.setIdTutorial(jsonObject.isNull(JSON_FIELD_TUTORIAL_ID) ? null : jsonObject.getLong(JSON_FIELD_TUTORIAL_ID));
                tutorialsHistoricVo.setDate(jsonObject.isNull(JSON_FIELD_TUTORIAL_DATE) ? null : jsonObject.getLong(JSON_FIELD_TUTORIAL_DATE));
                tutorialsHistoricVo.setSuggestionsVoList(jsonObject.isNull(JSON_FIELD_TUTORIAL_SUGESTION) ? null : SuggestionsVo.fromJson(jsonObject.getJSONArray(JSON_FIELD_TUTORIAL_SUGESTION)));
            } catch (JSONException e) {
                tutorialsHistoricVo = null;
                e.printStackTrace();
            }
        }
        return tutorialsHistoricVo;
    }

    /**
     * A null array gives an empty list and an empty element object adds a null entry. An element
     * that is not an object makes the whole result null.
     */
    public static List<TutorialsHistoricVo> fromJson(JSONArray jsonArray) {
        List<TutorialsHistoricVo> list = new ArrayList<>();
        if (jsonArray != null) {
            try {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(TutorialsHistoricVo.fromJson(jsonArray.getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                list = null;
            }
        }
        return list;
    }

    /**
     * Records whose toJSON throws are skipped, so the array may be shorter than the list.
     */
    public static JSONArray toJsonArray(List<TutorialsHistoricVo> list) {
        JSONArray jsonArray = new JSONArray();
        if (list != null && list.size() > 0) {
            for (TutorialsHistoricVo tutorialsHistoricVo : list) {
                try {
                    jsonArray.put(tutorialsHistoricVo.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

    /**
     * Writes all three keys every time, with JSONObject.NULL for null fields, so fromJson restores
     * the same nulls.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put(JSON_FIELD_TUTORIAL_ID, idTutorial != null ? idTutorial : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_TUTORIAL_DATE, date != null ? date : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_TUTORIAL_SUGESTION, suggestionsVoList != null ? SuggestionsVo.toJsonArray(suggestionsVoList) : JSONObject.NULL);
        } catch (JSONException e) {
            jsonObject = null;
            e.printStackTrace();
        }
        return jsonObject;
    }

    // Parcelling part
    public static final Creator CREATOR = new Creator() {
        // Delegates to the private constructor, which reads the fields back in their written
        // order.
        public TutorialsHistoricVo createFromParcel(Parcel in) {
            return new TutorialsHistoricVo(in);
        }

        public TutorialsHistoricVo[] newArray(int size) {
            return new TutorialsHistoricVo[size];
        }
    };

    private TutorialsHistoricVo(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is id, date, list. A null Long is written as Long.MAX_VALUE, so a real
        // Long.MAX_VALUE reads back as null.
        dest.writeLong(idTutorial != null ? idTutorial : Long.MAX_VALUE);
        dest.writeLong(date != null ? date : Long.MAX_VALUE);
        dest.writeTypedList(suggestionsVoList);
    }

    /**
     * Must mirror writeToParcel's order. createTypedArrayList returns null when a null list was
     * written.
     */
    private void readFromParcel(Parcel in) {
        idTutorial = in.readLong();
        idTutorial = idTutorial == Long.MAX_VALUE ? null : idTutorial;
        date = in.readLong();
        date = date == Long.MAX_VALUE ? null : date;
        suggestionsVoList = in.createTypedArrayList(SuggestionsVo.CREATOR);
    }

    /**
     * Later dates sort first because the other date is compared with this one. Undated records
     * sort before dated ones, and two undated records compare equal.
     */
    @Override
    public int compareTo(TutorialsHistoricVo another) {
        if (getDate() != null && another.getDate() != null) {
            return another.getDate().compareTo(getDate());
        } else if (getDate() == null && another.getDate() == null) {
            return 0;
        } else if (getDate() == null) {
            return -1;
        }
        return 1;
    }

}
