/*
 * Holds app-wide constants (storage keys, server operation names and paths, formats and resource
 * names) plus small static helpers for empty checks, sex parsing, resource lookup by name and
 * locale-aware integer parsing. The class keeps no state apart from these constants, and
 * SERVER_URL is the only one computed at load time, from a system property. The helpers do not
 * depend on each other, except parseSex, which relies on isStringEmpty.
 */
package com.zenlelor.trx.utils;

import android.content.Context;

import com.zenlelor.trx.adapters.LocaleHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

public class Constants {

    public static final String SYSTEM_ID = "Android";

    /**
     * Each key's value must match exactly wherever the same key is written and read, so changing a
     * value stops data stored under the old one from being found.
     */
    public static final String NAME = "name";
    public static final String EMAIL = "email";
    public static final String KEY = "key";
    public static final String MEMBERSHIP = "membership";
    public static final String UNIQUE_ID = "unique_id";
    public static final String IS_LOGGED_IN = "isLoggedIn";
    public static final String USER_ID = "id";
    public static final String USER_DEVICE_ID = "device_id";
    public static final String LANGUAGE_PREF = "language_preference";
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    public static final String EXTRA_TIMER = "EXTRA_TIMER";

    /**
     * Most operation values are bare identifiers, but six of them, the message operations and
     * RETRIEVE_ADMINS_OPERATION, are slash-separated paths beginning with "api/".
     */
    public static final String CLASS_LIST_OPERATION = "classList";
    public static final String EVENT_LIST_OPERATION = "eventList";
    public static final String EVENT_MAIN_LIST_OPERATION = "eventMainList";
    public static final String EVENT_MAIN_HISTORY_OPERATION = "eventHistoryList";
    public static final String USER_EVENT_LIST_OPERATION = "userEventList";
    public static final String EVENT_COACH_LIST_OPERATION = "eventCoachList";
    public static final String USER_LIST_OPERATION = "userList";
    public static final String USER_LIST_POPUP_OPERATION = "userListPopup";
    public static final String INSERT_EVENT_OPERATION = "insert_event";
    public static final String INSERT_CLASS_OPERATION = "insert_class";
    public static final String INSERT_COACH_OPERATION = "insert_coach";
    public static final String INSERT_MEMBERSHIP_OPERATION = "insert_membership";
    public static final String UPDATE_EVENT_OPERATION = "update_event";
    public static final String UPDATE_CLASS_OPERATION = "update_class";
    public static final String UPDATE_COACH_OPERATION = "update_coach";
    public static final String UPDATE_USER_OPERATION = "update_user";
    public static final String UPDATE_MEMBERSHIP_OPERATION = "update_membership";
    public static final String INSERT_GROUP_OPERATION = "insert_group";
    public static final String UPDATE_GROUP_OPERATION = "update_group";
    public static final String ENROLL_OPERATION = "enroll_event";
    public static final String ENROLL_OPERATION_BY_ADMIN = "enroll_event_by_admin";
    public static final String ENROLL_GYM_OPERATION = "enroll_gym";
    public static final String UNROLL_OPERATION = "unroll_event";
    public static final String UNROLL_BY_ADMIN_OPERATION = "unroll_event_by_admin";
    public static final String ENROLL_WAITING_OPERATION = "enroll_waiting";
    public static final String ENROLL_ATTENDANCE_USER = "enroll_attendance_user";
    public static final String ENROLL_GROUP_INTO_EVENT = "enroll_group_into_event";
    public static final String GROUP_LIST_OPERATION = "group_list";
    public static final String GROUP_USERS_LIST_OPERATION = "group_users_list_operation";
    public static final String GROUP_ADD_USER = "group_add_user";
    public static final String GROUP_REMOVE_USER = "group_remove_user";
    public static final String GROUP_USER_LIST_POPUP_OPERATION = "group_user_list_popup";
    public static final String UPDATE_USER_DEVICE_OPERATION = "update_user_device";
    public static final String INSERT_USER_OPERATION = "insert_user";
    public static final String UPDATE_USER_INFO_OPERATION = "update_user_info";
    public static final String UPDATE_USER_MEMBERSHIP_OPERATION = "update_user_membership";
    public static final String RENEW_USER_MEMBERSHIP_OPERATION = "renew_user_membership";
    public static final String SUBMIT_USER_MEMBERSHIP_OPERATION = "submit_user_membership";
    public static final String GET_MEMBERSHIP_OPERATION = "get_membership";
    public static final String SEND_MESSAGE_OPERATION = "api/message/send";
    public static final String UPDATE_MESSAGE_OPERATION = "api/message/update";
    public static final String RETRIEVE_MESSAGE_OPERATION = "api/message/retrieve";
    public static final String RETRIEVE_USERS_OPERATION = "api/message/retrieveUsers";
    public static final String RETRIEVE_ADMINS_OPERATION = "api/user/admins";
    public static final String DELETE_MESSAGE_OPERATION = "api/message/delete";
    public static final String INSERT_PLACE_OPERATION = "insert_place";
    public static final String PLACE_LIST_OPERATION = "placeList";
    public static final String UPDATE_PLACE_OPERATION = "update_place";
    public static final String LOGIN_OPERATION = "login";
    public static final String RESET_OPERATION = "reset_password";
    public static final String LOAD_IMAGES_OPERATION = "load_images";

    public static final String SPACE_BAR = " ";
    /**
     * TAB is two spaces, not a tab character.
     */
    public static final String TAB = "  ";
    public static final String SIGN_UP = "signup";
    public static final String FORGOT_PASSWORD = "forgotpassword";
    /**
     * The patterns use java.text.SimpleDateFormat letters: DATE_FORMAT is day, month and
     * four-digit year separated by dashes; DATE_TIME_FORMAT puts the year first and uses a 24-hour
     * clock (HH) with minutes but no seconds.
     */
    public static final String DATE_FORMAT = "dd-MM-yyyy";
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
    public static final String COMMA = ",";
    public static final String EMPTY_STRING = "";

    public static final String COACH_LIST_OPERATION = "coach_list";
    public static final Integer THREAD_DELAY = 2500;
    /**
     * These numeric flags are strings, for comparing with string values, whereas ACTIVE below is
     * an int.
     */
    public static final String ZERO = "0";
    public static final String NEGATIVE = "-1";
    public static final String ONE = "1";
    public static final String FEMALE = "female";
    public static final String SUCCESS = "success";
    public static final String FAILURE = "failure";
    public static final int ACTIVE = 1;
    public static final int DEFAULT_MINUTES_DURATION = 30;
    /**
     * DEFAULT_NOTIFICATION_ID reuses ACTIVE and so equals 1; changing ACTIVE changes it too.
     */
    public static final int DEFAULT_NOTIFICATION_ID = ACTIVE;

    public static final String EVENTS = "events";
    public static final String GROUP = "group";
    public static final String COACH = "coach";
    public static final String CLASSES = "classes";
    public static final String PLACES = "places";
    public static final String USERS = "users";
    public static final String PRIVILEGE_CLASS = "privClass";
    public static final String BACKGROUND_LOGIN_IMAGE = "background_login_image";
    public static final String BACKGROUND_RESET_IMAGE = "background_reset_image";
    public static final String BACKGROUND_MAIN_IMAGE = "background_main_image";
    public static final String DRAWABLE = "drawable";
    public static final String USER_PROFILE = "profile";
    /**
     * Read once when the class loads: the server.url system property if it is set, otherwise the
     * built-in default, which ends in a slash so that relative paths such as ROOT can be appended.
     */
    public static final String SERVER_URL = System.getProperty("server.url", "https://server.example/");
    public static final String ROOT = "conanco/";
    public static final String LOGIN = "controller/login.php";
    /**
     * UPLOAD_PATH is ROOT plus the script name, giving "conanco/upload.php", while LOGIN above
     * carries no ROOT prefix.
     */
    public static final String UPLOAD_PATH = ROOT + "upload.php";
    public static final String BARCODE_SERVICE = "barcode";

    /**
     * Folder names end in a slash and JPG_IMAGE begins with a dot, so they join directly:
     * IMAGES_FOLDER + "x" + JPG_IMAGE gives "images/x.jpg".
     */
    public static final String IMAGES_FOLDER = "images/";
    public static final String UPLOADS_FOLDER = "uploads/";
    public static final String WIDGETS = "widgets/";
    public static final String JPG_IMAGE = ".jpg";

    public static final String TAG = "TRX";

    /**
     * A user's sex field as a number, 1 for female and 0 for male; an empty field counts as male,
     * as the sex spinner leaves it.
     */
    public static int parseSex(String sex) {
        // Traced: "1" gives 1, while null and "" give 0. Non-numeric text such as "f" throws
        // NumberFormatException from Integer.parseInt, and any other number, such as "2", passes
        // through unchecked.
        return isStringEmpty(sex) ? 0 : Integer.parseInt(sex);
    }

    public static boolean isStringEmpty(String value) {
        // Only null and the zero-length string count as empty; whitespace such as SPACE_BAR does
        // not.
        return ((null == value) || (EMPTY_STRING.equals(value)));
    }

    /**
     * Looks up a string resource by name in the app's own package. Resources.getIdentifier returns
     * 0 when no resource matches, so a 0 result means the name was not found.
     */
    public static int getStringIdentifier(Context context, String name) {
        return context.getResources().getIdentifier(name, "string",
                context.getPackageName());
    }

    /**
     * The same lookup, with the resource type given by the caller, for example DRAWABLE; a missing
     * name again yields 0.
     */
    public static int getStringIdentifier(Context context, String resourceType, String name) {
        return context.getResources().getIdentifier(name, resourceType,
                context.getPackageName());
    }

    public static Integer convertStringToInteger(Context context, String value) {
        // Uses the locale chosen through LocaleHelper, so grouping and decimal separators follow
        // that locale and not the device default.
        NumberFormat nf = NumberFormat.getInstance(
                LocaleHelper.getCurrentLocale(context));
        DecimalFormat df = (DecimalFormat) nf;
        Integer retVal = null;
        try {
            // parse reads from the start and stops at the first character it cannot use, so
            // "12abc" gives 12. intValue then drops any fraction, so "3.7" in an English locale
            // gives 3. Text with no leading number throws ParseException.
            retVal = new Integer(df.parse(value).intValue());
        } catch (ParseException e) {
            // unparseable input yields null
        }
        // Null here means parsing failed.
        return retVal;
    }

}
