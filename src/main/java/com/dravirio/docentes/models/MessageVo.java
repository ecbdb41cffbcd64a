package com.dravirio.docentes.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @className           MessageVo
 * @description         Info message defined by Vo(Value Objet)
 */
public class MessageVo implements Parcelable {

    /**
     * Plain holder of seven strings, any of which may be null. It has no JSON mapping, so it only
     * moves between components through a Parcel.
     */
    private String sender;      //type of user who sends the message
    private String receiver;    //type of user who receives the message
    private String title;       //title of the message
    private String msg;         //Content message
    private String time;        //hour who is created the message
    private String date;        //date who is created the message
    private String nameCenter;  //name of the corresponding center
    
    /**
     * 
     * @methodname          MessageVo
     * @description         Constructor of the class
     * @param 
     * @return 
     */
    public MessageVo(){
        // Same state as the field defaults. Every getter returns null until a setter fills it in.
        this.sender = null;
        this.receiver = null;
        this.title = null;
        this.msg = null;
        this.time = null;
        this.date = null;
        this.nameCenter = null;
    }
    
    /**
     * 
     * @methodname          MessageVo
     * @description         Constructor of the class
     * @param 
     * @return 
     */
    public MessageVo(String sender, String receiver, String title, String time, String date, String nameCenter, String msg){
        // The argument order differs from the field order: msg comes last, after nameCenter.
        // Positional callers must pass the message body as the seventh argument.
        this.sender = sender;
        this.receiver = receiver;
        this.title = title;
        this.msg = msg;
        this.time = time;
        this.date = date;
        this.nameCenter = nameCenter;
    }
    
    
    /**
     *
     * @methodname          MessageVo
     * @description         Constructor of the class
     * @param parcel        Object parcel that content the message info
     * @return
     */
    private MessageVo(Parcel parcel){
        // Reached only through CREATOR, when Android rebuilds the object from a Parcel.
        readFromParcel(parcel);
    }

    /**
     *
     * @methodname          getSender
     * @description         Get the field 'sender'
     * @param
     * @return              Value of field 'sender' or null
     */
    public String getSender() {
        return sender;
    }


    /**
     *
     * @methodname          setSender
     * @description         Sets field 'sender' a desired value
     * @param sender        Value that will be assigned to field 'sender'
     * @return void
     */
    public void setSender(String sender) {
        this.sender = sender;
    }


    /**
     *
     * @methodname          getReceiver
     * @description         Get the field 'receiver'
     * @param
     * @return              Value of field 'receiver'
     */
    public String getReceiver() {
        return receiver;
    }


    /**
     *
     * @methodname          setReceiver
     * @description         Sets field 'receiver' a desired value
     * @param receiver      Value that will be assigned to field 'receiver'
     * @return void
     */
    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }


    /**
     *
     * @methodname          getTitle
     * @description         Get the field 'title'
     * @param
     * @return              Value of field 'title'
     */
    public String getTitle() {
        return title;
    }


    /**
     * @methodname          setTitle
     * @description         Sets field 'title' a desired value
     * @param title         Value that will be assigned to field 'title'
     * @return void
     */
    public void setTitle(String title) {
        this.title = title;
    }
    
    /**
     *
     * @methodname          getMsg
     * @description         Get the field 'msg'
     * @param
     * @return              Value of field 'msg'
     */
    public String getMsg() {
        return msg;
    }


    /**
     * @methodname          setMsg
     * @description         Sets field 'msg' a desired value
     * @param msg           Value that will be assigned to field 'msg'
     * @return void
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }


    /**
     *
     * @methodname          getTime
     * @description         Get the field 'time'
     * @param
     * @return              Value of field 'time'
     */
    public String getTime() {
        return time;
    }


    /**
     * @methodname          setTime
     * @description         Sets field 'time' a desired value
     * @param time          Value that will be assigned to field 'time'
     * @return void
     */
    public void setTime(String time) {
        this.time = time;
    }

    
    /**
     *
     * @methodname          getDate
     * @description         Get the field 'date'
     * @param
     * @return              Value of field 'date'
     */
    public String getDate() {
        return date;
    }


    /**
     * @methodname          setDate
     * @description         Sets field 'date' a desired value
     * @param date          Value that will be assigned to field 'date'
     * @return void
     */
    public void setDate(String date) {
        this.date = date;
    }
    
    /**
     *
     * @methodname          getNameCenter
     * @description         Get the field 'nameCenter'
     * @param
     * @return              Value of field 'nameCenter'
     */
    public String getNameCenter() {
        return nameCenter;
    }


    /**
     * @methodname          setNameCenter
     * @description         Sets field 'nameCenter' a desired value
     * @param nameCenter    Value that will be assigned to field 'nameCenter'
     * @return void
     */
    public void setNameCenter(String nameCenter) {
        this.nameCenter = nameCenter;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The seven strings are written in this fixed order, and readFromParcel reads them back in
        // the same order. Adding, removing or reordering a field means changing both methods
        // together, or values land in the wrong fields. Parcel.writeString keeps null, so null
        // fields come back as null.
        dest.writeString(this.sender);
        dest.writeString(this.receiver);
        dest.writeString(this.title);
        dest.writeString(this.msg);
        dest.writeString(this.time);
        dest.writeString(this.date);
        dest.writeString(this.nameCenter);

    }

    private void readFromParcel(Parcel src){
        
        // Must mirror writeToParcel one to one: sender, receiver, title, msg, time, date,
        // nameCenter.
        this.sender = src.readString();
        this.receiver = src.readString();
        this.title = src.readString();
        this.msg = src.readString();
        this.time = src.readString();
        this.date = src.readString();
        this.nameCenter = src.readString();
    }

    /**
     * Android looks this field up by the name CREATOR when unparceling. Renaming or removing it
     * makes the class unreadable from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        
        public MessageVo createFromParcel(Parcel in) {
            return new MessageVo(in);
        }

        public MessageVo[] newArray(int size) {
            // Only allocates the slots; every element starts as null.
            return new MessageVo[size];
        }
        
    };
    
}
