/*
 * Holds the user's session, account and school data in one private SharedPreferences file, with an
 * in-memory copy kept by a single shared instance. The first getInstance call loads every key into
 * fields. Getters and setters then work only on those fields, and saveState writes all of them
 * back in one batch. Lists and objects are kept as JSON text and parsed again on each read.
 * Per-user security codes share one semicolon-joined string whose entries are keyed by the NIF
 * value.
 */
package com.dravirio.docentes.storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StateStorage {
    /*------------------------------------------------*/
    /*SINGLETON                                       */
    /*------------------------------------------------*/
    private static StateStorage instance = null;

    /**
     * Builds and loads the instance only on the first call; every later call returns the same
     * object and does not use its context argument.
     */
    public static StateStorage getInstance(Context context) {
        if (instance == null) {
            instance = new StateStorage(context);
        }
        return instance;
    }

    /*------------------------------------------------*/
    /*ATTRIBUTES AND METHODS                          */
    /*------------------------------------------------*/
    private static final String PREFERENCES_NAME = "com.dravirio.family.PREFERENCES"; // NOSONAR

    // BBDD States
    private static final String PREFS_LAST_FRAGMENT_MAIN_ACTIVITY = "pref_last_fragment_main_activity"; // NOSONAR
    private static final String PREFS_CODE_NIF = "pref_code_nif"; // NOSONAR
    /**
     * The two token fields use separate keys: oldToken is kept under "pref_token" and token under
     * "pref_token_v2", and each is loaded and saved on its own.
     */
    private static final String PREFS_OLD_TOKEN = "pref_token"; // NOSONAR
    private static final String PREFS_TOKEN = "pref_token_v2"; // NOSONAR
    private static final String PREFS_TIME_LAST_ACCESS = "prefs_time_last_access"; // NOSONAR
    private static final String PREFS_LAST_FRAGMENT_STUDENT_GROUP_ACTIVITY = "pref_last_fragment_student_group_activity"; // NOSONAR
    private static final String PREFS_TIME_LAST_ACCESS_STUDENT_GROUP = "prefs_time_last_access_student_group"; // NOSONAR
    private static final String PREFS_LAST_FRAGMENT_STUDENT_ACTIVITY = "pref_last_fragment_student_activity"; // NOSONAR
    private static final String PREFS_TIME_LAST_ACCESS_STUDENT = "prefs_time_last_access_student"; // NOSONAR
    private static final String PREFS_SECURITY_CODE = "pref_security_code"; // NOSONAR
    private static final String PREFS_ACCOUNT_NAME = "pref_account_name"; // NOSONAR
    private static final String PREFS_NAME = "pref_name"; // NOSONAR
    private static final String PREFS_SURNAME1 = "pref_surname1"; // NOSONAR
    private static final String PREFS_SURNAME2 = "pref_surname2"; // NOSONAR
    private static final String PREFS_ID_EMPLOYEE = "pref_id_employee"; // NOSONAR
    private static final String PREFS_YEAR_COURSE = "pref_year_course_"; // NOSONAR
    private static final String PREFS_CURRENT_YEAR = "pref_current_year"; // NOSONAR
    private static final String PREFS_HISTORY_YEARS = "pref_history_year"; // NOSONAR
    private static final String PREFS_DATE_COURSE = "pref_date_course"; // NOSONAR
    private static final String PREFS_ROLL_LIST = "pref_roll_list"; // NOSONAR
    private static final String PREFS_CENTER_SELECTED = "pref_center_selected"; // NOSONAR
    private static final String PREFS_CENTERS_LIST = "pref_centers_list"; // NOSONAR
    private static final String PREFS_STUDENT_LIST = "pref_student_list"; // NOSONAR
    private static final String PREFS_NOTIFICATION_INBOX = "pref_notification_inbox"; // NOSONAR
    private static final String PREFS_NUM_BADGE_COMMUNICATION = "pref_num_badge_communication"; // NOSONAR
    private static final String PREFS_SCORE_REPORT_ENGLISH_LIST = "pref_score_report_english_list"; // NOSONAR
    private static final String PREFS_TOKEN_FIREBASE = "pref_token_firebase"; // NOSONAR

    /**
     * Opened in the constructor; the load and save methods reopen it only if it is null.
     */
    private SharedPreferences stateSharePreferences;

    // Last changes
    private String lastFragmentMainActivity;
    /**
     * The access times load with a default of 0, so 0 means none has been stored yet.
     */
    private Long timeLastAccess;
    private String lastFragmentStudentGroupActivity;
    private Long timeLastAccessStudentGroup;
    private String lastFragmentStudentActivity;
    private Long timeLastAccessStudent;

    // User Account
    private String codeNif;
    /**
     * The name parts default to an empty string when absent, while most other strings default to
     * null, so callers see both forms of "nothing stored".
     */
    private String oldToken;
    private String token;
    private String accountName;
    private String name;
    private String surname1;
    private String surname2;
    private Long idEmployee;
    /**
     * yearCourse and numBadgeCommunication are stored as ints and idEmployee as a long; each reads
     * back as 0 when its key is missing.
     */
    private Integer yearCourse;
    private String currentYear;
    /**
     * These hold raw JSON text; each is parsed by its getter on demand, not at load time.
     */
    private String historyYears;
    private String dateCourse;
    private String rollList;
    private String centerSelected;
    private String centersList;
    private String studentList;
    private String notificationInbox;
    private Integer numBadgeCommunication;
    private String scoreReportEnglishList;
    /**
     * Semicolon-joined entries, each a NIF followed directly by its code, handled only through
     * getSecurityCode and setSecurityCode.
     */
    private String securityCode;
    private String tokenFirebase;

    // CONSTRUCTOR
    private StateStorage(Context context) {
        stateSharePreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        recoverStateData(context);
    }

    // Recover state data
    private void recoverStateData(Context context) {
        if (stateSharePreferences == null) {
            stateSharePreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        lastFragmentMainActivity = stateSharePreferences.getString(PREFS_LAST_FRAGMENT_MAIN_ACTIVITY, null);
        // getLong and getInt fill the boxed fields with 0 for missing keys, so those fields are
        // never null right after loading.
        timeLastAccess = stateSharePreferences.getLong(PREFS_TIME_LAST_ACCESS, 0);
        lastFragmentStudentGroupActivity = stateSharePreferences.getString(PREFS_LAST_FRAGMENT_STUDENT_GROUP_ACTIVITY, null);
        timeLastAccessStudentGroup = stateSharePreferences.getLong(PREFS_TIME_LAST_ACCESS_STUDENT_GROUP, 0);
        lastFragmentStudentActivity = stateSharePreferences.getString(PREFS_LAST_FRAGMENT_STUDENT_ACTIVITY, null);
        timeLastAccessStudent = stateSharePreferences.getLong(PREFS_TIME_LAST_ACCESS_STUDENT, 0);
        token = stateSharePreferences.getString(PREFS_TOKEN, null);
        oldToken = stateSharePreferences.getString(PREFS_OLD_TOKEN, null);
        codeNif = stateSharePreferences.getString(PREFS_CODE_NIF, null);
        securityCode = stateSharePreferences.getString(PREFS_SECURITY_CODE, null);
        accountName = stateSharePreferences.getString(PREFS_ACCOUNT_NAME, null);
        name = stateSharePreferences.getString(PREFS_NAME, "");
        surname1 = stateSharePreferences.getString(PREFS_SURNAME1, "");
        surname2 = stateSharePreferences.getString(PREFS_SURNAME2, "");
        idEmployee = stateSharePreferences.getLong(PREFS_ID_EMPLOYEE, 0);
        yearCourse = stateSharePreferences.getInt(PREFS_YEAR_COURSE, 0);
        currentYear = stateSharePreferences.getString(PREFS_CURRENT_YEAR, null);
        historyYears = stateSharePreferences.getString(PREFS_HISTORY_YEARS, null);
        dateCourse = stateSharePreferences.getString(PREFS_DATE_COURSE, null);
        rollList = stateSharePreferences.getString(PREFS_ROLL_LIST, null);
        tokenFirebase = stateSharePreferences.getString(PREFS_TOKEN_FIREBASE, null);
        centersList = stateSharePreferences.getString(PREFS_CENTERS_LIST, null);
        centerSelected = stateSharePreferences.getString(PREFS_CENTER_SELECTED, null);
        studentList = stateSharePreferences.getString(PREFS_STUDENT_LIST, null);
        notificationInbox = stateSharePreferences.getString(PREFS_NOTIFICATION_INBOX, null);
        numBadgeCommunication = stateSharePreferences.getInt(PREFS_NUM_BADGE_COMMUNICATION, 0);
        scoreReportEnglishList = stateSharePreferences.getString(PREFS_SCORE_REPORT_ENGLISH_LIST, null);
    }

    // Save state data
    private void storeStateData(Context context) {
        if (stateSharePreferences == null) {
            stateSharePreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        // Every field goes through one editor, so each save writes the whole in-memory state,
        // including values unchanged since loading.
        SharedPreferences.Editor editor = stateSharePreferences.edit();
        editor.putString(PREFS_LAST_FRAGMENT_MAIN_ACTIVITY, lastFragmentMainActivity);
        // putLong and putInt take primitives, so these boxed fields are unboxed here. A null set
        // through a setter makes saveState throw NullPointerException.
        editor.putLong(PREFS_TIME_LAST_ACCESS, timeLastAccess);
        editor.putString(PREFS_LAST_FRAGMENT_STUDENT_GROUP_ACTIVITY, lastFragmentStudentGroupActivity);
        editor.putLong(PREFS_TIME_LAST_ACCESS_STUDENT_GROUP, timeLastAccessStudentGroup);
        editor.putString(PREFS_LAST_FRAGMENT_STUDENT_ACTIVITY, lastFragmentStudentActivity);
        editor.putLong(PREFS_TIME_LAST_ACCESS_STUDENT, timeLastAccessStudent);
        // putString with a null value removes the key, so clearing a field and then saving deletes
        // the stored value.
        editor.putString(PREFS_TOKEN, token);
        editor.putString(PREFS_OLD_TOKEN, oldToken);
        editor.putString(PREFS_CODE_NIF, codeNif);
        editor.putString(PREFS_SECURITY_CODE, securityCode);
        editor.putString(PREFS_ACCOUNT_NAME, accountName);
        editor.putString(PREFS_NAME, name);
        editor.putString(PREFS_SURNAME1, surname1);
        editor.putString(PREFS_SURNAME2, surname2);
        editor.putLong(PREFS_ID_EMPLOYEE, idEmployee);
        editor.putInt(PREFS_YEAR_COURSE, yearCourse);
        editor.putString(PREFS_CURRENT_YEAR, currentYear);
        editor.putString(PREFS_HISTORY_YEARS, historyYears);
        editor.putString(PREFS_DATE_COURSE, dateCourse);
        editor.putString(PREFS_ROLL_LIST, rollList);
        editor.putString(PREFS_TOKEN_FIREBASE, tokenFirebase);
        editor.putString(PREFS_CENTERS_LIST, centersList);
        editor.putString(PREFS_CENTER_SELECTED, centerSelected);
        editor.putString(PREFS_STUDENT_LIST, studentList);
        editor.putString(PREFS_NOTIFICATION_INBOX, notificationInbox);
        editor.putInt(PREFS_NUM_BADGE_COMMUNICATION, numBadgeCommunication);
        editor.putString(PREFS_SCORE_REPORT_ENGLISH_LIST, scoreReportEnglishList);
        // apply updates the shared preferences in memory at once and writes to disk in the
        // background, without reporting failures to the caller.
        editor.apply();
    }

    /**
     * The context is used only if the preferences field has to be reopened.
     */
    public void saveState(Context context) {
        storeStateData(context);
    }

    /*------------------------------------------------*/
    /*GETTERS AND SETTERS                             */
    /*------------------------------------------------*/
    public String getLastFragmentMainActivity() {
        return lastFragmentMainActivity;
    }

    public void setLastFragmentMainActivity(String lastFragmentMainActivity) {
        this.lastFragmentMainActivity = lastFragmentMainActivity;
    }

    public Long getTimeLastAccess() {
        return timeLastAccess;
    }

    public void setTimeLastAccess(Long timeLastAccess) {
        this.timeLastAccess = timeLastAccess;
    }

    public String getLastFragmentStudentGroupActivity() {
        return lastFragmentStudentGroupActivity;
    }

    public void setLastFragmentStudentGroupActivity(String lastFragmentStudentGroupActivity) {
        this.lastFragmentStudentGroupActivity = lastFragmentStudentGroupActivity;
    }

    public Long getTimeLastAccessStudentGroup() {
        return timeLastAccessStudentGroup;
    }

    public void setTimeLastAccessStudentGroup(Long timeLastAccessStudentGroup) {
        this.timeLastAccessStudentGroup = timeLastAccessStudentGroup;
    }

    public String getLastFragmentStudentActivity() {
        return lastFragmentStudentActivity;
    }

    public void setLastFragmentStudentActivity(String lastFragmentStudentActivity) {
        this.lastFragmentStudentActivity = lastFragmentStudentActivity;
    }

    public Long getTimeLastAccessStudent() {
        return timeLastAccessStudent;
    }

    public void setTimeLastAccessStudent(Long timeLastAccessStudent) {
        this.timeLastAccessStudent = timeLastAccessStudent;
    }

    public String getOldToken() {
        return oldToken;
    }
    public void setOldToken(String oldToken) {
        this.oldToken = oldToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCodeNif() {
        return codeNif;
    }

    public void setCodeNif(String codeNif) {
        this.codeNif = codeNif;
    }

    /**
     * Returns the text after the NIF in the first entry that starts with it. For ";A199;B27" and
     * nif "A1", the entries are "", "A199" and "B27", so "99" is returned. A null NIF, nothing
     * stored or no match gives an empty string.
     */
    public String getSecurityCode(String nif) {
        String code = "";
        if (nif != null && securityCode != null && !securityCode.isEmpty()) {
            String[] split = securityCode.split(";");
            for (String strCode : split) {
                // Matching is by prefix, and the first entry that starts with the given NIF wins.
                if (strCode.startsWith(nif)) {
                    return strCode.substring(nif.length());
                }
            }
        }
        return code;
    }

    /**
     * Starts from an empty string when nothing is stored yet; nif must not be null, since
     * String.contains throws on a null argument.
     */
    public void setSecurityCode(String nif, String code) {
        if (securityCode == null) {
            securityCode = "";
        }
        // An existing NIF has its code looked up and the NIF-plus-old-code text replaced, so
        // ";A199" with code "55" becomes ";A155".
        if (securityCode.contains(nif)) {
            String oldCode = getSecurityCode(nif);
            securityCode = securityCode.replace((nif + oldCode), (nif + code));
        } else {
            // Otherwise a new entry is appended after a separator, so the first one yields ";A199"
            // and leaves an empty leading piece that lookups skip.
            securityCode += ";" + nif + code;
        }
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname1() {
        return surname1;
    }

    public void setSurname1(String surname1) {
        this.surname1 = surname1;
    }

    public String getSurname2() {
        return surname2;
    }

    public void setSurname2(String surname2) {
        this.surname2 = surname2;
    }

    public Long getIdEmployee() {
        return idEmployee;
    }

    public void setIdEmployee(Long idEmployee) {
        this.idEmployee = idEmployee;
    }

    public Integer getYearCourse() {
        return yearCourse;
    }

    public void setYearCourse(Integer yearCourse) {
        this.yearCourse = yearCourse;
    }

    public String getCurrentYear() {
        return currentYear;
    }

    public void setCurrentYear(String currentYear) {
        this.currentYear = currentYear;
    }

    /**
     * Parses a fresh array on every call, so changes to the result are kept only when passed to
     * setHistoryYears. Missing text gives null, and so does invalid text, after its stack trace is
     * printed.
     */
    public JSONArray getHistoryYear() {
        JSONArray json = null;
        if (historyYears != null) {
            try {
                json = new JSONArray(historyYears);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Stores the array's text form; null clears the field, and the key is removed on the next
     * save.
     */
    public void setHistoryYears(JSONArray json) {
        if (json != null) {
            this.historyYears = json.toString();
        } else {
            this.historyYears = null;
        }
    }

    /**
     * Returns a new object per call, and null for missing or invalid text.
     */
    public JSONObject getDateCourse() {
        JSONObject json = null;
        if (dateCourse != null) {
            try {
                json = new JSONObject(dateCourse);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Only the JSON text is kept, so later changes to the passed object do not reach storage
     * unless the setter is called again.
     */
    public void setDateCourse(JSONObject json) {
        if (json != null) {
            dateCourse = json.toString();
        } else {
            dateCourse = null;
        }
    }

    public JSONArray getRollList() {
        JSONArray json = null;
        if (rollList != null) {
            try {
                json = new JSONArray(rollList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public void setRollList(JSONArray json) {
        if (json != null) {
            rollList = json.toString();
        } else {
            rollList = null;
        }
    }

    /**
     * Holds one center object, separate from the centersList array; this class does not keep the
     * two in step.
     */
    public JSONObject getCenterSelected() {
        JSONObject json = null;
        if (centerSelected != null) {
            try {
                json = new JSONObject(centerSelected);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public void setCenterSelected(JSONObject json) {
        if (json != null) {
            centerSelected = json.toString();
        } else {
            centerSelected = null;
        }
    }

    /**
     * Each call returns a newly parsed array, so repeated calls do not share one instance.
     */
    public JSONArray getCentersList() {
        JSONArray json = null;
        if (centersList != null) {
            try {
                json = new JSONArray(centersList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public void setCentersList(JSONArray json) {
        if (json != null) {
            centersList = json.toString();
        } else {
            centersList = null;
        }
    }

    /**
     * Missing or unparsable text gives null, so callers cannot tell an absent list from a corrupt
     * one by the result alone.
     */
    public JSONArray getStudentList() {
        JSONArray json = null;
        if (studentList != null) {
            try {
                json = new JSONArray(studentList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public void setStudentList(JSONArray json) {
        if (json != null) {
            studentList = json.toString();
        } else {
            studentList = null;
        }
    }

    /**
     * Follows the same parse-per-call pattern; edits to the result must be passed back to
     * setNotificationInbox before saving.
     */
    public JSONArray getNotificationInbox() {
        JSONArray json = null;
        if (notificationInbox != null) {
            try {
                json = new JSONArray(notificationInbox);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public void setNotificationInbox(JSONArray json) {
        if (json != null) {
            notificationInbox = json.toString();
        } else {
            notificationInbox = null;
        }
    }

    /**
     * Loaded as 0 when absent; a null set here makes saveState fail when it unboxes the value.
     */
    public Integer getNumBadgeCommunication() {
        return numBadgeCommunication;
    }

    public void setNumBadgeCommunication(Integer numBadgeCommunication) {
        this.numBadgeCommunication = numBadgeCommunication;
    }

    /**
     * A null result means either nothing is stored or the text is not a JSON array.
     */
    public JSONArray getScoreReportEnglishList() {
        JSONArray json = null;
        if (scoreReportEnglishList != null) {
            try {
                json = new JSONArray(scoreReportEnglishList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public void setScoreReportEnglishList(JSONArray json) {
        if (json != null) {
            scoreReportEnglishList = json.toString();
        } else {
            scoreReportEnglishList = null;
        }
    }

    /**
     * A plain string under its own key; a change made through the setter reaches storage only
     * after saveState.
     */
    public String getTokenFirebase() {
        return tokenFirebase;
    }

    public void setTokenFirebase(String tokenFirebase) {
        this.tokenFirebase = tokenFirebase;
    }
}
