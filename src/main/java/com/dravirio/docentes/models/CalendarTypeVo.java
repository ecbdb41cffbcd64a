package com.dravirio.docentes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calendar entry exchanged with the server as JSON and passed between Android components as a
 * Parcelable. Every field may be null.
 */
public class CalendarTypeVo implements Parcelable, Comparable<CalendarTypeVo> {
    // JSON fields
    private static final String JSON_FIELD_CALENDAR_TYPE_ID_SCHEDULE = "idSchedule";
    private static final String JSON_FIELD_CALENDAR_TYPE_CALENDAR_NAME = "calendarName";
    private static final String JSON_FIELD_CALENDAR_TYPE_CALENDAR_CODE = "calendarCode";
    private static final String JSON_FIELD_CALENDAR_TYPE_CALENDAR_TYPE = "calendarType";
    private static final String JSON_FIELD_CALENDAR_TYPE_G_CALENDAR_ID = "gCalendarId";

    // Fields
    private Long idSchedule = null;
    private String calendarName = null;
    private String calendarCode = null;
    private String calendarType = null;
    private String gCalendarId = null;

    /**
     * Default constructor. Initialize all fields with default values.
     */
    public CalendarTypeVo() {}

    /**
     * Full constructor. Initialize all fields some values.
     */
    public CalendarTypeVo(Long idSchedule, String calendarName, String calendarCode, String calendarType, String gCalendarId) {

        this.idSchedule = idSchedule;
        this.calendarName = calendarName;
        this.calendarCode = calendarCode;
        this.calendarType = calendarType;
        this.gCalendarId = gCalendarId;
    }


    // --- JSON transformation  ------------------------------------------------------------------

    /**
     * Creates a CalendarTypeVo object from a JSONObject object
     *
     * @param jsonObject JSONObject object to transform
     * @return CalendarTypeVo object. Return NULL if json object is NULL or has error when parse
     * json.
     */
    public static CalendarTypeVo fromJson(JSONObject jsonObject) {
        // Null input and {} both return null, the same result as a parse failure.
        CalendarTypeVo calendarType = null;

        // JSONObject NULL
        if ((jsonObject != null) && (jsonObject.length() > 0)){
            try{
                calendarType = new CalendarTypeVo();

                // An absent key or a JSON null leaves the field null. A value of the wrong type
                // throws, and the whole object is discarded.
                calendarType.setIdSchedule((jsonObject.isNull(JSON_FIELD_CALENDAR_TYPE_ID_SCHEDULE)) ? null
                        : jsonObject.getLong(JSON_FIELD_CALENDAR_TYPE_ID_SCHEDULE));
                calendarType.setCalendarName((jsonObject.isNull(JSON_FIELD_CALENDAR_TYPE_CALENDAR_NAME)) ? null
                        : jsonObject.getString(JSON_FIELD_CALENDAR_TYPE_CALENDAR_NAME));
                calendarType.setCalendarCode((jsonObject.isNull(JSON_FIELD_CALENDAR_TYPE_CALENDAR_CODE)) ? null
                        : jsonObject.getString(JSON_FIELD_CALENDAR_TYPE_CALENDAR_CODE));
                calendarType.setCalendarType((jsonObject.isNull(JSON_FIELD_CALENDAR_TYPE_CALENDAR_TYPE)) ? null
                        : jsonObject.getString(JSON_FIELD_CALENDAR_TYPE_CALENDAR_TYPE));
                calendarType.setgCalendarId((jsonObject.isNull(JSON_FIELD_CALENDAR_TYPE_G_CALENDAR_ID)) ? null
                        : jsonObject.getString(JSON_FIELD_CALENDAR_TYPE_G_CALENDAR_ID));

            } catch (JSONException exception) {
                exception.printStackTrace();
                calendarType = null;
            }
        }

        return calendarType;
    }

    /**
     * Creates a List of CalendarTypeVo objects from a JSONArray object
     *
     * @param jsonArray JSONArray object to transform
     * @return List of CalendarTypeVo objects. Return an empty list if json array is NULL, or NULL
     * if it has error when parse json.
     */
    public static List<CalendarTypeVo> fromJson(JSONArray jsonArray) {
        // A null array gives an empty list. A non-object element makes the whole result null. An
        // element that is {} or fails parsing is added as null.
        List<CalendarTypeVo> calendarTypeList = new ArrayList<CalendarTypeVo>();

        // JSONArray NULL
        if (jsonArray != null){
            try{
                for (int j = 0; j < jsonArray.length(); j ++){
                    calendarTypeList.add(CalendarTypeVo.fromJson(jsonArray.getJSONObject(j)));
                }
            }catch (JSONException exception) {
                exception.printStackTrace();
                calendarTypeList = null;
            }
        }

        return calendarTypeList;
    }

    /**
     * Creates a JSONArray object from a List of CalendarTypeVo objects
     *
     * @param calendarTypeList List of CalendarTypeVo objects to transform
     * @return JSONArray object. Return empty JSONArray if list is NULL or has error when transform
     * list items to json.
     */
    public static JSONArray toJsonArray(List<CalendarTypeVo> calendarTypeList) {
        // A null or empty list yields [], never null. Items are converted one by one, so a failing
        // item does not stop the rest.
        JSONArray jsonArray = new JSONArray();

        if ((calendarTypeList != null) && (calendarTypeList.size() > 0)) {
            for (CalendarTypeVo calendarTypeItem:
                    calendarTypeList) {
                try {
                    jsonArray.put(calendarTypeItem.toJSON());
                } catch (JSONException exception){
                    exception.printStackTrace();
                }
            }
        }

        return jsonArray;
    }

    /**
     * Returns a JSONObject representation of the object calling the function
     *
     * @return JSONObject representation. Return NULL is JSONException.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject result = new JSONObject();

        try{
            // Null fields go out as JSONObject.NULL, so every key is always present and fromJson
            // reads it back as null.
            result.put(JSON_FIELD_CALENDAR_TYPE_ID_SCHEDULE, (idSchedule != null) ? idSchedule : JSONObject.NULL);
            result.put(JSON_FIELD_CALENDAR_TYPE_CALENDAR_NAME, (calendarName != null) ? calendarName : JSONObject.NULL);
            result.put(JSON_FIELD_CALENDAR_TYPE_CALENDAR_CODE, (calendarCode != null) ? calendarCode : JSONObject.NULL);
            result.put(JSON_FIELD_CALENDAR_TYPE_CALENDAR_TYPE, (calendarType != null) ? calendarType : JSONObject.NULL);
            result.put(JSON_FIELD_CALENDAR_TYPE_G_CALENDAR_ID, (gCalendarId != null) ? gCalendarId : JSONObject.NULL);

        } catch (JSONException exception){
            exception.printStackTrace();
            result = null;
        }

        return result;
    }


    // --- Parcelable functions  -----------------------------------------------------------------

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public CalendarTypeVo createFromParcel(Parcel in) {
            return new CalendarTypeVo(in);
        }

        public CalendarTypeVo[] newArray(int size) {
            return new CalendarTypeVo[size];
        }
    };

    private CalendarTypeVo(Parcel parcel) {
        readFromParcel(parcel);
    }


    // --- Getters and Setters  ------------------------------------------------------------------
    public String getCalendarCode() {
        return calendarCode;
    }

    public void setCalendarCode(String calendarCode) {
        this.calendarCode = calendarCode;
    }

    public String getCalendarName() {
        return calendarName;
    }

    public void setCalendarName(String calendarName) {
        this.calendarName = calendarName;
    }

    public String getCalendarType() {
        return calendarType;
    }

    public void setCalendarType(String calendarType) {
        this.calendarType = calendarType;
    }

    public Long getIdSchedule() {
        return idSchedule;
    }

    public void setIdSchedule(Long idSchedule) {
        this.idSchedule = idSchedule;
    }

    public String getgCalendarId() {
        return gCalendarId;
    }

    public void setgCalendarId(String gCalendarId) {
        this.gCalendarId = gCalendarId;
    }


    // --- Parcelable methods  -------------------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    // A null idSchedule is written as a Long.MAX_VALUE marker
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format, and readFromParcel must match it field for field. A
        // real idSchedule of Long.MAX_VALUE is read back as null.
        dest.writeLong((idSchedule != null) ? idSchedule : Long.MAX_VALUE);
        dest.writeString(calendarName);
        dest.writeString(calendarCode);
        dest.writeString(calendarType);
        dest.writeString(gCalendarId);
    }

    private void readFromParcel(Parcel parcel) {
        // Maps the MAX_VALUE marker back to null before reading the strings, in the same order as
        // writeToParcel.
        idSchedule = parcel.readLong();
        idSchedule = (idSchedule == Long.MAX_VALUE) ? null : idSchedule;
        calendarName = parcel.readString();
        calendarCode = parcel.readString();
        calendarType = parcel.readString();
        gCalendarId = parcel.readString();
    }


    // --- Comparable interface  -----------------------------------------------------------------

    // "Todo" calendars sort first, "Tutoria" calendars last, the rest by schedule id
    @Override
    public int compareTo(CalendarTypeVo calendarTypeVo) {
        if (nameStartsWith(this, "Todo") && !nameStartsWith(calendarTypeVo, "Todo")){
            return -1;
        } else if (nameStartsWith(calendarTypeVo, "Todo") && !nameStartsWith(this, "Todo")){
            return 1;
        } else if (nameStartsWith(this, "Tutoria") && !nameStartsWith(calendarTypeVo, "Tutoria")){
            return 1;
        } else if (nameStartsWith(calendarTypeVo, "Tutoria") && !nameStartsWith(this, "Tutoria")){
            return -1;
        } else if (getIdSchedule() == null || calendarTypeVo.getIdSchedule() == null) {
            return (getIdSchedule() == null) ? ((calendarTypeVo.getIdSchedule() == null) ? 0 : 1) : -1;
        } else if (calendarTypeVo.getIdSchedule().compareTo(getIdSchedule()) != 0) {
            return getIdSchedule().compareTo(calendarTypeVo.getIdSchedule());
        }

        return 0;
    }

    private static boolean nameStartsWith(CalendarTypeVo vo, String prefix) {
        return vo.getCalendarName() != null && vo.getCalendarName().startsWith(prefix);
    }

}
