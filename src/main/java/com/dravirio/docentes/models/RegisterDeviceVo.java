/*
 * Collects a device description plus account values read from StateStorage, and moves that set of
 * twelve fields between three forms: a flat JSON object through toJSON and fromJson, a Parcel
 * through writeToParcel and readFromParcel, and the live object. The Context constructor fills
 * every field from the running device, its resources, its package info and storage, while the
 * private no-arg constructor is used only by fromJson. All three forms must list the same fields.
 * The JSON paths match fields by key, while the Parcel pair matches them by position, so the write
 * and read orders must stay identical.
 */
package com.dravirio.docentes.models;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.dravirio.docentes.R;
import com.dravirio.docentes.storage.StateStorage;
import com.dravirio.docentes.util.Installation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDeviceVo implements Parcelable {

    /**
     * Fixed values that the Context constructor writes into deviceType and deviceOs; fromJson
     * accepts any string for these fields.
     */
    private static final String PARAM_DEVICE_TYPE_TABLET = "TABLET";
    private static final String PARAM_DEVICE_TYPE_MOBILE = "MOBILE";
    private static final String PARAM_DEVICE_OS_ANDROID = "ANDROID";

    /**
     * JSON keys shared by toJSON and fromJson. Renaming one changes both the output and what is
     * read back, so JSON that still uses the old key comes back with that field null.
     */
    private static final String JSON_FIELD_DEVICE_INFO_LANGUAGE = "lang";
    private static final String JSON_FIELD_DEVICE_INFO_DEVICE_UUID = "deviceUUID";
    private static final String JSON_FIELD_DEVICE_INFO_DEVICE_TYPE = "deviceType";
    private static final String JSON_FIELD_DEVICE_INFO_DEVICE_OS = "deviceOs";
    private static final String JSON_FIELD_DEVICE_INFO_DEVICE_VERSION_OS = "deviceVersionOs";
    private static final String JSON_FIELD_DEVICE_INFO_DEVICE_MODEL = "deviceModel";
    private static final String JSON_FIELD_DEVICE_INFO_APP = "app";
    private static final String JSON_FIELD_DEVICE_INFO_PUSH_ID = "pushId";
    private static final String JSON_FIELD_DEVICE_INFO_APP_VERSION = "appVersion";
    private static final String JSON_FIELD_DEVICE_INFO_ID_EMPLOYED = "idEmpleado";
    private static final String JSON_FIELD_DEVICE_INFO_NIF = "nif";
    private static final String JSON_FIELD_DEVICE_INFO_EMAIL = "email";

    private String language;
    private String deviceUUID;
    private String deviceType;
    private String deviceOs;
    private String deviceVersionOs;
    private String deviceModel;
    private String app;
    private String pushId;
    private String appVersion;
    /**
     * Boxed so that an absent employee id stays null. toJSON writes it as a JSON null, and the
     * Parcel methods carry it through writeValue and readValue.
     */
    private Long idEmployed;
    private String nif;
    private String email;

    /**
     * Every field starts null, so a key that fromJson finds missing or null leaves its field null.
     */
    private RegisterDeviceVo() {
        language = null;
        deviceUUID = null;
        deviceType = null;
        deviceOs = null;
        deviceVersionOs = null;
        deviceModel = null;
        app = null;
        pushId = null;
        appVersion = null;
        idEmployed = null;
        nif = null;
        email = null;
    }

    /**
     * Reads every value once, at construction. The object is not refreshed later, so a token or
     * account saved to storage after this call is not included.
     */
    public RegisterDeviceVo(Context context) {
        // ISO language code of the current configuration locale, for example "es" for a Spanish
        // locale.
        language = context.getResources().getConfiguration().locale.getLanguage();

        deviceUUID = Installation.id(context);

        // The isTablet boolean resource picks the type, so the result follows whichever resource
        // qualifier set is active for the current configuration.
        if (context.getResources().getBoolean(R.bool.isTablet))
            deviceType = PARAM_DEVICE_TYPE_TABLET;
        else
            deviceType = PARAM_DEVICE_TYPE_MOBILE;
        deviceOs = PARAM_DEVICE_OS_ANDROID;

        deviceVersionOs = Build.VERSION.RELEASE;

        // Joins model and manufacturer with no space. For example, MODEL "M1" and MANUFACTURER
        // "Maker" give "M1(Maker)".
        deviceModel = Build.MODEL + "(" + Build.MANUFACTURER + ")";

        app = "APP_PROFESORES";

        try {
            // Concatenating with an empty string turns a null versionName into the text "null"
            // rather than a null field. If the package lookup throws, appVersion keeps its default
            // null and construction continues.
            appVersion = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The last four values come from StateStorage, and each helper calls getInstance on its
        // own. Whatever the storage returns at this moment is copied as is.
        pushId = getPushId(context);
        idEmployed = getIdEmployed(context);
        nif = getNif(context);
        email = getEmail(context);
    }

    private String getPushId(Context context) {
        StateStorage storage = StateStorage.getInstance(context);
        return storage.getTokenFirebase();
    }

    private Long getIdEmployed(Context context) {
        StateStorage storage = StateStorage.getInstance(context);
        return storage.getIdEmployee();
    }

    private String getNif(Context context) {
        StateStorage storage = StateStorage.getInstance(context);
        return storage.getCodeNif();
    }

    private String getEmail(Context context) {
        StateStorage storage = StateStorage.getInstance(context);
        return storage.getAccountName();
    }

    /**
     * Used only by CREATOR; readFromParcel restores the fields in the order writeToParcel wrote
     * them.
     */
    private RegisterDeviceVo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Returns null for a null or empty object, and also when a present value cannot be read as its
     * type. For example, an idEmpleado of "abc" makes getLong throw, and the whole item is
     * discarded rather than partly filled. isNull is true both for a missing key and for a JSON
     * null, so either one gives a null field.
     */
    public static RegisterDeviceVo fromJson(JSONObject json) {
        RegisterDeviceVo item = null;

        try {
            if (json != null && json.length() > 0) {
                item = new RegisterDeviceVo();
                item.setLanguage(json.isNull(JSON_FIELD_DEVICE_INFO_LANGUAGE) ? null : json.getString(JSON_FIELD_DEVICE_INFO_LANGUAGE));
                item.setDeviceUUID(json.isNull(JSON_FIELD_DEVICE_INFO_DEVICE_UUID) ? null : json.getString(JSON_FIELD_DEVICE_INFO_DEVICE_UUID));
                item.setDeviceType(json.isNull(JSON_FIELD_DEVICE_INFO_DEVICE_TYPE) ? null : json.getString(JSON_FIELD_DEVICE_INFO_DEVICE_TYPE));
                item.setDeviceOs(json.isNull(JSON_FIELD_DEVICE_INFO_DEVICE_OS) ? null : json.getString(JSON_FIELD_DEVICE_INFO_DEVICE_OS));
                item.setDeviceVersionOs(json.isNull(JSON_FIELD_DEVICE_INFO_DEVICE_VERSION_OS) ? null : json.getString(JSON_FIELD_DEVICE_INFO_DEVICE_VERSION_OS));
                item.setDeviceModel(json.isNull(JSON_FIELD_DEVICE_INFO_DEVICE_MODEL) ? null : json.getString(JSON_FIELD_DEVICE_INFO_DEVICE_MODEL));
                item.setPushId(json.isNull(JSON_FIELD_DEVICE_INFO_PUSH_ID) ? null : json.getString(JSON_FIELD_DEVICE_INFO_PUSH_ID));
                item.setApp(json.isNull(JSON_FIELD_DEVICE_INFO_APP) ? null : json.getString(JSON_FIELD_DEVICE_INFO_APP));
                item.setAppVersion(json.isNull(JSON_FIELD_DEVICE_INFO_APP_VERSION) ? null : json.getString(JSON_FIELD_DEVICE_INFO_APP_VERSION));
                item.setIdEmployed(json.isNull(JSON_FIELD_DEVICE_INFO_ID_EMPLOYED) ? null : json.getLong(JSON_FIELD_DEVICE_INFO_ID_EMPLOYED));
                item.setNif(json.isNull(JSON_FIELD_DEVICE_INFO_NIF) ? null : json.getString(JSON_FIELD_DEVICE_INFO_NIF));
                item.setEmail(json.isNull(JSON_FIELD_DEVICE_INFO_EMAIL) ? null : json.getString(JSON_FIELD_DEVICE_INFO_EMAIL));

            }
        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
        }

        return item;
    }

    /**
     * Never returns null: a null or empty array gives an empty list. Elements that are not JSON
     * objects are logged and skipped, and elements that fromJson turns into null are left out, so
     * the list can be shorter than the array. For example, [{...}, 5, {}] yields at most one item.
     */
    public static ArrayList<RegisterDeviceVo> fromJson(JSONArray jsonArray) {
        ArrayList<RegisterDeviceVo> result = null;

        if (jsonArray != null && jsonArray.length() > 0) {
            // Sized to the array length, the most items the list can receive.
            result = new ArrayList<>(jsonArray.length());

            JSONObject msgInfoJson = null;

            for (int i = 0; i < jsonArray.length(); i++) {

                try {
                    msgInfoJson = jsonArray.getJSONObject(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                RegisterDeviceVo item = fromJson(msgInfoJson);

                if (item != null) {
                    result.add(item);
                }

            }
        } else {
            result = new ArrayList<>();
        }

        return result;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    /**
     * These device setters are private and only fromJson calls them, so code outside the class
     * cannot change the UUID, type, OS, OS version or model after construction.
     */
    private void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    private void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    private void setDeviceOs(String deviceOs) {
        this.deviceOs = deviceOs;
    }

    private void setDeviceVersionOs(String deviceVersionOs) {
        this.deviceVersionOs = deviceVersionOs;
    }

    private void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setIdEmployed(Long idEmployed) {
        this.idEmployed = idEmployed;
    }

    public void setNif(String nif) {
        this.nif = nif;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Puts every key on each call. A null field becomes JSONObject.NULL, so the key is present
     * with a JSON null instead of being dropped, and fromJson's isNull check reads it back as
     * null.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();

        json.put(JSON_FIELD_DEVICE_INFO_LANGUAGE, language == null ? JSONObject.NULL : language);
        json.put(JSON_FIELD_DEVICE_INFO_DEVICE_UUID, deviceUUID == null ? JSONObject.NULL : deviceUUID);
        json.put(JSON_FIELD_DEVICE_INFO_DEVICE_TYPE, deviceType == null ? JSONObject.NULL : deviceType);
        json.put(JSON_FIELD_DEVICE_INFO_DEVICE_OS, deviceOs == null ? JSONObject.NULL : deviceOs);
        json.put(JSON_FIELD_DEVICE_INFO_DEVICE_VERSION_OS, deviceVersionOs == null ? JSONObject.NULL : deviceVersionOs);
        json.put(JSON_FIELD_DEVICE_INFO_DEVICE_MODEL, deviceModel == null ? JSONObject.NULL : deviceModel);
        json.put(JSON_FIELD_DEVICE_INFO_PUSH_ID, pushId == null ? JSONObject.NULL : pushId);
        json.put(JSON_FIELD_DEVICE_INFO_APP, app == null ? JSONObject.NULL : app);
        json.put(JSON_FIELD_DEVICE_INFO_APP_VERSION, appVersion == null ? JSONObject.NULL : appVersion);
        // idEmployed goes out as a JSON number, matching the getLong call in fromJson.
        json.put(JSON_FIELD_DEVICE_INFO_ID_EMPLOYED, idEmployed == null ? JSONObject.NULL : idEmployed);
        json.put(JSON_FIELD_DEVICE_INFO_NIF, nif == null ? JSONObject.NULL : nif);
        json.put(JSON_FIELD_DEVICE_INFO_EMAIL, email == null ? JSONObject.NULL : email);

        return json;
    }

    @Override
    public String toString() {
        return "WsClientDeviceVo{" +
                "language='" + language + '\'' +
                ", deviceUUID='" + deviceUUID + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", deviceOs='" + deviceOs + '\'' +
                ", deviceVersionOs='" + deviceVersionOs + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", pushId='" + pushId + '\'' +
                ", app='" + app + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", idEmployed='" + idEmployed + '\'' +
                ", nif='" + nif + '\'' +
                ", email='" + email + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Reports no special contents, since only strings and a boxed Long are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(language);
        dest.writeString(deviceUUID);
        dest.writeString(deviceType);
        dest.writeString(deviceOs);
        dest.writeString(deviceVersionOs);
        dest.writeString(deviceModel);
        dest.writeString(pushId);
        dest.writeString(app);
        dest.writeString(appVersion);
        // Uses writeValue rather than a primitive write so that a null Long survives; the type is
        // recorded along with the data.
        dest.writeValue(idEmployed);
        dest.writeString(nif);
        dest.writeString(email);
    }

    private void readFromParcel(Parcel in) {
        language = in.readString();
        deviceUUID = in.readString();
        deviceType = in.readString();
        deviceOs = in.readString();
        deviceVersionOs = in.readString();
        deviceModel = in.readString();
        pushId = in.readString();
        app = in.readString();
        appVersion = in.readString();
        // The cast matches the Long written by writeValue, and a null written there comes back
        // null.
        idEmployed = (Long) in.readValue(Long.class.getClassLoader());
        nif = in.readString();
        email = in.readString();
    }

    /**
     * Parcelable requires this creator to rebuild instances from a Parcel and to allocate arrays
     * of them.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public RegisterDeviceVo createFromParcel(Parcel source) {
            return new RegisterDeviceVo(source);
        }

        @Override
        public RegisterDeviceVo[] newArray(int size) {
            return new RegisterDeviceVo[size];
        }
    };
}
