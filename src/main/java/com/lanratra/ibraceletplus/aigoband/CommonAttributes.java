/*
 * Keeps the app's shared constants as static fields of one class, so all other code reads the same
 * strings and numbers from a single place. Broadcast action names are built by joining
 * ACTION_PREFIX to a suffix. Preference keys come with default values that are mostly stored as
 * strings. The remaining fields are request codes, unit factors, format patterns, type codes and
 * default schedule times. There are no methods, but several fields are static without final, so an
 * assignment made anywhere is seen by every later reader in the process.
 */
package com.lanratra.ibraceletplus.aigoband;

public class CommonAttributes {

    /**
     * Every ACTION_ constant below is this prefix joined to a suffix by plain concatenation with
     * no separator, so ACTION_NOTIFY_QUITE becomes keepfitNOTIFY_QUITE. Because these are
     * compile-time constants, Java copies their values into each class that uses them. A change
     * here only takes effect in classes that are recompiled with it.
     */
    public static final String ACTION_PREFIX = "keepfit";

    /**
     * This is a compile-time false, so a branch guarded by it in an if statement can be left out
     * by the compiler. It is a separate thing from the P_ENABLE_GOOGLE_API preference key further
     * down, which is a string name and not a flag.
     */
    public static final boolean ENABLE_GOOGLE_API = false;

    /** The signature permission that keeps other apps' broadcasts out of the app's receivers before API 33. */
    public static final String RECEIVER_PERMISSION = "com.lanratra.ibraceletplus.aigoband.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";

    public static final int REQUEST_PHONE_STATE_PERMISSIONS_REQUEST_CODE = 1000;
    public static final int REQUEST_IGNORE_BATTERYOPT = 1002;
    public static final String VERIFY_CODE = "abcdef";

    public static final String APP_DBNAME = "keepfit.db";
    public static final int APP_DBVER = 12;
    public static final String APP_UNIQUEID = "APP_UNIQUEID";
    private static final String DIALMARKET_PREFIX = ACTION_PREFIX;
    public static final String DIALMARKET_EXPIRE_TIMESTAMP = "DIALMARKET_EXPIRE_TIMESTAMP";
    public static final String DIALMARKET_JSON = "DIALMARKET_JSON";
    public static final String BUILD_NO = "20251105.1";

    public static final boolean DEBUG = false;
    public static final String OS = "Android";
/**
 * After the prefix, the suffix does not always repeat the constant's name: some suffixes keep an
 * ACTION_ segment and some drop it. A receiver matches the built string exactly, so it should use
 * the constant and not retype the text.
 */
public static final String ACTION_NOTIFY_QUITE = ACTION_PREFIX + "NOTIFY_QUITE";
    public static final String ACTION_NOTIFY_NLS = ACTION_PREFIX + "ACTION_NOTIFY_NLS";
    /**
     * The string ends in ACTION_NOTIFY_SMS_STATE, although the constant is named for a control
     * state. Any filter written on the literal text must use that SMS form.
     */
    public static final String ACTION_NOTIFY_CONTROL_STATE = ACTION_PREFIX + "ACTION_NOTIFY_SMS_STATE";
    public static final String ACTION_NOTIFY_SYNC_TIME = ACTION_PREFIX + "ACTION_NOTIFY_SYNC_TIME";
    /**
     * This builds keepfitLOACTION_CHANGED, without the ACTION_NOTIFY_ segment that the TEST action
     * on the next line keeps. The two strings therefore differ by more than the TEST suffix, and
     * neither is a prefix of the other.
     */
    public static final String ACTION_NOTIFY_LOACTION_CHANGED = ACTION_PREFIX + "LOACTION_CHANGED";
    public static final String ACTION_NOTIFY_LOACTION_CHANGED_TEST = ACTION_PREFIX + "ACTION_NOTIFY_LOACTION_CHANGED_TEST";
    public static final String ACTION_NOTIFY_ENABLE_PERMISSION = ACTION_PREFIX + "ACTION_NOTIFY_ENABLE_PERMISSION";
    public static final String ACTION_NOTIFY_SMSRSP_CHANGED = ACTION_PREFIX + "ACTION_NOTIFY_SMSRSP_CHANGED";
    public static final String ACTION_NOTIFY_CONTACT_CHANGED = ACTION_PREFIX + "ACTION_NOTIFY_CONTACT_CHANGED";
    public static final String ACTION_NOTIFY_ECARD_CHANGED = ACTION_PREFIX + "ACTION_NOTIFY_ECARD_CHANGED";
    /**
     * This yields keepfitFUNCTION_CHANGED. The FUNCTION_ preference keys further down lack the
     * keepfit start, so this action can never equal one of those keys.
     */
    public static final String ACTION_NOTIFY_FUNCTION_CHANGED = ACTION_PREFIX + "FUNCTION_CHANGED";
    public static final String ACTION_NOTIFY_SPORTS_STEPS = ACTION_PREFIX + "ACTION_NOTIFY_SPORTS_STEPS";
    public static final String ACTION_NOTIFY_BLE_SYNC_DATE_TIME = ACTION_PREFIX + "ACTION_NOTIFY_BLE_SYNC_DATE_TIME";


    public static final String ACTION_CHECK_PERMISSION = ACTION_PREFIX + "ACTION_CHECK_PERMISSION";
    public static final String ACTION_NOTIFY_PERMISSION = ACTION_PREFIX + "ACTION_NOTIFY_PERMISSION";
    public static final String ACTION_NOTIFY_PERMISSION_REQUIRED = ACTION_PREFIX + "ACTION_NOTIFY_PERMISSION_REQUIRED";
    public static final String ACTION_DEVICE_ACTION = ACTION_PREFIX + "DEVICE_ACTION";
    public static final String ACTION_INCOMING_PHONE_NUM = ACTION_PREFIX + "ACTION_INCOMING_PHONE_NUM";
    public static final String ACTION_NOTIFY_CHECK_CRC = ACTION_PREFIX + "ACTION_NOTIFY_CHECK_CRC";
    public static final String ACTION_NOTIFY_PACKAGE_ON_BAR = ACTION_PREFIX + "ACTION_NOTIFY_PACKAGE_ON_BAR";
    public static final String ACTION_NOTIFY_CLASSIC_BT_NEED_CONNECT = ACTION_PREFIX + "ACTION_NOTIFY_CLASSIC_BT_NEED_CONNECT";
    public static final String ACTION_NOTIFY_UNBOND_ACK = ACTION_PREFIX + "ACTION_NOTIFY_UNBOND_ACK";
    public static final String ACTION_NOTIFY_CLASSIC_BT_CREATE_BOND = ACTION_PREFIX + "ACTION_NOTIFY_CLASSIC_BT_CREATE_BOND";
    public static final String ACTION_NOTIFY_CLASSIC_BT_RETRY_BOND = ACTION_PREFIX + "ACTION_NOTIFY_CLASSIC_BT_RETRY_BOND";
    public static final String ACTION_RESET_MUSIC_VOLUME = ACTION_PREFIX + "ACTION_RESET_MUSIC_VOLUME";
    public static final String ACTION_NOTIFY_BLE_CUR_SYNC_TIMESTAMP = ACTION_PREFIX + "ACTION_NOTIFY_BLE_CUR_SYNC_TIMESTAMP";
    public static final String ACTION_NOTIFY_DEVICE_DIALINFO_CHANGED_TEST = ACTION_PREFIX + "ACTION_NOTIFY_DEVICE_DIALINFO_CHANGED_TEST";
    /**
     * The value is keepfitDEVICE_DIALINFO_CHANGED, while the TEST action just above is
     * keepfitACTION_NOTIFY_DEVICE_DIALINFO_CHANGED_TEST. As with the location pair, the test and
     * plain strings are built in different shapes.
     */
    public static final String ACTION_NOTIFY_DEVICE_DIALINFO_CHANGED = ACTION_PREFIX + "DEVICE_DIALINFO_CHANGED";
    public static final String ACTION_NOTIFY_SERVER_FIRMWARE_VERSION = ACTION_PREFIX + "ACTION_NOTIFY_SERVER_FIRMWARE_VERSION";
    public static final String ACTION_NOTIFY_GET_DEVICE_CODE = ACTION_PREFIX + "ACTION_NOTIFY_GET_DEVICE_CODE";
    public static final String ACTION_NOTIFY_DEVICE_FIRMWARE_VERSION = ACTION_PREFIX + "ACTION_NOTIFY_DEVICE_FIRMWARE_VERSION";
    public static final String ACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_START = ACTION_PREFIX + "ACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_START";
    public static final String ACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_SUCCESS = ACTION_PREFIX + "ACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_SUCCESS";
    public static final String ACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_PROCEEDING = ACTION_PREFIX + "ACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_PROCEEDING";
    public static final String ACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR = ACTION_PREFIX + "ACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR";
    public static final String ACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR_NOACTION = ACTION_PREFIX + "ACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR_NOACTION";
    public static final String ACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_START = ACTION_PREFIX + "ACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_START";
    public static final String ACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_SUCCESS = ACTION_PREFIX + "ACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_SUCCESS";
    public static final String ACTION_NOTIFY_SETTING_CHANGED = ACTION_PREFIX + "ACTION_NOTIFY_SETTING_CHANGED";
    public static final String ACTION_ECG_RECORD_TIMER = ACTION_PREFIX + "ACTION_ECG_RECORD_TIMER";
    public static final String ACTION_ECG_RECORD_TIMER_FINISH = ACTION_PREFIX + "ACTION_ECG_RECORD_TIMER_FINISH";
    public static final String ACTION_ECG_GET_REPORT_DATA = ACTION_PREFIX + "ACTION_ECG_GET_REPORT_DATA";
    public static final String ACTION_ECG_NEW_RECORD_SAVE = ACTION_PREFIX + "ACTION_ECG_NEW_RECORD_SAVE";
    public static final String ACTION_ECG_CALLBACK_RECEIVE_ECG_INFO = ACTION_PREFIX + "ACTION_ECG_CALLBACK_RECEIVE_ECG_INFO";
public static final String ACTION_ECG_FUNCTION = ACTION_PREFIX + "ACTION_ECG_FUNCTION";
    public static final String ACTION_NOTIFY_ALARM_MANAGER = ACTION_PREFIX + "ACTION_NOTIFY_ALARM_MANAGER";
    public static final String ACTION_NOTIFY_DEVICE_OTA_ENABLE = ACTION_PREFIX + "ACTION_NOTIFY_DEVICE_OTA_ENABLE";
    public static final String ACTION_NOTIFY_DEVICE_OTA_DISABLE = ACTION_PREFIX + "ACTION_NOTIFY_DEVICE_OTA_DISABLE";
    public static final String ACTION_NOTIFY_BLE_SET_PERSONAL_INFO = ACTION_PREFIX + "ACTION_NOTIFY_BLE_SET_PERSONAL_INFO";
    public static final String ACTION_NOTIFY_BLE_SET_BPADJUST_SUCCESS = ACTION_PREFIX + "ACTION_NOTIFY_BLE_SET_BPADJUST_SUCCESS";
    public static final String ACTION_NOTIFY_BLE_SET_ALARM_SUCCESS = ACTION_PREFIX + "ACTION_NOTIFY_BLE_SET_ALARM_SUCCESS";
    public static final String ACTION_NOTIFY_BLE_SET_TEMPERATURE_MODE_CHANGED = ACTION_PREFIX + "ACTION_NOTIFY_BLE_SET_TEMPERATURE_MODE_CHANGED";
    public static final String ACTION_NOTIFY_BLE_SET_TEMPERATURE_MODE_SUCCESS = ACTION_PREFIX + "ACTION_NOTIFY_BLE_SET_TEMPERATURE_MODE_SUCCESS";
    public static final String ACTION_NOTIFY_DIALOG_DISMISS = ACTION_PREFIX + "ACTION_NOTIFY_DIALOG_DISMISS";
    public static final String ACTION_NOTIFY_BLE_SYNC_DATA_BY_DAY_END = ACTION_PREFIX + "ACTION_NOTIFY_BLE_SYNC_DATA_BY_DAY_END";
    public static final String ACTION_NOTIFY_BLE_SYNC_DATA_END = ACTION_PREFIX + "ACTION_NOTIFY_BLE_SYNC_DATA_END";
    public static final String ACTION_NOTIFY_BLE_SYNC_DATA_START = ACTION_PREFIX + "ACTION_NOTIFY_BLE_SYNC_DATA_START";

    /**
     * The value reads START_HISTORY_END, not SYNC_HISTORY_END as in the constant name, so the full
     * string is keepfitACTION_START_HISTORY_END. Match it only through the constant.
     */
    public static final String ACTION_SYNC_HISTORY_END = ACTION_PREFIX + "ACTION_START_HISTORY_END";

    /**
     * This group ends in _BROADCAST and drops the ACTION_NOTIFY_ segment. For example,
     * ACTION_NOTIFY_BATTERY_DATA is keepfitBATTERYDATA_BROADCAST.
     */
    public static final String ACTION_NOTIFY_BLE_STATE_CHANGED = ACTION_PREFIX + "BLESTATECHANGED_BROADCAST";
    public static final String ACTION_NOTIFY_BATTERY_DATA = ACTION_PREFIX + "BATTERYDATA_BROADCAST";
    public static final String ACTION_NOTIFY_SCAN_DEVICE_DATA = ACTION_PREFIX + "SCANDEVICEDATA_BROADCAST";
    public static final String ACTION_NOTIFY_WALK_DATA = ACTION_PREFIX + "WALK_DATA_BROADCAST";
    public static final String ACTION_NOTIFY_RUN_DATA = ACTION_PREFIX + "RUN_DATA_BROADCAST";
    public static final String ACTION_NOTIFY_SENSOR_DATA = ACTION_PREFIX + "SENSORDATA_BROADCAST";
    public static final String ACTION_NOTIFY_ECG_DATA = ACTION_PREFIX + "ECG_DATA_BROADCAST";
    public static final String ACTION_NOTIFY_TEMPERATURE_DATA = ACTION_PREFIX + "TEMPERATURE_DATA_BROADCAST";
    public static final String ACTION_NOTIFY_BLOOD_DATA = ACTION_PREFIX + "BLOOD_DATA_BROADCAST";
    public static final String ACTION_NOTIFY_CLOSE_CAMERA = ACTION_PREFIX + "CLOSE_CAMERA_BROADCAST";


    /**
     * These are two flag values, 0 and 1. Since 0 is also the default of an unassigned Java int
     * field, such a field reads as E_APPS_NOT_SYNCED until it is set.
     */
    public static final int E_APPS_NOT_SYNCED = 0;
    public static final int E_APPS_SYNCED = 1;

    /**
     * Like the other float factors in this class, this one is static but not final, so it can be
     * reassigned at run time. For example, the weight default string 60, parsed and multiplied,
     * gives 60 × 2.2046225 ≈ 132.28.
     */
    public static float KG2LB = 2.2046225f;

    /**
     * Most keys here repeat their own constant name, but this one stores under nickname. Where the
     * value and the name differ, as with macid, memberid, Token or source, the string value is the
     * real key. Renaming the constant changes nothing stored, while editing the string means later
     * reads look under a new key and miss values written under the old one.
     */
    public static final String P_NICK_NAME = "nickname";
    public static final String P_NICK_NAME_DEFAULT = "";
    public static final String P_LAST_TIME_SYNC = "P_LAST_TIME_SYNC";
    public static final String P_LATEST_INCOMING_PHONE_NUM = "P_LATEST_INCOMING_PHONE_NUM";
    public static final String P_MAC_ID = "macid";
    public static final String P_MEMBER_ID = "memberid";
    public static final String P_ENABLE_NEW_INSTAGRAM = "P_ENABLE_NEW_INSTAGRAM";
    public static final String P_ENABLE_NEW_LINE = "P_ENABLE_NEW_LINE";
    public static final String P_ENABLE_GOOGLE_API = "P_ENABLE_GOOGLE_API";
    public static final String FUNCTION_HIDE_SETTINGMORE = "FUNCTION_HIDE_SETTINGMORE";
    public static final String FUNCTION_NEW_NOTIFY = "FUNCTION_NEW_NOTIFY";
    public static final String FUNCTION_NOTIFY = "FUNCTION_NOTIFY";
    /**
     * The stored key is FUNCTION_CUSTOM_NOTIFY, not FUNCTION_CUSTOM_ALARM. It is distinct from
     * FUNCTION_NOTIFY and FUNCTION_NEW_NOTIFY above, so all three remain separate keys.
     */
    public static final String FUNCTION_CUSTOM_ALARM = "FUNCTION_CUSTOM_NOTIFY";
    public static final String FUNCTION_CLASSIC_BT = "FUNCTION_CLASSIC_BT";
    public static final String FUNCTION_HIDE_ALARM = "FUNCTION_HIDE_ALARM";
    public static final String FUNCTION_HEART = "FUNCTION_HEART";
    public static final String FUNCTION_BLOOD = "FUNCTION_BLOOD";
    public static final String FUNCTION_BLOOD_ONLY = "FUNCTION_BLOOD_ONLY";
    public static final String FUNCTION_BLOOD_ADJUST = "FUNCTION_BLOOD_ADJUST";
    public static final String FUNCTION_BLOOD_OXYGEN = "FUNCTION_BLOOD_OXYGEN";
    public static final String FUNCTION_BLOOD_BOTH = "FUNCTION_BLOOD_BOTH";
    /**
     * The key is stored as FUNCTION_HEART_AUTO_INTERVAL, without the SHOW_ segment in the
     * constant's name.
     */
    public static final String FUNCTION_HEART_SHOW_AUTO_INTERVAL = "FUNCTION_HEART_AUTO_INTERVAL";
    public static final String FUNCTION_HIDE_NOTIFICATION = "FUNCTION_HIDE_NOTIFICATION";
    public static final String FUNCTION_HIDE_FINDDEVICE = "FUNCTION_HIDE_FINDDEVICE";
    public static final String FUNCTION_HIDE_CALL = "FUNCTION_HIDE_CALL";
    public static final String FUNCTION_HIDE_SMS = "FUNCTION_HIDE_SMS";
    public static final String FUNCTION_HIDE_SEDENTARY = "FUNCTION_HIDE_SEDENTARY";
    public static final String FUNCTION_HIDE_QUIETMODE = "FUNCTION_HIDE_QUIETMODE";
    public static final String FUNCTION_SMS_AUTO_RSP = "FUNCTION_SMS_AUTO_RSP";
    public static final String FUNCTION_MORE_CONTACT = "FUNCTION_MORE_CONTACT";
    public static final String FUNCTION_ECARD = "FUNCTION_ECARD";
    public static final String FUNCTION_ECG = "FUNCTION_ECG";
    public static final String FUNCTION_ECG_XT = "FUNCTION_ECG_XT";
    public static final String FUNCTION_TIME = "FUNCTION_TIME";
    public static final String FUNCTION_DIAL = "FUNCTION_DIAL";
    public static final String FUNCTION_DIAL_CUSTOM = "FUNCTION_DIAL_CUSTOM";
    public static final String FUNCTION_DIAL_ID = "FUNCTION_DIAL_ID";
    public static final String FUNCTION_DIAL_PRODUCTID = "FUNCTION_DIAL_PRODUCTID";
    /**
     * The product id and the product type share the same literal default word. A value read back
     * from storage is a new String object, so compare it against these defaults with equals and
     * not with ==.
     */
    public static final String FUNCTION_DIAL_PRODUCTID_DEFAULT = "default";
    public static final String FUNCTION_DIAL_PRODUCTTYPE = "FUNCTION_DIAL_PRODUCTTYPE";
    public static final String FUNCTION_DIAL_PRODUCTTYPE_DEFAULT = "default";
    public static final String FUNCTION_LOST = "FUNCTION_LOST";
    public static final String FUNCTION_VIBRATE = "FUNCTION_VIBRATE";
    public static final String FUNCTION_WECHAT = "FUNCTION_WECHAT";

    /**
     * Both defaults are the string false, not a boolean, and Boolean.parseBoolean gives false for
     * either. A FUNCTION_ key with nothing stored therefore reads as off, whichever of the two
     * defaults it is read with.
     */
    public static final String FUNCTION_SHOW_DEFAULT = "false";
    public static final String FUNCTION_HIDE_DEFAULT = "false";
    public static final String FUNCTION_FEMALE_REMINDER = "FUNCTION_FEMALE_REMINDER";
    public static final String FUNCTION_SHOW_MEASUREMENT = "FUNCTION_SHOW_MEASUREMENT";
    public static final String FUNCTION_SHOW_BATTERY_LOW_FULL = "FUNCTION_SHOW_BATTERY_LOW_FULL";
    public static final String FUNCTION_REMINDER = "FUNCTION_REMINDER";

    public static final String FUNCTION_REMINDER_VIBER_TELEGRAM = "FUNCTION_REMINDER_VIBER_TELEGRAM";

    public static final String FUNCTION_REMINDER_NATEON = "FUNCTION_REMINDER_NATEON";

    public static final String FUNCTION_SHOW_SHORTVIDEO = "FUNCTION_SHOW_SHORTVIDEO";
    public static final String FUNCTION_SHOW_BLOODOXYGEN_NEW_MODE = "FUNCTION_SHOW_BLOODOXYGEN_NEW_MODE";
    public static final String FUNCTION_SHOW_CHATGPT = "FUNCTION_SHOW_CHATGPT";
    public static final String FUNCTION_SPORT = "FUNCTION_SPORT";
    public static final String FUNCTION_SPORT_FROM_APP = "FUNCTION_SPORT_FROM_APP";
    public static final String FUNCTION_WALLPAPER = "FUNCTION_WALLPAPER";
    public static final String FUNCTION_SHOW_BATTERY_DATA = "FUNCTION_SHOW_BATTERY_DATA";
    public static final String FUNCTION_SHOW_SPORT_STEP = "FUNCTION_SHOW_SPORT_STEP";
    public static final String FUNCTION_WEATHER = "FUNCTION_WEATHER";
    public static final String FUNCTION_TEMPERATURE = "FUNCTION_TEMPERATURE";
    /**
     * FUNCTION_NEW_DISTANCE is a prefix of FUNCTION_NEW_DISTANCE3. A startsWith test on the first
     * would also match the second, so tell them apart with equals.
     */
    public static final String FUNCTION_NEW_DISTANCE = "FUNCTION_NEW_DISTANCE";
    public static final String FUNCTION_NEW_DISTANCE3 = "FUNCTION_NEW_DISTANCE3";

    public static final String P_MAC_ID_DEFAULT = "";

    public static final String P_CUR_BLE_STATE = "cur_ble_state";

    public static final String P_DEVICE_BT_MAC = "P_DEVICE_BT_MAC";
    /**
     * These paths start with a slash and have no trailing slash, so a slash must be put before a
     * file name. For example, P_FIRMWARE_PATH + "/" + P_FIRMWARE_bin gives
     * /JYouPro/firmware/firmware.bin. P_LOG_PATH further down differs because it ends in a slash.
     */
    public static final String P_FIRMWARE_PATH = "/JYouPro/firmware";
    public static final String P_IMAGE_PATH = "/JYouPro/imgs";
    public static final String P_IMAGE_DIAL_PATH = "/JYouPro/dailimgs";
    public static final String P_IMAGE_HEADIMG = "headimg.jpg";
    public static final String P_IMAGE_WECHAT = "wechat.png";
    public static final String P_IMAGE_SHARE = "share.jpg";
    public static final String P_IMAGE_HEADIMG_TEMP = "headimg_temp.jpg";
    public static final String P_FIRMWARE_bin = "firmware.bin";
    public static final String P_WALLPAPER_bin = "wallpaper.bin";
    public static final String P_USER_NAME = "username";
    public static final String P_USER_NAME_DEFAULT = "";
    public static final String P_USER_GENDER = "Gender";
    /**
     * Gender is stored as a string. The default 1 is not the female value 0, so a user with
     * nothing stored fails any equality check against P_USER_GENDER_FEMALE.
     */
    public static final String P_USER_GENDER_DEFAULT = "1";
    public static final String P_USER_GENDER_FEMALE = "0";
    public static final String P_USER_BIRTHDAY = "Birthday";
    public static final String P_USER_BIRTHDAY_DEFAULT = "1990-01-01";
    public static final String P_USER_WEIGHT = "Weight";
    /**
     * The weight, height and stride defaults are decimal strings that must be parsed before
     * arithmetic; Integer.parseInt("170") gives 170. A stored value that is not a number makes
     * parseInt throw NumberFormatException, so a caller must catch that or fall back to these
     * defaults.
     */
    public static final String P_USER_WEIGHT_DEFAULT = "60";
    public static final String P_USER_HEIGHT = "Height";
    public static final String P_USER_HEIGHT_DEFAULT = "170";
    public static final String P_USER_STEPSTRIDE = "StepStride";
    public static final String P_USER_STEPSTRIDE_DEFAULT = "60";
    public static final String P_GOAL_STEP = "P_GOAL_STEP";
    public static final String P_GOAL_STEP_DEF = "4000";
    public static final String P_GOAL_SPORT = "P_GOAL_SPORT";
    public static final String P_GOAL_SPORT_DEF = "240";
    public static final String P_TOKEN_ID = "Token";
    public static final String P_USER_SOURCE = "source";
    public static final String P_USER_SOURCE_DEF = "origin";
    /**
     * These three keys use mixed case in the Enable_New_Sms style, unlike the upper-case P_ keys
     * around them. Their defaults further down, such as ENABLE_SMS_NOTIFY_DEFAULT, are the text
     * false and not booleans.
     */
    public static final String P_ENABLE_NEW_SMS = "Enable_New_Sms";
    public static final String P_ENABLE_NEW_CALL = "Enable_New_Call";
    public static final String P_ENABLE_female_remider = "Enable_female_remider";
    public static final String P_LATEST_SMSRSP_CRC = "P_LATEST_SMSRSP_CRC";
    public static final String P_LATEST_CONTACT_CRC = "P_LATEST_CONTACT_CRC";
    public static final String P_LATEST_ECARD_CRC = "P_LATEST_ECARD_CRC";
    public static final String P_UPDATE_USERINFO_STATE = "State";
    public static final String P_UPDATE_USERINFO_LONGITUDE = "Longitude";
    public static final String P_UPDATE_USERINFO_LATITUDE = "Latitude";
    public static final String P_ENABLE_NEW_FACEBOOK = "P_ENABLE_NEW_FACEBOOK";
    public static final String P_ENABLE_MUSIC = "P_ENABLE_MUSIC";
    public static final String P_ENABLE_NEW_MOBILEQQ = "P_ENABLE_NEW_MOBILEQQ";
    public static final String P_ENABLE_NEW_WECHAT = "P_ENABLE_NEW_WECHAT";
    public static final String P_ENABLE_NEW_WHATSAPP = "P_ENABLE_NEW_WHATSAPP";
    public static final String P_ENABLE_NEW_SKYPE = "P_ENABLE_NEW_SKYPE";
    public static final String P_ENABLE_NEW_TWITTER = "P_ENABLE_NEW_TWITTER";
    public static final String P_ENABLE_NEW_KAKAOTALK = "P_ENABLE_NEW_KAKAOTALK";
    public static final String P_ENABLE_TIME_24 = "P_ENABLE_TIME_24";
    /**
     * The 24-hour key defaults to the string 0, while P_ENABLE_LOST_DEF on the next lines is the
     * text false. The two settings are therefore parsed differently when read back.
     */
    public static final String P_ENABLE_TIME_DEFAULT = "0";
    public static final String P_ENABLE_LOST = "P_ENABLE_LOST";
    public static final String P_ENABLE_LOST_DEF = "false";
    public static final String P_SHORTVIDEO_ENABLE = "P_SHORTVIDEO_ENABLE";
    public static final String P_SHORTVIDEO_ALWAYS = "P_SHORTVIDEO_ALWAYS";
    public static final String P_TEMP_STEP = "P_TEMP_STEP";
    public static final String P_TEMP_STEP_TIME = "P_TEMP_STEP_TIME";
    public static final String P_TEMP_STEP_TIMESTAMP = "P_TEMP_STEP_TIMESTAMP";
    public static final String P_TEMP_CALORIE = "P_TEMP_CALORIE";
    public static final String P_TEMP_DISTANCE = "P_TEMP_DISTANCE";
    public static final String P_TEMP_HEARTRATE = "P_TEMP_HEARTRATE";
    public static final String P_TEMP_BATTERY = "P_TEMP_BATTERY";
    public static final String P_TEMP_BATTERY_STATE = "P_TEMP_BATTERY_STATE";
    public static final String P_LAST_TIME_DATA = "P_LAST_TIME_DATA";
    public static final String P_SYNC_HISTORY_DAY = "P_SYNC_HISTORY_DAY";
    /**
     * Unlike its constant's name, the value says CHECK and not AUTH, and it ends in an underscore:
     * P_SCAN_DEVICE_CHECK_.
     */
    public static final String P_SCAN_DEVICE_AUTH = "P_SCAN_DEVICE_CHECK_";
    /**
     * Both placeholders are two dashes, which is not numeric text. Code that parses a displayed
     * value must handle this string before calling a number parser.
     */
    public static final String P_HEARTRATE_VALUE_DEFAULT = "--";
    public static final String P_OXYGEN_VALUE_DEFAULT = "--";
    public static final String P_TEMP_HEARTRATE_MIN = "P_TEMP_HEARTRATE_MIN";
    public static final String P_TEMP_HEARTRATE_MAX = "P_TEMP_HEARTRATE_MAX";
    public static final String P_IMAGE_DIAL_EXT = ".pmg";
    public static final String P_WEATHER_TIMESTAMP = "P_WEATHER_TIMESTAMP";
/**************************user header*********************************************/
    public static final String P_USER_ID = "userid";
    public static final String P_USER_PASSPORT_DEFAULT = "";
    public static final String P_USER_ID_DEFAULT = "";
    public static final String P_USER_DISTANCEUNIT = "DistanceUnit";
    /**
     * The unit setting uses 1 for US units and 0 as its default. An unset value therefore counts
     * as the non-US unit.
     */
    public static final String P_USER_DISTANCEUNIT_US = "1";
    public static final String P_USER_DISTANCEUNIT_DEFAULT = "0";

    public static final String P_OTA_INDICATOR = "P_OTA_INDICATOR";
    public static final String P_OTA_INDICATOR_VIEWED = "P_OTA_INDICATOR_VIEWED";
    public static final String P_OTA_INDICATOR_ENABLE = "P_OTA_INDICATOR_ENABLE";
    public static final String P_OTA_INDICATOR_DISABLE = "P_OTA_INDICATOR_DISABLE";

    /**
     * This is six zero octets in the colon-separated form of a Bluetooth address. It has the same
     * 17-character length as a real address string: 6 × 2 digits plus 5 colons.
     */
    public static final String P_P_DEVICE_BT_MAC_DEFAULT = "00:00:00:00:00:00";

    /**
     * This path ends in a slash, unlike the paths above, so a file name is appended directly. For
     * example, P_LOG_PATH + "a.log" gives /JYouPro/log/a.log.
     */
    public static final String P_LOG_PATH = "/JYouPro/log/";

    /**
     * Both are two-argument patterns for String.format. PHONENAME_FMT with a and b gives "a b",
     * joined by one space. FORMAT_TIME_HM pads each number to at least two digits, so 9 and 5 give
     * 09:05, while 123 would still print as 123 because the width is only a minimum.
     */
    public static final String PHONENAME_FMT = "%1$s %2$s";
    public static final String FORMAT_TIME_HM = "%1$02d:%2$02d";
    /**************************Gear header*********************************************/
    public static final String SERVER_URL = "http://api.vendor.example:8081/";
    public static final String IPSVR_URL_GEAR = "ronaldo-gearcenter";
    public static final String IPSVR_URL_MEMBER = "ronaldo-member";
    public static final String IPSVR_VERSION = "1.0";
    /**************************GPS header*********************************************/
    public static final String IPSVR_URL_GPS = "ronaldo-dc";
    /**
     * Password length bounds are 6 and 16 characters. Whether either end is allowed depends on the
     * comparison used where they are read.
     */
    public static final int PWD_LEN_MIN = 6;
    public static final int PWD_LEN_MAX = 16;


    /**
     * These four are literal strings with a dot after keepfit and are not built from
     * ACTION_PREFIX. They read keepfit.DEVICE_STATE_CHANGED, not keepfitDEVICE_STATE_CHANGED, and
     * stay the same if ACTION_PREFIX changes.
     */
    public static final String DEVICE_STATE_CHANGED = "keepfit.DEVICE_STATE_CHANGED";
    public static final String SYNC_PROGRESS = "keepfit.SYNC_PROGRESS";
    public static final String SYNC_PROCESSING = "keepfit.SYNC_PROCESSING";
    public static final String ECG_PROGRESS ="keepfit.ECG_PROGRESS";


    public static final int MAX_CONTACT_CNT = 16;
    public static final int MAX_CONTACT_CNT_EXT = 100;
    public static final int MAX_ECARD_CNT = 10;
    public static final int MAX_SMS_RSP_CNT = 5;
    /**
     * This is a compile-time true, so a branch it guards is always kept. It is a boolean, unlike
     * the OTA_MODE default on the next lines, which is the string false.
     */
    public static final boolean P_FORBIDDEN_WEATHER_WHEN_OTA_ENABLE = true;
    public static final String OTA_MODE = "OTA_MODE";
    public static final String OTA_MODE_DEFAULT = "false";
    public static final String FEMALE_EDIT_MODE = "FEMALE_EDIT_MODE";
    /**
     * This default is a real boolean true, while OTA_MODE_DEFAULT above is a string. Each must be
     * read back as its own type.
     */
    public static final boolean FEMALE_EDIT_MODE_DEFAULT = true;
    public static final String OTA_LAST_STATE = "OTA_LAST_STATE";
    public static final String OTA_LAST_NAME = "OTA_LAST_NAME";
    public static  final String OTA_LAST_ADRESS_OLD = "OTA_LAST_ADRESS_OLD";
    public static  final String OTA_LAST_ADRESS_NEW = "OTA_LAST_ADRESS_NEW";
    public static final String DATA_LAST_BODYTEMP = "DATA_LAST_BODYTEMP";
    public static final String DATA_LAST_SURFACETEMP = "DATA_LAST_SURFACETEMP";

    public static final String DATA_LAST_SYSTOLIC = "DATA_LAST_SYSTOLIC";
    public static final String DATA_LAST_DIASTOLIC = "DATA_LAST_DIASTOLIC";
    public static final String DATA_LAST_FATIGUE = "DATA_LAST_FATIGUE";
    public static final String DATA_LAST_OXYGEN = "DATA_LAST_OXYGEN";

    /**
     * The record type codes are 1, 4, 0x10 (16), 0x0f (15) and 0x0d (13). They are not listed in
     * order of value, and three of them are written in hex. All five values differ, so one switch
     * can have a case for each.
     */
    public static final int TYPE_HEART = 1;
    public static final int TYPE_BLOOD_PRESSURE = 4;
    public static final int TYPE_BODY_TEMPERATURE = 0x10;

    public static final int TYPE_OXYGEN = 0x0f;
    public static final int TYPE_FATIGUE = 0x0d;


    /**
     * The durations read as milliseconds. 60000 is one minute, and WEATHER_TIMEOUT is 30 × 60 ×
     * 1000 = 1,800,000, half an hour. GPS_STRONG is 10 and GPS_MIDDLE is 20, and
     * WEATHER_OUT_DISTANCE is 2000.
     */
    public static final int LOCATION_CHANGED_TIMEOUT = 60000;
    public static final int GPS_STRONG = 10;
    public static final int GPS_MIDDLE = 20;
    public static final int WEATHER_OUT_DISTANCE = 2000;
    public static final int WEATHER_TIMEOUT = 30*60*1000;

    public static final String HR_UPDATETIME = "HR_UPDATETIME";
    public static final String BP_UPDATETIME = "BP_UPDATETIME";
    public static final int OS_TYPE = 1;

    /**
     * The temperature limits are symmetric around zero, from -327 to 327. Both fit in a Java
     * short, whose range is -32768 to 32767.
     */
    public static final int BODY_TEMPERATURE_MAX = 327;
    public static final int BODY_TEMPERATURE_MIN = -327;

    public static final int P_NOTIRY_CONTROL_CALL = 0;
    public static final int P_NOTIRY_CONTROL_SMS = 1;
    public static final String VID = "000001001003";
    /**
     * Each asset page pattern has one %s placeholder. String.format with a folder name x gives a
     * path under the android_asset web folder ending in x/privacy.html or x/agreement.html, which
     * a WebView can load from the app's assets.
     */
    public static final String user_privacy = "file:///android_asset/web/%s/privacy.html";
    public static final String user_agreement = "file:///android_asset/web/%s/agreement.html";
    public static final boolean OTA_NEED_REBOOT = false;
    /**
     * Most notification defaults are booleans. The SMS, call and female reminder defaults are
     * instead the string false, so the two kinds need different readers; Boolean.parseBoolean on
     * those strings gives false.
     */
    public static final boolean ENABLE_FACEBOOK_NOTIFY_DEFAULT = false;
    public static final boolean ENABLE_SKYPE_NOTIFY_DEFAULT = false;
    public static final boolean ENABLE_TWITTER_NOTIFY_DEFAULT = false;
    public static final boolean ENABLE_WHATSAPP_NOTIFY_DEFAULT = false;
    public static final boolean ENABLE_WECHAT_NOTIFY_DEFAULT = false;
    public static final boolean ENABLE_MOBILEQQ_NOTIFY_DEFAULT = false;
    public static final boolean ENABLE_TELEGRAM_NOTIFY_DEFAULT = false;
    public static final boolean ENABLE_LINE_NOTIFY_DEFAULT = false;
    public static final boolean ENABLE_MESSENGER_NOTIFY_DEFAULT = false;
    public static final String ENABLE_SMS_NOTIFY_DEFAULT = "false";
    public static final String ENABLE_CALL_NOTIFY_DEFAULT = "false";
    public static final String ENABLE_female_remider_DEFAULT = "false";
    public static final boolean ENABLE_KAKAOTALK_NOTIFY_DEFAULT = false;

    public static final boolean ENABLE_INSTAGRAM_NOTIFY_DEFAULT = false;

    public static final boolean ENABLE_VIBER_NOTIFY_DEFAULT = false;
    public static final boolean ENABLE_NATEON_NOTIFY_DEFAULT = false;

    /**
     * These are Android package names in dotted form. They are static but not final, so they are
     * not compile-time constants. A run-time assignment is seen by every later reader, and they
     * cannot be used as case labels in a switch on String.
     */
    public static String NOTIFICATION_PACKAGE_DINGDING = "com.alibaba.android.rimet";
    public static String NOTIFICATION_PACKAGE_EMAIL = "com.android.email";
    public static String NOTIFICATION_PACKAGE_FACEBOOK = "com.facebook";
    public static String NOTIFICATION_PACKAGE_GMAIL = "com.google.android.gm";
    public static String NOTIFICATION_PACKAGE_INSTAGRAM = "com.instagram.android";
    public static String NOTIFICATION_PACKAGE_KAKAOTALK = "com.kakao.talk";
    public static String NOTIFICATION_PACKAGE_LINE = "jp.naver.line.android";
    public static String NOTIFICATION_PACKAGE_LINKEDIN = "com.linkedin.android";
    public static String NOTIFICATION_PACKAGE_MMS = "com.android.mms";
    public static String NOTIFICATION_PACKAGE_MMS_SAMSUNG = "com.samsung.android.messaging";
    public static String NOTIFICATION_PACKAGE_MOBILEQQ = "com.tencent.mobileqq";
    public static String NOTIFICATION_PACKAGE_NATEON = "Uxpp.UC";
    public static String NOTIFICATION_PACKAGE_PINTEREST = "com.pinterest";
    public static String NOTIFICATION_PACKAGE_SKYPE = "com.skype";
    public static String NOTIFICATION_PACKAGE_SMS_ANDROID11 = "com.google.android.apps.messaging";
    public static String NOTIFICATION_PACKAGE_SNAPCHAT = "com.snapchat.android";
    public static String NOTIFICATION_PACKAGE_TELEGRAM = "org.telegram.messenger";
    public static String NOTIFICATION_PACKAGE_TUMBLR = "com.tumblr";
    public static String NOTIFICATION_PACKAGE_TWITTER = "com.twitter.android";
    public static String NOTIFICATION_PACKAGE_VIBER = "com.viber.voip";
    public static String NOTIFICATION_PACKAGE_VKONTAKTE = "com.vkontakte.android";
    public static String NOTIFICATION_PACKAGE_WANGWANG = "com.alibaba.mobileim";
    public static String NOTIFICATION_PACKAGE_WECHAT = "com.tencent.mm";
    public static String NOTIFICATION_PACKAGE_WEIBO = "com.sina.weibo";
    public static String NOTIFICATION_PACKAGE_WHATSAPP = "com.whatsapp";

    /**
     * The category ids run from 0 to 9 and then from 11 to 28, each value used once. An array
     * indexed by id therefore needs 29 slots, with slot 10 unused.
     */
    public static final int ANCS_CATEGORYID_PHONE = 0;
    public static final int ANCS_CATEGORYID_SMS = 1;
    public static final int ANCS_CATEGORYID_WEIXIN = 2;
    public static final int ANCS_CATEGORYID_MQQ = 3;
    public static final int ANCS_CATEGORYID_FACEBOOK = 4;
    public static final int ANCS_CATEGORYID_SKYPE = 5;
    public static final int ANCS_CATEGORYID_TWITTER = 6;
    public static final int ANCS_CATEGORYID_WHATISAPP = 7;
    public static final int ANCS_CATEGORYID_LINE = 8;
    public static final int ANCS_CATEGORYID_KAKAOTALK = 9;
    public static final int ANCS_CATEGORYID_DING = 11;
    public static final int ANCS_CATEGORYID_WANG = 12;
    public static final int ANCS_CATEGORYID_INSTAGRAM = 13;
    public static final int ANCS_CATEGORYID_LINKEDIN = 14;
    public static final int ANCS_CATEGORYID_SNAPCHAT = 15;
    public static final int ANCS_CATEGORYID_WEIBO = 16;
    public static final int ANCS_CATEGORYID_TUMBLR = 17;
    public static final int ANCS_CATEGORYID_NATEON = 18;
    public static final int ANCS_CATEGORYID_VIBER = 19;
    public static final int ANCS_CATEGORYID_TELEGRAM = 20;
    public static final int ANCS_CATEGORYID_OUTLOOK = 21;
    public static final int ANCS_CATEGORYID_IOSEMAIL = 22;
    public static final int ANCS_CATEGORYID_IOSCALENDAR = 23;
    public static final int ANCS_CATEGORYID_VKONTAKTE = 24;
    public static final int ANCS_CATEGORYID_YOUTUBE = 25;
    public static final int ANCS_CATEGORYID_PINTEREST = 26;
    public static final int ANCS_CATEGORYID_TIKTOK = 27;
    public static final int ANCS_CATEGORYID_GMAIL = 28;

    /**
     * The three states are 0, 1 and 2, in order. BLE_DISCONNECT is 0, so an int field that was
     * never assigned, which Java sets to 0, reads as disconnected.
     */
    public static final int BLE_DISCONNECT = 0;
    public static final int BLE_CONNECTING = 1;
    public static final int BLE_CONNECTED = 2;

    public static final String ENABLE_SHORTVIDEO_ALWAYS_DEFAULT = "false";
    /**
     * These unit factors are all static, non-final floats. Java ignores the underscores in
     * 0.621_97f, which is 0.62197, so 10 km × 0.62197 ≈ 6.22 miles. Likewise 170 cm × 0.393700787
     * ≈ 66.93 inches and 100 m × 3.28084 ≈ 328.08 feet. A float keeps about seven significant
     * digits, so the longer CM2INCH literal is rounded when it is stored.
     */
    public static float KM2MILE = 0.621_97f;
    public static float CM2INCH = 0.393_700_787f;
    public static float CALORIEQUOTE = 0.78f;
    /**
     * As a multiplier on the height default, 170 × 0.45 = 76.5. CALORIEQUOTE is 0.78.
     */
    public static float HEIGHT2STRIDE = 0.45f;
    public static float METER2FEET = 3.280_84f;
    /**
     * With 1000 and 1002 at the top of the class, the seven request and result codes are 1, 2, 3,
     * 1000, 1002, 1025 and 1101. No two share a value, so a single result handler can tell them
     * all apart.
     */
    public static final int RESULT_SCAN_QRCODE = 1025;
    public static final int RESULT_SETTING_female = 1101;
    public static final int REQUEST_ECG = 1;

    public static final int REQUEST_RUN = 2;
    public static final int REQUEST_CUSTOMWALLPAPER = 3;




    /**
     * Despite the P_ start, these are values and not keys: the strings 120 and 80, which must be
     * parsed before any arithmetic.
     */
    public static final String P_USER_BPADJUST_SBP = "120";
    public static final String P_USER_BPADJUST_DBP = "80";
    public static final int ALARM_CUSTOM_ID = 5;
    /**
     * The sleep state values are 0, 1 and 80. They are distinct, so comparisons can tell them
     * apart, but they are not consecutive, so they cannot index a three-element array.
     */
    public static final int sleepWake = 0;
    public static final int sleepLight = 1;
    public static final int sleepDeep = 80;
    /**
     * There are six heart rate modes, numbered 0 to 5 in order, so each can index a six-element
     * array directly.
     */
    public static final int heartrate_mode_normal = 0;
    public static final int heartrate_mode_walk = 1;
    public static final int heartrate_mode_run = 2;
    public static final int heartrate_mode_bike = 3;
    public static final int heartrate_mode_climb = 4;
    public static final int heartrate_mode_swim = 5;
    public static final int RUN_START = 0;
    public static final int RUN_END = 1;
    public static final int RUN_CANCEL = 2;

    /**
     * These are four-character strings, 0001 and 0000. Values read back from storage or parsed
     * from data are separate String objects, so compare them with equals.
     */
    public static final String BOND_FLAG_YES = "0001";
    public static final String BOND_FLAG_NO = "0000";

    /**
     * The bond actions are numbered 0 to 6 in a row, and the bond states are 0 and 1. Because 0
     * and 1 appear in both families, a number alone does not say whether it is an action or a
     * state. MAX_RETRY_BOND_TIMES is 1.
     */
    public static final int BOND_ACTION_INIT = 0;
    public static final int BOND_ACTION_APP_START = 1;
    public static final int BOND_ACTION_ACK = 2;
    public static final int BOND_ACTION_ACK_CANCEL = 3;
    public static final int BOND_ACTION_SUCCESS = 4;
    public static final int BOND_ACTION_UNBOND = 5;
    public static final int BOND_ACTION_UNBOND_ACK = 6;
    public static final int BOND_STATE_NO = 0;
    public static final int BOND_STATE_YES = 1;
    public static final int MAX_RETRY_BOND_TIMES = 1;

    public static final int MAX_CHECK_SYNC_PREVIOUS_TIMES = 10;

    public static final int MAX_GOOGLEFIT_SYNC_CNT_PER_TIMES = 1000;

    /**
     * A month length is always one of these four values, 28 to 31; February in a leap year has 29
     * days.
     */
    public static final int MAX_MONTH_DAYS_28 = 28;
    public static final int MAX_MONTH_DAYS_29 = 29;
    public static final int MAX_MONTH_DAYS_30 = 30;
    public static final int MAX_MONTH_DAYS_31 = 31;

    public static final int battery_state_low = 0;
    public static final int battery_state_full = 1;

    public static final String bPrivacyConfirm = "bPrivacyConfirm";
    public static final String bFirst = "bFirst";

    /**
     * This separator is static and not final. String.split treats it as a regular expression,
     * where a comma has no special meaning, so "1,2,3" splits into three parts; split also drops
     * trailing empty parts.
     */
    public static String ECG_SPLIT = ",";

    /**
     * 10 × 60 × 1000 = 600,000, which is ten minutes when read as milliseconds.
     */
    public static final int TIMEOUT_SERVICE = 10 * 60 * 1000;

    /**
     * The reminder states are 1 to 4, and none of them is zero, so an unset Java int (0) matches
     * none of them.
     */
    public static final int female_reminder_menstruation = 1;
    public static final int female_reminder_pregnant = 2;
    public static final int female_reminder_pregnancy = 3;
    public static final int female_reminder_mummy = 4;
    public static final String female_reminder_State = "female_reminder_State";

    /**
     * The calendar marks are 0, 1 to 4, and -1 for unknown. Here 0 is a real mark,
     * calendar_female_reminder_security_period, so an unset int reads as that mark and not as
     * unknown.
     */
    public static final int calendar_female_reminder_menstruation = 1;
    public static final int calendar_female_reminder_prediction_menstruation = 2;
    public static final int calendar_female_reminder_Ovulation = 3;
    public static final int calendar_female_reminder_Ovulation_day = 4;
    public static final int calendar_female_reminder_unknown = -1;
    public static final int calendar_female_reminder_security_period = 0;
    public static final String menstruation_start = "female_reminder_menstruation_start";
    public static final String menstruation_period = "female_reminder_menstruation_period";
    public static final String menstruation_length = "female_reminder_menstruation_length";
    public static final String due_date = "female_reminder_due_date_start";
    public static final String child_sex = "female_reminder_child_sex";
    public static final String child_birthday = "female_reminder_child_birthday";
    public static final String menstruation_start_default = "2022-10-01";
    /**
     * The cycle defaults are the strings 30 and 3 and must be parsed before use in arithmetic.
     */
    public static final String menstruation_period_default = "30";
    public static final String menstruation_length_default = "3";
    public static final String due_date_default = "2017-11-06";
    public static final String child_sex_default = "1";
    public static final String child_birthday_default = "2017-11-06";


    /**
     * Per their names these values are in seconds, 50 and 250. An API that takes milliseconds
     * needs them multiplied by 1000, so 250 s becomes 250,000 ms.
     */
    public static final int ECG_XT_STRAT_REC_TIMEOUT_SEC = 50;
    public static final int ECG_XT_REC_TIMEOUT_SEC = 250;
    /**
     * The type values 0x1 and 0x2 are different single bits, so they can be tested separately or
     * combined into 0x3.
     */
    public static final int ECG_TYPE_NORMAL = 0x1;
    public static final int ECG_TYPE_XT = 0x2;


    public static final String WALLPAPER_WATCH_WIDTH = "WALLPAPER_WATCH_WIDTH";
    public static final String WALLPAPER_WATCH_HEIGHT = "WALLPAPER_WATCH_HEIGHT";
    public static final String WALLPAPER_WATCH_UNITWIDTH = "WALLPAPER_WATCH_UNITWIDTH";
    public static final String WALLPAPER_WATCH_REVIEWWIDTH = "WALLPAPER_WATCH_REVIEWWIDTH";
    public static final String WALLPAPER_WATCH_REVIEWHEIGHT = "WALLPAPER_WATCH_REVIEWHEIGHT";
    /**
     * The size defaults are strings: 240 by 240, a preview of 160 by 160, and a unit width of 30.
     * The height default's constant name starts with an underscore, unlike its neighbours.
     */
    public static final String _WALLPAPER_WATCH_HEIGHT_DEFAULT = "240";
    public static final String WALLPAPER_WATCH_WIDTH_DEFAULT = "240";
    public static final String WALLPAPER_WATCH_REVIEWHEIGHT_DEFAULT = "160";
    public static final String WALLPAPER_WATCH_REVIEWWIDTH_DEFAULT = "160";
    public static final String WALLPAPER_WATCH_UNITWIDTH_DEFAULT = "30";
    public static final String WALLPAPER_WATCH_SHAPE = "WALLPAPER_WATCH_SHAPE";
    public static final String WALLPAPER_WATCH_COLORMODE = "WALLPAPER_WATCH_COLORMODE";
    public static final String WALLPAPER_WATCH_TIME_POS = "WALLPAPER_WATCH_TIME_POS";
    /**
     * The other defaults are small decimal strings: 3 for the time position, and 0 for the font
     * colour position, the content flags, the colour mode and the shape.
     */
    public static final String WALLPAPER_WATCH_TIME_POS_DEFAULT = "3";
    public static final String WALLPAPER_WATCH_FONT_COLOR = "WALLPAPER_WATCH_FONT_COLOR";
    public static final String WALLPAPER_WATCH_FONT_COLOR_TYPE = "WALLPAPER_WATCH_FONT_COLOR_TYPE";
    public static final String WALLPAPER_WATCH_FONT_COLOR_POS = "WALLPAPER_WATCH_FONT_COLOR_POS";
    public static final String WALLPAPER_WATCH_FONT_COLOR_POS_DEFAULT = "0";
    public static final String WALLPAPER_WATCH_TIME_ABOVE_CONTENT = "WALLPAPER_WATCH_TIME_ABOVE_CONTENT";

    public static final String WALLPAPER_WATCH_TIME_ABOVE_CONTENT_DEFAULT = "0";

    public static final String WALLPAPER_WATCH_TIME_BELOW_CONTENT = "WALLPAPER_WATCH_TIME_BELOW_CONTENT";

    public static final String WALLPAPER_WATCH_TIME_BELOW_CONTENT_DEFAULT = "0";
    public static final String WALLPAPER_WATCH_IS_CUSTOM = "WALLPAPER_WATCH_IS_CUSTOM";
    public static final String WALLPAPER_WATCH_IMG_FILENAME = "WALLPAPER_WATCH_IMG_FILENAME";
    public static final String WALLPAPER_WATCH_COLORMOD_DEFAULT = "0";
    public static final String WALLPAPER_WATCH_SHAPE_DEFAULT = "0";

    /**
     * These are patterns for String.format. upgrade_xml and dial_upgrade_json take one argument,
     * and fw_upgrade_xml takes two in positions 1 and 2. user_manual takes two plain %s with a
     * literal 1 after the second, so with arguments a and b its path ends in an_a_b1.
     */
    public final static String upgrade_xml = "http://download.vendor.example/apps/smartband/keepfit/autoupdater/%1$s/update.json";
    public static final String fw_upgrade_xml = "http://download.vendor.example/apps/smartband/keepfit/fwupdater/%1$s/%2$s/update.json";
    public static final String dial_upgrade_json = "http://download.vendor.example/apps/smartband/keepfit/dialinfo/%1$s/dail.json";
    public final static String user_manual = "http://download.vendor.example:8181/docs/keepfit/an_%s_%s1";
    /**
     * 5 × 60 = 300 seconds, or five minutes. Unlike the millisecond timeouts above, it is not
     * multiplied by 1000.
     */
    public static final int INTERVAL_SYNC = 5*60;//second


    /**
     * The default alarm runs from 9:00 to 17:00, an eight-hour span on one day. The snooze and
     * snooze repeat defaults are both 5.
     */
    public final static int ALARM_DEFAULT_START_HOUR = 9;
    public static final int ALARM_DEFAULT_START_MINUTE = 0;
    public static final int ALARM_DEFAULT_WEEK = 31;
    public static final int ALARM_DEFAULT_SNOOZE = 5;
    public static final int ALARM_DEFAULT_SNOOZE_REPEAT = 5;/*Interval*/
    public final static int ALARM_DEFAULT_END_HOUR = 17;
    public final static int ALARM_DEFAULT_END_MINUTE = 0;
    public final static int ALARM_DEFAULT_ENABLE = 0;

    /**
     * The default heart rate window runs from 00:00 to 23:59, 1439 minutes from start to end. If
     * the end is treated as exclusive, the last minute before midnight falls outside the window.
     */
    public final static int HEARTRATE_START_HOUR = 0;
    public final static int HEARTRATE_START_MIN = 0;

    public final static int HEARTRATE_END_HOUR = 23;
    public final static int HEARTRATE_END_MIN = 59;
    public final static int HEARTRATE_SNOOZE = 2;
    public final static int HEARTRATE_SNOOZE_REPEAT = 60;/*Interval*/
    public final static int HEARTRATE_ENABLE = 0;



    /**
     * The quiet window starts at 22:00 and ends at 08:00, earlier than its start, so it crosses
     * midnight and spans 10 hours, or 600 minutes. A test of start ≤ t < end on minutes of the day
     * would never be true. Test it as t ≥ 22:00 or t < 08:00 instead.
     */
    public final static int QUITE_START_HOUR = 22;
    public final static int QUITE_START_MINTUE = 0;

    public final static int QUITE_END_HOUR = 8;
    public final static int QUITE_END_MINTUE = 0;
    public final static int alarm_type_quite = 0;
    public final static int alarm_type_simple = 1;
    public final static int alarm_type_pill = 2;
    public final static int alarm_type_drink = 3;
    public final static int alarm_type_interval = 4;

    public final static int alarm_type_sedentary = 5;
    /**
     * These three types exceed 255, so they do not fit in one byte. (byte) 256 is 0, 257 is 1 and
     * 258 is 2, the same values as alarm_type_quite, alarm_type_simple and alarm_type_pill. Keep
     * them in an int or a short wherever they are passed.
     */
    public final static int alarm_type_heart = 258;
    public final static int alarm_type_noon = 256;
    public final static int alarm_type_night = 257;
    public final static int alarm_type_reminder = 6;



    public final static int ALARM_PILL_SNOOZE = 30;
    public final static int ALARM_DRINK_SNOOZE = 20;
    public final static int ALARM_SEDENTARY_SNOOZE = 10;


    /**
     * Noon sleep runs from 13:00 to 14:00, one hour within the same day. Night sleep runs from
     * 21:00 to 08:00, crossing midnight for 11 hours, so it needs the same wrap-around test as the
     * quiet window.
     */
    public final static int SLEEP_NOON_START_HOUR = 13;
    public final static int SLEEP_NOON_START_MIN = 0;
    public final static int SLEEP_NOON_END_HOUR = 14;
    public final static int SLEEP_NOON_END_MIN = 0;
    public final static int SLEEP_NIGHT_START_HOUR = 21;
    public final static int SLEEP_NIGHT_START_MIN = 0;
    public final static int SLEEP_NIGHT_END_HOUR = 8;
    public final static int SLEEP_NIGHT_END_MIN = 0;

    //Sport item
    public final static int sport_walk = 101;
    /**
     * With sport_walk = 101 just above, the sport ids run from 101 to 239 in steps of one with no
     * gap, 139 values in all. Subtracting 101 from an id gives a zero-based index from 0 to 138.
     */
    public final static int sport_run = 102;
    public final static int sport_bike = 103;
    public final static int sport_climb = 104;
    public final static int sport_swim = 105;
    public final static int sport_badmiton = 106;
    public final static int sport_tabletennis = 107;
    public final static int sport_basketball = 108;
    public final static int sport_football = 109;
    public final static int sport_ropeskipping = 110;
    public final static int sport_tennis = 111;
    public final static int sport_unknown = 112;
    public final static int sport_baseball = 113;
    public final static int sport_yoga = 114;
    public final static int sport_bellball = 115;
    public final static int sport_boxing = 116;
    public final static int sport_dumbbel = 117;
    public final static int sport_elliptical_machine = 118;
    public final static int sport_fencing = 119;
    public final static int sport_golf = 120;
    public final static int sport_hockey = 121;
    public final static int sport_rowing_machine = 122;
    public final static int sport_football_us = 123;
    public final static int sport_softball = 124;
    public final static int sport_push_ups = 125;
    public final static int sport_volleyball = 126;
    public final static int sport_archery = 127;
    public final static int sport_discus = 128;
    public final static int sport_equestrian = 129;
    public final static int sport_hammer = 130;
    public final static int sport_horizontalbar = 131;
    public final static int sport_highjump = 132;
    public final static int sport_hurdles = 133;
    public final static int sport_javelin = 134;
    public final static int sport_longjump = 135;
    public final static int sport_polevault = 136;
    public final static int sport_pommelhorse = 137;
    public final static int sport_relayrun = 138;
    public final static int sport_rhythmicgymnastics = 139;
    public final static int sport_shootingsports = 140;
    public final static int sport_shotput = 141;
    public final static int sport_steadyrings = 142;
    public final static int sport_tugofwar = 143;
    public final static int sport_weightlifting = 144;
    public final static int sport_cricket = 145;
    public final static int sport_croquet = 146;
    public final static int sport_handball = 147;
    public final static int sport_squash = 148;
    public final static int sport_freesparring = 149;
    public final static int sport_jujitsu = 150;
    public final static int sport_karate = 151;
    public final static int sport_martialarts = 152;
    public final static int sport_muaythai = 153;
    public final static int sport_taekwondo = 154;
    public final static int sport_wrestling = 155;
    public final static int sport_bxm = 156;
    public final static int sport_indoorcycling = 157;
    public final static int sport_mountainbiking = 158;
    public final static int sport_ballet = 159;
    public final static int sport_ballroomdance = 160;
    public final static int sport_moderndance = 161;
    public final static int sport_sqauredancing = 162;
    public final static int sport_streetdance = 163;
    public final static int sport_freeclimbing = 164;
    public final static int sport_paragliding = 165;
    public final static int sport_parkour = 166;
    public final static int sport_skydiving = 167;
    public final static int sport_wingsuitflight = 168;
    public final static int sport_barbell = 169;
    public final static int sport_coretraining = 170;
    public final static int sport_hiit = 171;
    public final static int sport_hulahoop = 172;
    public final static int sport_indoorfitness = 173;
    public final static int sport_indoorrunning = 174;
    public final static int sport_mixedaerobic = 175;
    public final static int sport_other = 176;
    public final static int sport_pilates = 177;
    public final static int sport_rehabilitation = 178;
    public final static int sport_sitstill = 179;
    public final static int sport_situps = 180;
    public final static int sport_squat = 181;
    public final static int sport_strengthtraining = 182;
    public final static int sport_stretching = 183;
    public final static int sport_fishing = 184;
    public final static int sport_frisbee = 185;
    public final static int sport_hunting = 186;
    public final static int sport_rockclimbing = 187;
    public final static int sport_rollerskating = 188;
    public final static int sport_skateboarding = 189;
    public final static int sport_marathon = 190;
    public final static int sport_trailrunning = 191;
    public final static int sport_alpineskiing = 192;
    public final static int sport_crosscountryskiing = 193;
    public final static int sport_curling = 194;
    public final static int sport_doubleboardskiing = 195;
    public final static int sport_figureskating = 196;
    public final static int sport_icehockey = 197;
    public final static int sport_indoorskating = 198;
    public final static int sport_outdoorskiing = 199;
    public final static int sport_skijumping = 200;
    public final static int sport_skiing = 201;
    public final static int sport_snowboarding = 202;
    public final static int sport_tobogganing = 203;
    public final static int sport_motocross = 204;
    public final static int sport_basejumping = 205;
    public final static int sport_racquetball = 206;
    public final static int sport_rollerskis = 207;
    public final static int sport_cheerleading = 208;
    public final static int sport_hula = 209;
    public final static int sport_benchpress = 210;
    public final static int sport_crossfit = 211;
    public final static int sport_deadlift = 212;
    public final static int sport_push = 213;
    public final static int sport_spinning = 214;
    public final static int sport_treadmill = 215;
    public final static int sport_warmup = 216;
    public final static int sport_acrobatics = 217;
    public final static int sport_trampoline = 218;
    public final static int sport_bodypositive = 219;
    public final static int sport_floatingguru = 220;
    public final static int sport_sides = 221;
    public final static int sport_handicappedracing = 222;
    public final static int sport_climbing = 223;
    public final static int sport_staircase = 224;
    public final static int sport_tightropewalking = 225;
    public final static int sport_beachvolleyball = 226;
    public final static int sport_fieldhockey = 227;
    public final static int sport_floorball = 228;
    public final static int sport_netball = 229;
    public final static int sport_rugbydefensive = 230;
    public final static int sport_rugbysevens = 231;
    public final static int sport_bobsleigh = 232;
    public final static int sport_freestyleskiing = 233;
    public final static int sport_luge = 234;
    public final static int sport_nordiccombined = 235;
    public final static int sport_shorttrackspeedskating = 236;
    public final static int sport_skeleton = 237;
    public final static int sport_skilift = 238;
    public final static int sport_speedskating = 239;

    /**
     * 100 is one below sport_walk, so it does not clash with any sport id. The mode ids that
     * follow are small numbers from -1 to 12.
     */
    public final static int mode_sport_id = 100;

    /**
     * mode_all_id is -1, which is outside any array index, so it cannot be used to look up a
     * per-mode entry.
     */
    public final static int mode_all_id = -1;
    public final static int mode_run_id = 0;
    public final static int mode_walk_id = 1;
    public final static int mode_sleep_id = 2;
    public final static int mode_heart_id = 3;
    /**
     * Some values repeat: mode_bicycle_id and mode_sleep_id are both 2, and mode_dance_id and
     * mode_heart_id are both 3. A value alone cannot tell the members of a pair apart, and both
     * members of a pair cannot be case labels in the same switch.
     */
    public final static int mode_bicycle_id = 2;
    public final static int mode_dance_id = 3;
    public final static int mode_basketball_id = 4;
    public final static int mode_football_id = 5;
    public final static int mode_yoga_id = 6;
    public final static int mode_kungfu_id = 7;
    public final static int mode_climb_id = 8;
    public final static int mode_golf_id = 9;
    public final static int mode_swim_id = 10;
    public final static int mode_rest_id = 11;
    public final static int mode_temperature_id = 12;

}
