/*
 * Models one suggestion record (a topic with category, title, stage, month, description, flags,
 * number and colour) and moves it between org.json objects and Android Parcels. fromJson builds
 * instances from a server object or array, filling absent keys with null or a default, and
 * toJSON/toJsonArray go the other way for a smaller set of fields. The Parcelable side writes
 * every field in a fixed order and reads it back in the same order, using MAX_VALUE sentinels for
 * nullable numbers and booleans. All fields are boxed so that null can stand for "not provided".
 */
package com.dravirio.docentes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionsVo implements Parcelable, Comparable<SuggestionsVo> {

    /**
     * Colour names a caller can compare with getColor(); fromJson stores whatever string the JSON
     * holds without checking it against these.
     */
    public static final String SUGGESTION_COLOR_GREEN = "GREEN";
    public static final String SUGGESTION_COLOR_BLUE = "BLUE";
    public static final String SUGGESTION_COLOR_RED = "RED";
    public static final String SUGGESTION_COLOR_YELLOW = "YELLOW";
    public static final String SUGGESTION_COLOR_ORANGE = "ORANGE";


    /**
     * Keys of the server JSON shared by fromJson and toJSON, so changing one changes both the
     * parsed and the produced wire format.
     */
    private static final String JSON_FIELD_SUGGESTION_ID = "idTema";
    private static final String JSON_FIELD_SUGGESTION_CATEGORY = "categoria";
    private static final String JSON_FIELD_SUGGESTION_TITLE = "titulo";
    private static final String JSON_FIELD_SUGGESTION_GROUP = "etapa";
    private static final String JSON_FIELD_SUGGESTION_MOUTH = "mes";
    private static final String JSON_FIELD_SUGGESTION_DESCRIPTION = "descripcion";
    private static final String JSON_FIELD_SUGGESTION_IS_MAIN = "isSugerido";
    private static final String JSON_FIELD_SUGGESTION_NUM = "num";
    private static final String JSON_FIELD_SUGGESTION_IS_CHECKED = "isChecked";
    private static final String JSON_FIELD_SUGGESTION_COLOR = "color";

    /**
     * Boxed types let null mean "absent"; writeToParcel and readFromParcel encode that null with
     * sentinels for idSuggestion, num, isMain and isChecked.
     */
    private Long idSuggestion;
    private String title;
    private String description;
    private Integer num;
    private Boolean isChecked;
    private String category;
    private String group;
    private String mouth;
    private Boolean isMain;
    private String color;


    /**
     * Every field starts null; fromJson relies on this and then overwrites each field from the
     * JSON.
     */
    public SuggestionsVo() {
        idSuggestion = null;
        category = null;
        title = null;
        group = null;
        mouth = null;
        description = null;
        isMain = null;
        num = null;
        isChecked = null;
        color = null;
    }

    public SuggestionsVo(Long idSuggestion, String category, String title, String group, String mouth, String description, Boolean isMain, Integer num, Boolean isChecked, String color) {
        this.idSuggestion = idSuggestion;
        this.category = category;
        this.title = title;
        this.group = group;
        this.mouth = mouth;
        this.description = description;
        this.isMain = isMain;
        this.num = num;
        this.isChecked = isChecked;
        this.color = color;
    }


    /**
     * CONVERSATION FROM / TO JSON
     **/

    public static SuggestionsVo fromJson(JSONObject obj) {
        // Stays null for a null or empty object and is reset to null on any JSONException, so
        // callers get either a fully parsed instance or null.
        SuggestionsVo suggestions = null;
        if (obj != null && obj.length() > 0) {
            try {
                suggestions = new SuggestionsVo();
                // JSONObject.isNull is true both for a missing key and for an explicit JSON null,
                // so either case leaves the field null.
                suggestions.setIdSuggestion(obj.isNull(JSON_FIELD_SUGGESTION_ID) ? null : obj.getLong(JSON_FIELD_SUGGESTION_ID));
                suggestions.setCategory(obj.isNull(JSON_FIELD_SUGGESTION_CATEGORY) ? null : obj.getString(JSON_FIELD_SUGGESTION_CATEGORY));
                suggestions.setTitle(obj.isNull(JSON_FIELD_SUGGESTION_TITLE) ? null : obj.getString(JSON_FIELD_SUGGESTION_TITLE));
                suggestions.setGroup(obj.isNull(JSON_FIELD_SUGGESTION_GROUP) ? null : obj.getString(JSON_FIELD_SUGGESTION_GROUP));
                suggestions.setMouth(obj.isNull(JSON_FIELD_SUGGESTION_MOUTH) ? null : obj.getString(JSON_FIELD_SUGGESTION_MOUTH));
                suggestions.setDescription(obj.isNull(JSON_FIELD_SUGGESTION_DESCRIPTION) ? null : obj.getString(JSON_FIELD_SUGGESTION_DESCRIPTION));
                suggestions.setMain(obj.isNull(JSON_FIELD_SUGGESTION_IS_MAIN) ? null : obj.getBoolean(JSON_FIELD_SUGGESTION_IS_MAIN));
                // Unlike the other fields, num falls back to 0 rather than null, and isChecked
                // falls back to false because the && short-circuits before getBoolean.
                suggestions.setNum(obj.isNull(JSON_FIELD_SUGGESTION_NUM) ? 0 : obj.getInt(JSON_FIELD_SUGGESTION_NUM));
                suggestions.setChecked((!obj.isNull(JSON_FIELD_SUGGESTION_IS_CHECKED)) && obj.getBoolean(JSON_FIELD_SUGGESTION_IS_CHECKED));
                suggestions.setColor(obj.isNull(JSON_FIELD_SUGGESTION_COLOR) ? null : obj.getString(JSON_FIELD_SUGGESTION_COLOR));
            } catch (JSONException e) {
                suggestions = null;
                e.printStackTrace();
            }
        }
        return suggestions;
    }


    /**
     * Returns an empty list for a null or empty array; elements that are empty objects come
     * through as null entries, since the single-object fromJson returns null for them.
     */
    public static List<SuggestionsVo> fromJson(JSONArray jsonArray) {
        List<SuggestionsVo> suggestions = new ArrayList<>();
        if (jsonArray != null) {
            try {
                if (jsonArray.length() > 0) {
                    for (int x = 0; x < jsonArray.length(); x++) {
                        JSONObject jsonObject_ = jsonArray.getJSONObject(x);
                        suggestions.add(SuggestionsVo.fromJson(jsonObject_));
                    }
                }
            } catch (JSONException e) {
                // One element that is not a JSON object makes getJSONObject throw, and the whole
                // result becomes null instead of a partial list.
                suggestions = null;
                e.printStackTrace();
            }
        }
        return suggestions;
    }

    /**
     * A null or empty list yields an empty JSONArray; otherwise each element becomes one entry, in
     * list order.
     */
    public static JSONArray toJsonArray(List<SuggestionsVo> suggestions) {
        JSONArray jsonArray = new JSONArray();
        if (suggestions != null && suggestions.size() > 0) {
            for (SuggestionsVo suggestionsVo : suggestions) {
                try {
                    JSONObject jsonObject = suggestionsVo.toJSON();
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

    /**
     * Only category, title and group are written, so feeding this output back to fromJson gives
     * null id, stage text and flags, num 0 and isChecked false.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(JSON_FIELD_SUGGESTION_CATEGORY, category == null ? JSONObject.NULL : category);
            jsonObject.put(JSON_FIELD_SUGGESTION_TITLE, title == null ? JSONObject.NULL : title);
            jsonObject.put(JSON_FIELD_SUGGESTION_GROUP, group == null ? JSONObject.NULL : group);
        } catch (JSONException e) {
            jsonObject = null;
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * PARCEABLE METHODS
     **/
    //parcelable
    public static final Creator CREATOR = new Creator() {
        // Android uses CREATOR to rebuild instances from a Parcel; it delegates to the private
        // Parcel constructor.
        @Override
        public SuggestionsVo createFromParcel(Parcel source) {
            return new SuggestionsVo(source);
        }

        @Override
        public SuggestionsVo[] newArray(int size) {
            return new SuggestionsVo[size];
        }
    };


    /**
     * Field order is dictated entirely by readFromParcel, which must mirror writeToParcel.
     */
    private SuggestionsVo(Parcel source) {
        readFromParcel(source);
    }


    public Long getIdSuggestion() {
        return idSuggestion;
    }

    public void setIdSuggestion(Long idSuggestion) {
        this.idSuggestion = idSuggestion;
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

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public Boolean getChecked() {
        return isChecked;
    }

    public void setChecked(Boolean checked) {
        isChecked = checked;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getMouth() {
        return mouth;
    }

    public void setMouth(String mouth) {
        this.mouth = mouth;
    }

    public Boolean getMain() {
        return isMain;
    }

    public void setMain(Boolean main) {
        isMain = main;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, five strings, isMain, num, isChecked, then color; readFromParcel reads them in
     * exactly this order, so any change must be made in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Long.MAX_VALUE marks a null id; a real id equal to Long.MAX_VALUE would come back as
        // null, so ids must stay below it.
        dest.writeLong(idSuggestion != null ? idSuggestion : Long.MAX_VALUE);
        dest.writeString(category);
        dest.writeString(title);
        dest.writeString(group);
        dest.writeString(mouth);
        dest.writeString(description);
        // Booleans travel as ints: true is 1, false is 0, and null is Integer.MAX_VALUE.
        dest.writeInt(isMain != null ? isMain ? 1 : 0 : Integer.MAX_VALUE);
        dest.writeInt(num != null ? num : Integer.MAX_VALUE);
        dest.writeInt(isChecked != null ? isChecked ? 1 : 0 : Integer.MAX_VALUE);
        dest.writeString(color);
    }

    /**
     * The comparison with Long.MAX_VALUE unboxes the just-read id, which is never null at that
     * point because readLong returns a primitive.
     */
    private void readFromParcel(Parcel source) {
        idSuggestion = source.readLong();
        idSuggestion = idSuggestion == Long.MAX_VALUE ? null : idSuggestion;
        category = source.readString();
        title = source.readString();
        group = source.readString();
        mouth = source.readString();
        description = source.readString();
        Integer numTemp = source.readInt();
        // Integer.MAX_VALUE restores null; 1 gives true and any other int, such as 0, gives false.
        isMain = numTemp == Integer.MAX_VALUE ? null : numTemp == 1;
        num = source.readInt();
        num = num == Integer.MAX_VALUE ? null : num;
        numTemp = source.readInt();
        isChecked = numTemp == Integer.MAX_VALUE ? null : numTemp == 1;
        color = source.readString();
    }

    /**
     * Every pair compares equal, so a stable sort such as Collections.sort leaves the list in its
     * existing order.
     */
    @Override
    public int compareTo(SuggestionsVo o) {
        return 0;
    }
}
