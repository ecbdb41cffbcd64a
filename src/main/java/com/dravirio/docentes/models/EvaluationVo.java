/*
 * Holds one evaluation record (title, code and two Long timestamps) and converts it to and from
 * org.json objects and Android Parcels. fromJson(JSONObject) and toJSON map a single object, and
 * the array helpers loop over them; both directions use the same four JSON keys, so written JSON
 * can be read back. Null fields are written as JSONObject.NULL in JSON and as Long.MAX_VALUE in a
 * Parcel, and each reader turns those markers back into null. The Parcel writer and reader must
 * keep the same field order, because a Parcel is read back by position.
 */
package com.dravirio.docentes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class that encapsulates all evaluation fields
 * Definition of an evaluation:
 * - the titulo field should contain a name or description of the evaluation
 * - the codigo field should contain a unique and generic identifier of the evaluation type
 * - the fxInit and fxFinish should contains the date and time in which the evaluation start and finish
 */
public class EvaluationVo implements Parcelable {

  //*****************************************************************
  // Constants
  //*****************************************************************

  private static final String JSON_FIELD_EVALUATION_TITLE              = "titulo";
  /**
   * JSON keys shared by fromJson and toJSON, so renaming one changes both the accepted and the
   * produced format.
   */
  private static final String JSON_FIELD_EVALUATION_CODE               = "codigo";
  private static final String JSON_FIELD_EVALUATION_DATE_INIT          = "fxInit";
  private static final String JSON_FIELD_EVALUATION_DATE_FINISH        = "fxFinish";

  /**
   * Public values the code field can hold; nothing in this class checks the field against them.
   */
  public static final String JSON_FIELD_EVALUATION_CODE_1_EVALUATION   = "1Eval";
  public static final String JSON_FIELD_EVALUATION_CODE_2_EVALUATION   = "2Eval";
  public static final String JSON_FIELD_EVALUATION_CODE_3_EVALUATION   = "3Eval";
  public static final String JSON_FIELD_EVALUATION_CODE_ORDINARY       = "Ord";

  //*****************************************************************
  // Fields
  //*****************************************************************

  private String title         = null;
  private String code          = null;
  /**
   * Boxed so an unset date can be null; both dates are carried as long values, not formatted
   * strings.
   */
  private Long   dateInitial   = null;
  private Long   dateFinish    = null;

  //*****************************************************************
  // Constructors
  //*****************************************************************

  private EvaluationVo(){}

  public EvaluationVo(String title, String code, Long dateInitial, Long dateFinish)
  {
    this.title = title;
    this.code = code;
    this.dateInitial = dateInitial;
    this.dateFinish = dateFinish;
  }

  // From JSON constructor

  public static EvaluationVo fromJson(JSONObject jsonObject){
    // Stays null unless all four fields are read: a null or empty object, or a JSONException,
    // gives the caller null.
    EvaluationVo b = null;
    if(jsonObject != null && jsonObject.length() > 0){
      try {
        EvaluationVo parsed = new EvaluationVo();

        // Deserialize json into object fields

        parsed.setTitle(jsonObject.isNull(JSON_FIELD_EVALUATION_TITLE) ? null : jsonObject.getString(JSON_FIELD_EVALUATION_TITLE));
        parsed.setCode(jsonObject.isNull(JSON_FIELD_EVALUATION_CODE) ? null : jsonObject.getString(JSON_FIELD_EVALUATION_CODE));
        // isNull is true for a missing key as well as for JSON null, so either leaves the field
        // null; a value getLong cannot read as a number throws, and the whole object is dropped.
        parsed.setDateInitial(jsonObject.isNull(JSON_FIELD_EVALUATION_DATE_INIT) ? null : jsonObject.getLong(JSON_FIELD_EVALUATION_DATE_INIT));
        parsed.setDateFinish(jsonObject.isNull(JSON_FIELD_EVALUATION_DATE_FINISH) ? null : jsonObject.getLong(JSON_FIELD_EVALUATION_DATE_FINISH));

        // Only returned once every field has been read
        b = parsed;
      }catch (JSONException e){
        e.printStackTrace();
      }
    }
    return b;
  }

  public static List<EvaluationVo> fromJson(JSONArray jsonArray){
    // Null or empty input returns this empty list. An element that is not an object throws and
    // makes the result null. An element that fromJson maps to null (for example an empty object)
    // is still added as a null entry.
    List<EvaluationVo> evaluationVoList = new ArrayList<>();
    if(jsonArray != null && jsonArray.length() > 0) {
      try {
        JSONObject evaluationVoJson;
        for(int i = 0; i < jsonArray.length(); i ++){
          evaluationVoJson = jsonArray.getJSONObject(i);
          evaluationVoList.add(EvaluationVo.fromJson(evaluationVoJson));
        }
      } catch (JSONException e) {
        e.printStackTrace();
        evaluationVoList = null;
      }

    }
    return evaluationVoList;
  }

  public static JSONArray toJsonArray(List<EvaluationVo> evaluationVoList)
  {
    JSONArray jsonArray = new JSONArray();
    // A null or empty list gives an empty array, never null.
    if(evaluationVoList != null && evaluationVoList.size() > 0){
      for(EvaluationVo evaluationVo : evaluationVoList)
      {
        try {
          jsonArray.put(evaluationVo.toJSON());
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    return jsonArray;
  }

  public JSONObject toJSON() throws JSONException
  {
    // Null fields are put as JSONObject.NULL so each key is present, and fromJson's isNull check
    // turns them back into null; a null dateFinish round-trips as null.
    JSONObject jsonObject = new JSONObject();
    try{
      jsonObject.put(JSON_FIELD_EVALUATION_TITLE,
              this.title == null ? JSONObject.NULL : this.title);
      jsonObject.put(JSON_FIELD_EVALUATION_CODE,
              this.code == null ? JSONObject.NULL : this.code);
      jsonObject.put(JSON_FIELD_EVALUATION_DATE_INIT,
              this.dateInitial == null ? JSONObject.NULL : this.dateInitial);
      jsonObject.put(JSON_FIELD_EVALUATION_DATE_FINISH,
              this.dateFinish == null ? JSONObject.NULL : this.dateFinish);
    }catch (JSONException e){
      e.printStackTrace();
      jsonObject = null;
    }
    return jsonObject;
  }

  // *****************************************************************
  // Parcelable implementation
  // *****************************************************************

  public static final Creator CREATOR = new Creator() {
    @Override
    public EvaluationVo createFromParcel(Parcel source)
    {
      return new EvaluationVo(source);
    }

    @Override
    public EvaluationVo[] newArray(int size)
    {
      return new EvaluationVo[size];
    }
  };

  private EvaluationVo(Parcel parcel){
    readFromParcel(parcel);
  }

  @Override
  public int describeContents()
  {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  //*****************************************************************
  // Getters & Setters
  //*****************************************************************

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public Long getDateInitial() {
    return dateInitial;
  }

  public void setDateInitial(Long dateInitial) {
    this.dateInitial = dateInitial;
  }

  public Long getDateFinish() {
    return dateFinish;
  }

  public void setDateFinish(Long dateFinish) {
    this.dateFinish = dateFinish;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Written in the order title, code, dateInitial, dateFinish, and readFromParcel must read them
    // in that order. writeLong takes a primitive, so Long.MAX_VALUE marks a null date; a real date
    // equal to Long.MAX_VALUE also comes back as null.
    dest.writeString(this.title);
    dest.writeString(this.code);
    dest.writeLong(this.dateInitial != null ? this.dateInitial : Long.MAX_VALUE);
    dest.writeLong(this.dateFinish != null ? this.dateFinish : Long.MAX_VALUE);
  }

  private void readFromParcel(Parcel source) {
    this.title = source.readString();
    this.code = source.readString();

    // readLong is boxed into the Long field and then compared to the marker: a stored
    // 1500000000000 is kept, while Long.MAX_VALUE becomes null.
    this.dateInitial = source.readLong();
    this.dateInitial = this.dateInitial.equals(Long.MAX_VALUE)?null:dateInitial;

    this.dateFinish = source.readLong();
    this.dateFinish = this.dateFinish.equals(Long.MAX_VALUE)?null:dateFinish;
  }

}
