/*
 * Keeps carousel and splash-image values in one private SharedPreferences file, with an in-memory
 * copy held by a single shared instance. The first getInstance call loads every value into fields.
 * Setters change only those fields, and nothing reaches storage until saveState writes all four
 * back together. Per-center versions share one semicolon-joined string of "id<center>id<version>"
 * entries. Splash and carousel data are kept as JSON text and parsed again on each read.
 */
package com.dravirio.docentes.storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarouselStorage {
    /*------------------------------------------------*/
    /*SINGLETON                                       */
    /*------------------------------------------------*/
    private static CarouselStorage instance = null;

    /**
     * Creates the instance on the first call, which opens the preferences and loads the stored
     * values; every later call returns that same object and ignores its context argument.
     */
    public static CarouselStorage getInstance(Context context) {
        if (instance == null) {
            instance = new CarouselStorage(context);
        }
        return instance;
    }

    /*------------------------------------------------*/
    /*ATTRIBUTES AND METHODS                          */
    /*------------------------------------------------*/
    private static final String PREFERENCES_NAME = "com.dravirio.family.CAROUSEL_PREFERENCES"; // NOSONAR
    private static final String PREFS_LAST_CHECK = "pref_last_check"; // NOSONAR
    private static final String PREFS_VERSION = "pref_version"; // NOSONAR
    private static final String PREFS_IMAGES_SPLASH = "pref_images_splash"; // NOSONAR
    private static final String PREFS_CAROUSEL = "pref_carousel"; // NOSONAR

    private SharedPreferences stateSharePreferences;
    private Long lastCheck;
    private String version;
    private String imagesSplash;
    private String imagesCarousel;

    // CONSTRUCTOR
    private CarouselStorage(Context context) {
        stateSharePreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        recoverStateData(context);
    }

    // Recover state data
    private void recoverStateData(Context context) {
        if (stateSharePreferences == null) {
            stateSharePreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        // A missing key reads as 0 for the check time and null for the strings.
        lastCheck = stateSharePreferences.getLong(PREFS_LAST_CHECK, 0);
        version = stateSharePreferences.getString(PREFS_VERSION, null);
        imagesSplash = stateSharePreferences.getString(PREFS_IMAGES_SPLASH, null);
        imagesCarousel = stateSharePreferences.getString(PREFS_CAROUSEL, null);
    }

    // Save state data
    private void storeStateData(Context context) {
        if (stateSharePreferences == null) {
            stateSharePreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = stateSharePreferences.edit();
        // putLong takes a primitive, so lastCheck is unboxed here and must not be null when
        // saving.
        editor.putLong(PREFS_LAST_CHECK, lastCheck);
        editor.putString(PREFS_VERSION, version);
        editor.putString(PREFS_IMAGES_SPLASH, imagesSplash);
        editor.putString(PREFS_CAROUSEL, imagesCarousel);
        editor.apply();
    }

    public void saveState(Context context) {
        storeStateData(context);
    }

    /*------------------------------------------------*/
    /*GETTERS AND SETTERS                             */
    /*------------------------------------------------*/
    public Long getLastCheckImages() {
        return lastCheck;
    }

    public void setLastCheckImages(Long lastCheck) {
        this.lastCheck = lastCheck;
    }

    /**
     * Finds the entry that starts with the center's prefix and returns the number after it: for
     * ";id3id7;id5id2" and center 5, the entry "id5id2" gives 2. A null center, no stored string
     * or no match gives 0.
     */
    public Long getVersion(Long idCenter) {
        if (idCenter != null && version != null && !version.isEmpty()) {
            String[] split = version.split(";");
            for (String strVersions : split) {
                if (strVersions.startsWith("id" + idCenter + "id")) {
                    return Long.parseLong(strVersions.substring(("id" + idCenter + "id").length()));
                }
            }
        }
        return (long) 0;
    }

    public void setVersion(Long idCenter, Long version) {
        if (this.version == null) {
            this.version = "";
        }
        // An existing entry has its whole "id<center>id<old>" text swapped, so ";id5id2" with
        // version 4 becomes ";id5id4".
        if (this.version.contains("id" + idCenter + "id")) {
            Long oldVersion = getVersion(idCenter);
            this.version = this.version.replace(("id" + idCenter + "id" + oldVersion), ("id" + idCenter + "id" + version));
        } else {
            // New entries get a leading separator, so the first one yields ";id3id7"; the empty
            // piece this leaves at the front matches no prefix in getVersion.
            this.version += ";id" + idCenter + "id" + version;
        }
    }

    /**
     * Each call parses a fresh object, so edits to the result are kept only if passed back to the
     * setter. Missing or invalid text gives null.
     */
    public JSONObject getImagesSplashJson() {
        JSONObject json = null;
        if (imagesSplash != null) {
            try {
                json = new JSONObject(imagesSplash);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public void setImagesSplashJson(JSONObject json) {
        if (json != null) {
            imagesSplash = json.toString();
        } else {
            imagesSplash = null;
        }
    }

    public JSONArray getImagesCarouselJson() {
        JSONArray json = null;
        if (imagesCarousel != null) {
            try {
                json = new JSONArray(imagesCarousel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public void setImagesCarouselJson(JSONArray json) {
        if (json != null) {
            imagesCarousel = json.toString();
        } else {
            imagesCarousel = null;
        }
    }
}
