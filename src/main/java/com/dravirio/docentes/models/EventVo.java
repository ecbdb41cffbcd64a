/*
 * Holds one schedule event (ids, title, description, place, start and finish times, and an event
 * id string), maps it to and from org.json objects and Android Parcels, and orders events by start
 * time. The single-object fromJson and toJSON share one set of keys, and the array helpers call
 * them once per element. JSONObject.NULL in JSON and Long.MAX_VALUE in Parcels mark null values,
 * and each reader undoes its marker. writeToParcel and readFromParcel must keep one field order,
 * and compareTo sorts events with no hourInit after those that have one.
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
 * Model class that encapsulates all event fields
 */
public class EventVo implements Parcelable, Comparable<EventVo> {

  //*****************************************************************
  // Constants
  //*****************************************************************

  private static final String JSON_FIELD_EVENT_ID_SCHEDULE_EVENT   = "idScheduleEvent";
  /**
   * Keys used by both fromJson and toJSON, so a change here alters both the accepted and the
   * produced format.
   */
  private static final String JSON_FIELD_EVENT_TITLE               = "title";
  private static final String JSON_FIELD_EVENT_DESCRIPTION         = "description";
  private static final String JSON_FIELD_EVENT_PLACE               = "place";
  private static final String JSON_FIELD_EVENT_HOUR_INIT           = "hourInit";
  private static final String JSON_FIELD_EVENT_HOUR_FINISH         = "hourFinish";
  private static final String JSON_FIELD_EVENT_G_EVENT_ID          = "gEventId";
  private static final String JSON_FIELD_EVENT_ID_SCHEDULE         = "idSchedule";

  //*****************************************************************
  // Fields
  //*****************************************************************

  private Long   idScheduleEvent  = null;
  private String title            = null;
  private String description      = null;
  private String place            = null;
  /**
   * Start and finish are Long values; compareTo compares hourInit numerically, and null means not
   * set.
   */
  private Long   hourInit         = null;
  private Long   hourFinish       = null;
  private String gEventId         = null;
  private Long   idSchedule       = null;

  //*****************************************************************
  // Constructors
  //*****************************************************************

  public EventVo(){}

  public EventVo(Long idScheduleEvent, String title, String description, String place, Long hourInit, Long hourFinish, String gEventId, Long idSchedule)
  {
    this.idScheduleEvent = idScheduleEvent;
    this.title = title;
    this.description = description;
    this.place = place;
    this.hourInit = hourInit;
    this.hourFinish = hourFinish;
    this.gEventId = gEventId;
    this.idSchedule = idSchedule;
  }

  // From JSON constructor

  public static EventVo fromJson(JSONObject jsonObject){
    // Null for a null or empty object, or when any field read throws; otherwise the fully filled
    // event.
    EventVo b = null;
    if(jsonObject != null && jsonObject.length() > 0){
      try {
        EventVo parsed = new EventVo();

        // Deserialize json into object fields

        parsed.setIdScheduleEvent(jsonObject.isNull(JSON_FIELD_EVENT_ID_SCHEDULE_EVENT) ? null : jsonObject.getLong(JSON_FIELD_EVENT_ID_SCHEDULE_EVENT));
        parsed.setTitle(jsonObject.isNull(JSON_FIELD_EVENT_TITLE) ? null : jsonObject.getString(JSON_FIELD_EVENT_TITLE));
        parsed.setDescription(jsonObject.isNull(JSON_FIELD_EVENT_DESCRIPTION) ? null : jsonObject.getString(JSON_FIELD_EVENT_DESCRIPTION));
        parsed.setPlace(jsonObject.isNull(JSON_FIELD_EVENT_PLACE) ? null : jsonObject.getString(JSON_FIELD_EVENT_PLACE));
        // isNull also treats a missing key as null. getLong accepts a number or a numeric string;
        // anything else throws JSONException and discards the whole event, not just this field.
        parsed.setHourInit(jsonObject.isNull(JSON_FIELD_EVENT_HOUR_INIT) ? null : jsonObject.getLong(JSON_FIELD_EVENT_HOUR_INIT));
        parsed.setHourFinish(jsonObject.isNull(JSON_FIELD_EVENT_HOUR_FINISH) ? null : jsonObject.getLong(JSON_FIELD_EVENT_HOUR_FINISH));
        parsed.setgEventId(jsonObject.isNull(JSON_FIELD_EVENT_G_EVENT_ID) ? null : jsonObject.getString(JSON_FIELD_EVENT_G_EVENT_ID));
        parsed.setIdSchedule(jsonObject.isNull(JSON_FIELD_EVENT_ID_SCHEDULE) ? null : jsonObject.getLong(JSON_FIELD_EVENT_ID_SCHEDULE));

        // Only returned once every field has been read
        b = parsed;
      }catch (JSONException e){
        e.printStackTrace();
      }
    }
    return b;
  }

  public static List<EventVo> fromJson(JSONArray jsonArray){
    // Null or empty input gives an empty list. One element that is not an object makes the whole
    // result null, discarding events already parsed. An element such as an empty object yields
    // null from fromJson and is still added, so callers may see null items.
    List<EventVo> eventVoList = new ArrayList<>();
    if(jsonArray != null && jsonArray.length() > 0) {
      try {
        JSONObject eventVoJson;
        for(int i = 0; i < jsonArray.length(); i ++){
          eventVoJson = jsonArray.getJSONObject(i);
          eventVoList.add(EventVo.fromJson(eventVoJson));
        }
      } catch (JSONException e) {
        e.printStackTrace();
        eventVoList = null;
      }

    }
    return eventVoList;
  }

  public static JSONArray toJsonArray(List<EventVo> eventVoList)
  {
    JSONArray jsonArray = new JSONArray();
    // Returns an empty array, not null, for a null or empty list; each event is converted by
    // toJSON in list order.
    if(eventVoList != null && eventVoList.size() > 0){
      for(EventVo eventVo : eventVoList)
      {
        try {
          jsonArray.put(eventVo.toJSON());
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    return jsonArray;
  }

  public JSONObject toJSON() throws JSONException
  {
    // Null fields become JSONObject.NULL rather than being left out, so every key appears and
    // fromJson reads them back as null.
    JSONObject jsonObject = new JSONObject();
    try{
      jsonObject.put(JSON_FIELD_EVENT_ID_SCHEDULE_EVENT,
              this.idScheduleEvent == null ? JSONObject.NULL : this.idScheduleEvent);
      jsonObject.put(JSON_FIELD_EVENT_TITLE,
              this.title == null ? JSONObject.NULL : this.title);
      jsonObject.put(JSON_FIELD_EVENT_DESCRIPTION,
              this.description == null ? JSONObject.NULL : this.description);
      jsonObject.put(JSON_FIELD_EVENT_PLACE,
              this.place == null ? JSONObject.NULL : this.place);
      jsonObject.put(JSON_FIELD_EVENT_HOUR_INIT,
              this.hourInit == null ? JSONObject.NULL : this.hourInit);
      jsonObject.put(JSON_FIELD_EVENT_HOUR_FINISH,
              this.hourFinish == null ? JSONObject.NULL : this.hourFinish);
      jsonObject.put(JSON_FIELD_EVENT_G_EVENT_ID,
              this.gEventId == null ? JSONObject.NULL : this.gEventId);
      jsonObject.put(JSON_FIELD_EVENT_ID_SCHEDULE,
              this.idSchedule == null ? JSONObject.NULL : this.idSchedule);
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
    public EventVo createFromParcel(Parcel source)
    {
      return new EventVo(source);
    }

    @Override
    public EventVo[] newArray(int size)
    {
      return new EventVo[size];
    }
  };

  /**
   * Used by CREATOR; every field is filled by readFromParcel.
   */
  private EventVo(Parcel parcel){
    readFromParcel(parcel);
  }

  @Override
  public int describeContents()
  {
    // No file descriptors are written, so 0.
    return 0;
  }

  //*****************************************************************
  // Getters & Setters
  //*****************************************************************

  public Long getIdScheduleEvent() {
    return idScheduleEvent;
  }

  public void setIdScheduleEvent(Long idScheduleEvent) {
    this.idScheduleEvent = idScheduleEvent;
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

  public String getPlace() {
    return place;
  }

  public void setPlace(String place) {
    this.place = place;
  }

  public Long getHourInit() {
    return hourInit;
  }

  public void setHourInit(Long hourInit) {
    this.hourInit = hourInit;
  }

  public Long getHourFinish() {
    return hourFinish;
  }

  public void setHourFinish(Long hourFinish) {
    this.hourFinish = hourFinish;
  }

  public String getgEventId() {
    return gEventId;
  }

  public void setgEventId(String gEventId) {
    this.gEventId = gEventId;
  }

  public Long getIdSchedule() {
    return idSchedule;
  }

  public void setIdSchedule(Long idSchedule) {
    this.idSchedule = idSchedule;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Written in the order idScheduleEvent, title, description, place, hourInit, hourFinish,
    // gEventId, idSchedule, and readFromParcel follows it exactly; a mismatch would shift every
    // later field. Each null Long is written as Long.MAX_VALUE because writeLong cannot take null.
    dest.writeLong(this.idScheduleEvent != null ? this.idScheduleEvent : Long.MAX_VALUE);
    dest.writeString(this.title);
    dest.writeString(this.description);
    dest.writeString(this.place);
    dest.writeLong(this.hourInit != null ? this.hourInit : Long.MAX_VALUE);
    dest.writeLong(this.hourFinish != null ? this.hourFinish : Long.MAX_VALUE);
    dest.writeString(this.gEventId);
    dest.writeLong(this.idSchedule != null ? this.idSchedule : Long.MAX_VALUE);
  }

  private void readFromParcel(Parcel source) {
    // Each Long is read into the boxed field and compared to Long.MAX_VALUE; a match becomes null,
    // so a real value equal to Long.MAX_VALUE is also read back as null.
    this.idScheduleEvent = source.readLong();
    this.idScheduleEvent = this.idScheduleEvent.equals(Long.MAX_VALUE) ? null : this.idScheduleEvent;

    this.title = source.readString();
    this.description = source.readString();
    this.place = source.readString();

    this.hourInit = source.readLong();
    this.hourInit = this.hourInit.equals(Long.MAX_VALUE) ? null : this.hourInit;

    this.hourFinish = source.readLong();
    this.hourFinish = this.hourFinish.equals(Long.MAX_VALUE) ? null : this.hourFinish;

    this.gEventId = source.readString();

    this.idSchedule = source.readLong();
    this.idSchedule = this.idSchedule.equals(Long.MAX_VALUE) ? null : this.idSchedule;
  }

  /**
   * Orders by hourInit ascending with unset times last: hourInit 900 against 1200 gives a negative
   * result, and a null hourInit against 900 gives 1.
   */
  @Override
  public int compareTo(EventVo o) {
    // Both values are set: the plain Long comparison decides. Otherwise the result is 0 when both
    // are null, 1 when only this hourInit is null, and -1 when only the other one is null.
    if(this.getHourInit() != null && o.getHourInit() != null)
      if(o.getHourInit().compareTo(this.getHourInit())!=0)
        return this.getHourInit().compareTo(o.getHourInit());
      else{
        // Reached only when both hourInit values are set and equal, so this null test is false and
        // the final compareTo returns 0.
        if(this.getHourInit() == null || o.getHourInit() == null)
          if(this.getHourInit() == null)
            return 1;
          else
            return -1;
        else
          return this.getHourInit().compareTo(o.getHourInit());
      }
    else
      return this.getHourInit() == null ? (o.getHourInit() == null ? 0 : 1) : -1;
  }
}
