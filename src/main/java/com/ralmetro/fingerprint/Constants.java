/*
 * Holds the shared constants of the fingerprint test code in one class: chip series and chip ids,
 * buffer lengths, system property names, test timing and thresholds, error and message codes,
 * preference keys paired with their default values, and calibration states. It also has a static
 * table that maps command ids to printable names. The table is filled once during class
 * initialization and only read after that. testCmdIdToString chooses a lookup by chip series, and
 * only GF_DELMAR reaches delmarTestCmdIdToString, which formats the id and its name from that
 * table. No setup call is needed, because loading the class builds the table.
 */
package com.ralmetro.fingerprint;

import android.graphics.Color;
import android.os.Environment;

import java.util.HashMap;

public class Constants {
    /**
     * A constant whose initializer is a literal, or an expression made only of such constants, is
     * a compile-time constant that javac copies into each class that reads it. A changed value
     * here therefore reaches other classes only once they are recompiled as well.
     */
    public static final String RALMETRO_FINGERPRINT_SERVICE_NAME = "com.ralmetro.FingerprintService";
    //sensor series define

    public static final int GF_UNKNOWN_SERIES = 4;
    /**
     * testCmdIdToString compares its series argument against this value. GF_UNKNOWN_SERIES above
     * is 4, so a series of 4, or of anything but 3, gets the fixed unknown-series text.
     */
    public static final int GF_DELMAR = 3;

    /**
     * Chip ids share the int range with the series codes: GF_CHIP_DELMAR_T_SE5 and GF_DELMAR are
     * both 3. A series and a chip id cannot be told apart by value and must stay in separate
     * variables.
     */
    public static final int GF_CHIP_UNKNOWN = 0;
    public static final int GF_CHIP_DELMAR_T_SE1 = 1;
    public static final int GF_CHIP_DELMAR_T_SE2 = 2;
    public static final int GF_CHIP_DELMAR_T_SE5 = 3;
    /**
     * 65537 is 0x10001, whose low 16 bits equal GF_CHIP_DELMAR_T_SE1. Any comparison that keeps
     * only the low 16 bits would not tell these two ids apart, so compare the full int.
     */
    public static final int GF_CHIP_DELMAR_T_SE1_GM182 = 65537;

    /**
     * These are 0x101 to 0x103, that is 257 to 259, so they do not collide with the ids 0 to 3
     * above or with 65537.
     */
    public static final int GF_CHIP_DELMAR_CS_SE1 = 0x101;
    public static final int GF_CHIP_DELMAR_CS_SE2 = 0x102;
    public static final int GF_CHIP_DELMAR_CS_SE3 = 0x103;

    //===========test define======================
    public static final int FW_VERSION_INFO_LEN = 64;
    public static final int TA_VERSION_INFO_LEN = 64;
    public static final int VENDOR_ID_LEN = 32;
    public static final int PRODUCTION_DATE_LEN = 32;
    public static final int ALGO_VERSION_INFO_LEN = 64;
    public static final int TEE_VERSION_INFO_LEN = 72;
    public static final int DELMAR_SENSOR_ID_MAX_BUFFER_LEN = 64;
    public static final int DELMAR_SENSOR_ID_REAL_BUFFER_LEN = 18;

    public static final String TEST_HISTORY_PATH = "GFTest";
    public static final String KEY_AUTO_TEST = "auto_test";

    public static final String PROPERTY_AUTO_TEST = "sys.ralmetro.starttest";
    public static final String PROPERTY_FINGER_STATUS = "sys.ralmetro.fingerstatus";
    public static final String PROPERTY_SWITCH_FINGER_TIME = "sys.ralmetro.switchfingertime";
    public static final String PROPERTY_TEST_ORDER = "sys.ralmetro.testorder";
    public static final String PROPERTY_TEST_ITME_TIMEOUT = "sys.ralmetro.timeout";

    public static final int AUTO_TEST_TIME_INTERVAL = 5000;
    /**
     * 1000 * 5 is folded to 5000 at compile time, the same value as AUTO_TEST_TIME_INTERVAL above.
     * They are still separate constants and can be changed independently.
     */
    public static final int AUTO_TEST_BIO_PREPARE_TIME = 1000 * 5;

    /**
     * The L suffix makes this a long with the value 30000, so it can be passed to long parameters
     * without a cast.
     */
    public static final long TEST_TIMEOUT_MS = 30000L;

    /**
     * 2 * 1024 * 1024 is 2,097,152 and the max below is 4,194,304. Both stay well inside int
     * range, so the int multiplication does not overflow.
     */
    public static final int TEST_MEM_MANAGER_MIN_HEAP_SIZE = 2 * 1024 * 1024;
    public static final int TEST_MEM_MANAGER_MAX_HEAP_SIZE = 4 * 1024 * 1024;
    public static final int TEST_CAPTURE_VALID_IMAGE_QUALITY_THRESHOLD = 15;
    public static final int TEST_CAPTURE_VALID_IMAGE_AREA_THRESHOLD = 65;
    /**
     * 40 * 10 is computed in int as 400 and only then widened to long. A product past the int
     * limit would overflow before the widening unless one factor were written as a long.
     */
    public static final long TEST_PERFORMANCE_TOTAL_TIME = 40 * 10;

    public static final String TEST_FW_VERSION_GFX18 = "GFx18M_1.04.04";
    public static final String TEST_FW_VERSION_GFX16 = "GFx16M_1.04.04";

    /**
     * Two vendor codes below are plain literals, while the acquired codes further down are derived
     * as this base plus an offset. Changing the base moves only the derived ones.
     */
    public static final int FINGERPRINT_ERROR_VENDOR_BASE = 1000;

    /**
     * With the base at 1000, 1069 and 1068 equal FINGERPRINT_ERROR_VENDOR_BASE plus 69 and plus
     * 68, but they are fixed literals and do not follow the base.
     */
    public static final int FINGERPRINT_ERROR_TOO_MUCH_OVER_SATURATED_PIXELS = 1069;
    public static final int FINGERPRINT_ERROR_TOO_MUCH_UNDER_SATURATED_PIXELS = 1068;

    public static final int GF_FINGERPRINT_ERROR = -1;
    public static final int GF_FINGERPRINT_ACQUIRED = 1;
    public static final int GF_FINGERPRINT_TEMPLATE_ENROLLING = 3;
    public static final int GF_FINGERPRINT_TEMPLATE_REMOVED = 4;
    public static final int GF_FINGERPRINT_AUTHENTICATED = 5;
    public static final int GF_FINGERPRINT_TEMPLATE_ENUMERATING = 6;
    public static final int GF_FINGERPRINT_TEST_CMD = 1001;
    public static final int GF_FINGERPRINT_AUTHENTICATED_FIDO = 1003;


    //error msg

    public static final int GF_ERROR_TEST_RESET_INIT_PIN_SENSOR = 1107;

    /**
     * 1106 and 1107 lie above FINGERPRINT_ERROR_VENDOR_BASE but are literals, not derived from it.
     */
    public static final int GF_ERROR_TEST_RESET_INIT_PIN_MCU = 1106;

    public static final int GF_FINGERPRINT_DUMP_DATA = 1002;

    public static final int GF_FINGERPRINT_SKIN_STATUS = 1004;

    /**
     * 1005 is one above the largest message code defined here, GF_FINGERPRINT_SKIN_STATUS at 1004,
     * and it equals none of the codes.
     */
    public static final int GF_FINGERPRINT_MSG_TYPE_MAX = 1005;

    //dump data type

    public static final int FINGERPRINT_DATA_TYPE_RAWDATA = 0;

    public static final int FINGERPRINT_DATA_TYPE_BMPDATA = 1;

    /**
     * 1000 + 11 gives 1011 here, and 1000 + 12 gives 1012 below. Both remain compile-time
     * constants because every operand is one.
     */
    public static final int FINGERPRINT_ERROR_ACQUIRED_PARTIAL =
            FINGERPRINT_ERROR_VENDOR_BASE + 11;

    public static final int FINGERPRINT_ERROR_ACQUIRED_IMAGER_DIRTY =
            FINGERPRINT_ERROR_VENDOR_BASE + 12;

    //===============parameters===============
    public static final int GF_PARAM_FORCE_SEND_CANCEL_CMD = 1;
    /**
     * Unlike most values here, this path is not a compile-time constant. It is built once while
     * Constants is initialized, by calling Environment.getExternalStorageDirectory() and appending
     * /sensor_area.bmp. So it reflects the storage directory at that moment, and that call runs as
     * part of class initialization.
     */
    public static final String SENSOR_AREA_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + "/" + "sensor_area.bmp";
    public static final int MAX_SENSOR_NUM = 1;
    public static final int MAX_SUB_COUNT = 2;

    /**
     * Safe classes run from 0 for the highest to 4 for the lowest, so a larger number means a
     * lower class. Valid values span 0 to 4 with no gaps.
     */
    public static final int GF_SAFE_CLASS_HIGHEST = 0;
    public static final int GF_SAFE_CLASS_HIGH = 1;
    public static final int GF_SAFE_CLASS_MEDIUM = 2;
    public static final int GF_SAFE_CLASS_LOW = 3;
    public static final int GF_SAFE_CLASS_LOWEST = 4;
    //when auth
    public static final int GF_AUTHENTICATE_BY_USE_RECENTLY = 0;
    /**
     * The authentication order choices are 0 to 2, which overlaps numerically with the safe class
     * values, so the two kinds must not share a variable.
     */
    public static final int GF_AUTHENTICATE_BY_ENROLL_ORDER = 1;
    public static final int GF_AUTHENTICATE_BY_REVERSE_ENROLL_ORDER = 2;

    /**
     * This id is a constant of this class and also the first entry of the name table below, so the
     * table can resolve it to its name.
     */
    public static final int CMD_TEST_GET_CONFIG = 5;
    //=================shared prefrences parameter begin===================

    //===============shared preference  key parameter==========
    public static final String PREFERENCE_NAME = "settings";
    public static final String PREFERENCE_KEY_SENSOR_WIDTH = "sensor_width";
    public static final String PREFERENCE_KEY_SENSOR_HEIGHT = "sensor_height";
    public static final String PREFERENCE_KEY_SENSOR_PREVIEW_SCALE_RATIO = "preview_scale_ratio";
    public static final String PREFERENCE_KEY_SENSOR_CENTER_X = "sensor_center_x";
    public static final String PREFERENCE_KEY_SENSOR_CENTER_Y = "sensor_center_y";
    public static final String PREFERENCE_KEY_SENSOR_CENTER_SUB_X = "sensor_center_sub_x";
    public static final String PREFERENCE_KEY_SENSOR_CENTER_SUB_Y = "sensor_center_sub_y";
    public static final String PREFERENCE_KEY_SENSOR_X = "sensor_x";
    public static final String PREFERENCE_KEY_SENSOR_Y = "sensor_y";

    public static final String PREFERENCE_KEY_SENSOR_AUTH_INDICATOR_WIDTH = "sensor_auth_indicator_width";
    public static final String PREFERENCE_KEY_SENSOR_AUTH_INDICATOR_HEIGHT = "sensor_auth_indicator_height";
    public static final String PREFERENCE_KEY_SENSOR_ENROLL_INDICATOR_WIDTH = "sensor_enroll_indicator_width";
    public static final String PREFERENCE_KEY_SENSOR_ENROLL_INDICATOR_HEIGHT = "sensor_enroll_indicator_height";
    public static final String PREFERENCE_KEY_CF_MASK_TYPE = "cf_mask_type";
    public static final String PREFERENCE_KEY_CF_MARK = "cf_mark";
    public static final String PREFERENCE_KEY_BINDING_SENSOR_WIDTH = "binding_sensor_width";
    public static final String PREFERENCE_KEY_BINDING_SENSOR_HEIGHT = "binding_sensor_height";
    public static final String PREFERENCE_KEY_RATIO_IMAGE = "ratio_image";
    public static final String PREFERENCE_KEY_RATIO_BASE = "ratio_base";
    public static final String PREFERENCE_KEY_FAKE_FLAG = "fake_flag";
    public static final String PREFERENCE_KEY_HBM_FLAG = "hbm_flag";
    public static final String PREFERENCE_KEY_SENSOR_ROTATE_ANGLE = "sensor_rotate_angle";
    /**
     * The stored key is the literal stablesss and must stay exactly that for saved values to be
     * found.
     */
    public static final String PREFERENCE_KEY_STABLE = "stablesss";

    //===============shared prefrence default parameter=========
    public static final int DEFAULT_SENSOR_X = 311;
    public static final int DEFAULT_SENSOR_Y = 934;
    public static final int DEFAULT_RATIO_IMAGE = 10;
    public static final int DEFAULT_RATIO_BASE = 10;
    public static final int DEFAULT_CF_MASK_TYPE = 0;
    public static final int DEFAULT_CF_MARK = 0;
    public static final int DEFAULT_BINDING_SENSOR_WIDTH = 40;
    public static final int DEFAULT_BINDING_SENSOR_HEIGHT = 20;
    public static final int DEFAULT_FAKE_FLAG = 0;
    public static final int DEFAULT_HBM_FLAG = 1;
    /**
     * As an Android ARGB color int, 0xFF000000 is opaque black, the same value as
     * DEFAULT_MAIN_BACKGROUND_COLOR and DEFAULT_SENSOR_AREA_BLACK_COLOR below. The hex literal
     * sets the sign bit, so as an int it is -16777216, and comparisons must use the whole int.
     */
    public static final int DEFAULT_AUTH_MAIN_BACKGROUND_COLOR = 0xFF000000;

    //===============sensor parameters default value==============
    public static final int DEFAULT_SENSOR_CENTER_X = 311;
    public static final int DEFAULT_SENSOR_CENTER_Y = 934;
    public static final int DEFAULT_SENSOR_WIDTH = 170;
    public static final int DEFAULT_SENSOR_HEIGHT = 170;
    /**
     * These two defaults are floats, 40 and 15, unlike the int sensor sizes above. A setting has
     * to be written and read back with the same type as its default.
     */
    public static final float DEFAULT_SENSOR_INDICATOR_WIDTH = 40f;
    public static final float DEFAULT_SENSOR_INDICATOR_HEIGHT = 15f;

    public static final String PREFERENCE_KEY_PRESSURE_ENABLED = "pressure_enabled";
    public static final boolean DEFAULT_PRESSURE_ENABLED = true;
    public static final boolean DEFAULT_DEBUG_MODE = true;
    public static final String PREFERENCE_KEY_DEBUG_MODE = "debug_mode";
    public static final String PREFERENCE_KEY_CALIBRATE_DELAY_TIME = "calibrate_delay_time";
    public static final int DEFAULT_CALIBRATE_DELAY_TIME = 10;
    public static final String PREFERENCE_KEY_CALIBRATE_BRIGHTNESS_LEVELS = "calibrate_brightness_levels";
    public static final int DEFAULT_CALIBRATE_BRIGHTNESS_LEVELS = 3;
    public static final String PREFERENCE_KEY_CALIBRATE_SAMPLE_NUM_PER_LEVEL = "calibrate_sample_num_per_level";
    public static final int DEFAULT_CALIBRATE_SAMPLE_NUM_PER_LEVEL = 10;
    public static final String PREFERENCE_KEY_CALIBRATE_AUTO_CALIBRATE = "calibrate_auto_calibrate";
    public static final boolean DEFAULT_CALIBRATE_AUTO_CALIBRATE = true;
    public static final String PERFERENCE_KEY_CUSTOM_BRIGHTNESS = "custom_brightness";
    public static final boolean DEFAULT_CUSTOM_BRIGHTNESS_LEVEL = true;
    public static final int DEFAULT_SCREEN_BRIGHTNESS = 1000;
    public static final String PREFERENCE_CALIBRATE = "calibrate";
    public static final String PREFERENCE_KEY_BRIGHTNESS_LEVEL = "brightness_level";
    public static final int DEFAULT_BRIGHTNESS_VALUE = 255;
    public static final String PREFERENCE_KEY_SCREEN_BRIGHTNESS_VALUE = "brightness_value";
    public static final String PREFERENCE_SENSOR_INFO = "sensor_info";
    public static final int DEFAULT_PREVIEW_SCALE_RATIO = 150;
    public static final String PREFERENCE_KEY_DUMP_DATA = "dump_data";

    public static final boolean DEFAULT_DUMP_DATA = false;
    public static final String PREFERENCE_KEY_IMAGE_FRAME_NUM = "image_frame_num";
    public static final int DEFAULT_IMAGE_FRAME_NUM = 1;
    public static final String PREFERENCE_KEY_SAMPLE_NUM = "sample_num";
    public static final int DEFAULT_SAMPLE_NUM = 100;
    public static final String PREFERENCE_KEY_BASE_FRAME_NUM = "base_frame_num";

    public static final int DEFAULT_BASE_FRAME_NUM = 10;
    public static final String PREFERENCE_KEY_SKIP_FRAME_NUM = "skip_frame_num";

    public static final int DEFAULT_SKIP_FRAME_NUM = 2;
    public static final String PREFERENCE_KEY_LB_MODE = "lb_mode";

    public static final String PREFERENCE_KEY_SENSOR_NUM = "sensor_num";
    public static final String PREFERENCE_KEY_SENSOR_LIGHT_COLOR = "sensor_light_color";
    public static final String PREFERENCE_KEY_IMAGE_QUALITY = "image_quality";
    public static final boolean DEFAULT_IMAGE_QUALITY = false;
    public static final String PREFERENCE_KEY_FINGER_DOWN_THRESHOLD = "finger_down_threshold";
    /**
     * 0.05f needs the f suffix: a bare decimal is a double and cannot be assigned to a float field
     * without a cast.
     */
    public static final float DEFAULT_FINGER_DOWN_THRESHOLD = 0.05f;
    public static final String PREFERENCE_KEY_NORMAL_EXPO_TIME = "normal_expo_time";
    /**
     * The exposure and margin defaults here and below are written as the int literal 0, which Java
     * widens to 0.0f for these float fields.
     */
    public static final float DEFAULT_NORMAL_EXPO_TIME = 0;
    public static final String PREFERENCE_KEY_LONG_EXPO_TIME = "long_expo_time";
    public static final float DEFAULT_LONG_EXPO_TIME = 0;
    public static final String PREFERENCE_KEY_VALID_PRESS_MARGIN = "valid_press_margin";
    public static final float DEFAULT_VALID_PRESS_MARGIN = 0;
    public static final String PREFERENCE_KEY_MORPHOTYPE = "morphotype";
    public static final int DEFAULT_MORPHOTYPE = 0;

    public static final String PREFERENCE_KEY_SHIFT_ENROLL_X = "shift_enroll_x";
    public static final float DEFAULT_SHIFT_ENROLL_X = 2.0f;

    public static final String PREFERENCE_KEY_SHIFT_ENROLL_Y = "shift_enroll_y";
    public static final float DEFAULT_SHIFT_ENROLL_Y = 3.0f;

    public static final String PREFERENCE_KEY_SENSOR_LOCK_ASPECT_RATIO = "lock_aspect_ratio";
    public static final boolean DEFAULT_LOCK_ASPECT_RATIO = false;

    public static final String PREFERENCE_KEY_SENSOR_ASPECT_RATIO_WIDTH = "aspect_ratio_width";
    public static final String PREFERENCE_KEY_SENSOR_ASPECT_RATIO_HEIGHT = "aspect_ratio_height";
    public static final int DEFAULT_ASPECT_RATIO_WIDTH = 10;
    public static final int DEFAULT_ASPECT_RATIO_HEIGHT = 10;
    public static final String PREFERENCE_KEY_COUNT_DIRTY_PARTIAL = "stat_dirty_partial";
    public static final boolean DEFAULT_COUNT_DIRTY_PARTIAL = false;

    public static final String PREFERENCE_KEY_LIGHT_STABLE_DELAY = "light_stable_delay";
    public static final int DEFAULT_LIGHT_STABLE_DELAY = 250;

    public static final String PREFERENCE_KEY_LIGHT_AREA_RADIUS = "light_area_radius";

    public static final float DEFAULT_LIGHT_AREA_RADIUS = 7.5f;

    public static final String PREFERENCE_KEY_NORMAL_GAIN = "normal_gain";
    public static final String PREFERENCE_KEY_LONG_GAIN = "long_gain";

    public static final String PREFERENCE_KEY_SAMP_MODE = "samp_mode";
    public static final String PREFERENCE_KEY_SAMP_PURPOSE = "samp_purpose";
    public static final String PREFERENCE_KEY_SAMP_SWITCH_MODE = "samp_switch_mode";
    public static final String PREFERENCE_KEY_SAMP_ENV = "samp_env";
    public static final String PREFERENCE_KEY_SAMP_FINGER_ID = "samp_finger_id";
    public static final String PREFERENCE_KEY_SAMP_CONT_NUM = "samp_continuous_num";
    /**
     * This string is a prefix, not a whole key: it ends in an underscore and does not name a
     * single setting by itself.
     */
    public static final String PREFERENCE_KEY_SAMP_CONFIG_PREFIX = "samp_config_";

    public static final String PREFERENCE_KEY_MAIN_BACKGROUND_COLOR = "main_background_color";

    public static final String PREFERENCE_KEY_AUTH_BACKGROUND_COLOR = "auth_main_background_color";

    public static final String PREFERENCE_KEY_SENSOR_AREA_BACKGROUND_COLOR = "_sensor_area_background_color";

    public static final int DEFAULT_MAIN_BACKGROUND_COLOR = 0xFF000000;
    /**
     * Color.TRANSPARENT is itself a constant int, so this default is still a compile-time
     * constant, unlike SENSOR_AREA_IMAGE_PATH.
     */
    public static final int DEFAULT_SENSOR_AREA_BACKGROUND_COLOR = Color.TRANSPARENT;
    public static final int DEFAULT_SPOT_OFFSET_X = 0;

    public static final String PREFERENCE_KEY_SPOT_OFFSET_X= "spot_offset_x";
    public static final String PREFERENCE_KEY_TOUCHED_BASE= "touched_base";
    public static final boolean DEFAULT_TOUCHED_BASE = false;

    public static final String PREFERENCE_KEY_OSC_VALUE = "osc_value";
    public static final int DEFAULT_OSC_VALUE = 0;
    public static final String PREFERENCE_KEY_ADJUST_SCREEN_BRIGHTNESS= "adjust_screen_brightness";
    public static final boolean DEFAULT_ADJUST_SCREEN_BRIGHTNESS = true;
    public static final int DEFAULT_SENSOR_AREA_BLACK_COLOR = 0xFF000000;
    public static final int DEFAULT_SENSOR_AREA_CYAN_COLOR = 0xFFFFFFE6;


    public static final String PREFERENCE_KEY_MULTI_FINGER_AUTH= "multi_finger_auth";
    public static final boolean DEFAULT_MULTI_FINGER_AUTH = false;


    public static final String PREFERENCE_KEY_HBM_MODE= "hbm_mode";
    public static final boolean DEFAULT_HBM_MODE = true;

    public static final String PREFERENCE_KEY_HBM_ALWAYS_OPEN= "hbm_always_open";
    public static final boolean DEFAULT_HBM_ALWAYS_OPEN= false;

    /**
     * Calibration states 0 to 2 and calibration types 0 to 5 overlap in value, so whether a number
     * is a state or a type depends only on which variable holds it.
     */
    public static final int CALIBRATION_IDLE = 0x00;
    public static final int CALIBRATION_WHITE_BASE = 0x01;
    public static final int CALIBRATION_BLACK_BASE = 0x02;

    /**
     * Types are numbered 0 through 5 with no gaps, so a valid type lies in the range 0 to 5.
     */
    public static final int CALIBRATE_TYPE_MANUAL = 0x00;
    public static final int CALIBRATE_TYPE_AUTO = 0x01;
    public static final int CALIBRATE_TYPE_KB_CALIBRATE = 0x02;
    public static final int CALIBRATE_TYPE_PREPROCESS_CHART = 0x03;
    public static final int CALIBRATE_TYPE_POSITION_CALIBRATE = 0x04;
    public static final int CALIBRATE_TYPE_CAPTURE_FINGER = 0x05;

    /**
     * Filled only in the static block below during class initialization, and only read afterwards
     * by delmarTestCmdIdToString. The JVM finishes class initialization before other threads can
     * use the class, so later reads see every entry. Int ids are boxed to Integer keys on both put
     * and get.
     */
    private static HashMap<Integer, String> mDelmarHashMap;

    static {
        // Keys are command ids and values their names for logging. The groups must not share an
        // id: a second put with the same key replaces the first name.
        mDelmarHashMap = new HashMap<Integer, String>();

        // The first key is this class's own CMD_TEST_GET_CONFIG, 5; every other key comes from
        // DelmarConstants.
        mDelmarHashMap.put(CMD_TEST_GET_CONFIG, "CMD_TEST_GET_CONFIG");
        mDelmarHashMap.put(DelmarConstants.DEBUG_TOOLS_CMD_FINGER_DOWN, "DEBUG_TOOLS_CMD_FINGER_DOWN");
        mDelmarHashMap.put(DelmarConstants.DEBUG_TOOLS_CMD_LIGHT_AREA_STABLE, "DEBUG_TOOLS_CMD_LIGHT_AREA_STABLE");
        mDelmarHashMap.put(DelmarConstants.DEBUG_TOOLS_CMD_FINGER_UP, "DEBUG_TOOLS_CMD_FINGER_UP");
        mDelmarHashMap.put(DelmarConstants.DEBUG_TOOLS_CMD_UNTRUSTED_ENROLL, "DEBUG_TOOLS_CMD_UNTRUSTED_ENROLL");
        mDelmarHashMap.put(DelmarConstants.DEBUG_TOOLS_CMD_UNTRUSTED_AUTHENTICATE, "DEBUG_TOOLS_CMD_UNTRUSTED_AUTHENTICATE");
        mDelmarHashMap.put(DelmarConstants.DEBUG_TOOLS_CMD_DELETE_UNTRUSTED_ENROLLED_FINGER, "DEBUG_TOOLS_CMD_DELETE_UNTRUSTED_ENROLLED_FINGER");
        mDelmarHashMap.put(DelmarConstants.DEBUG_TOOLS_CMD_ENUMERATE, "DEBUG_TOOLS_CMD_ENUMERATE");
        mDelmarHashMap.put(DelmarConstants.DEBUG_TOOLS_CMD_CANCEL, "DEBUG_TOOLS_CMD_CANCEL");
        mDelmarHashMap.put(DelmarConstants.DEBUG_TOOLS_CMD_GET_VERSION, "DEBUG_TOOLS_CMD_GET_VERSION");
        mDelmarHashMap.put(DelmarConstants.DEBUG_TOOLS_CMD_FIND_SENSOR, "DEBUG_TOOLS_CMD_FIND_SENSOR");
        mDelmarHashMap.put(DelmarConstants.DEBUG_TOOLS_CMD_SAMPLE, "DEBUG_TOOLS_CMD_SAMPLE");

        mDelmarHashMap.put(DelmarConstants.DEBUG_TOOLS_CMD_COLLECT_RGB_DATA, "PRODUCT_TEST_CMD_COLLECT_RGB_DATA");
        mDelmarHashMap.put(DelmarConstants.DEBUG_TOOLS_CMD_READ_FLASH, "DEBUG_TOOLS_CMD_READ_FLASH");
        mDelmarHashMap.put(DelmarConstants.DEBUG_TOOLS_CMD_WRITE_FLASH, "DEBUG_TOOLS_CMD_WRITE_FLASH");
        mDelmarHashMap.put(DelmarConstants.DEBUG_TOOLS_CMD_SET_FAKE_CFG, "DEBUG_TOOLS_CMD_SET_FAKE_CFG");
        mDelmarHashMap.put(DelmarConstants.DEBUG_TOOLS_CMD_GET_FAKE_CFG, "DEBUG_TOOLS_CMD_GET_FAKE_CFG");
        //add for frr and far cmd
        mDelmarHashMap.put(DelmarConstants.FRRFAR_TOOLS_CMD_FINGER_DOWN, "FRRFAR_TOOLS_CMD_FINGER_DOWN");
        mDelmarHashMap.put(DelmarConstants.FRRFAR_TOOLS_CMD_LIGHT_AREA_STABLE, "FRRFAR_TOOLS_CMD_LIGHT_AREA_STABLE");
        mDelmarHashMap.put(DelmarConstants.FRRFAR_TOOLS_CMD_FINGER_UP, "FRRFAR_TOOLS_CMD_FINGER_UP");
        mDelmarHashMap.put(DelmarConstants.FRRFAR_TOOLS_CMD_CANCEL, "FRRFAR_TOOLS_CMD_CANCEL");
        mDelmarHashMap.put(DelmarConstants.FRRFAR_TOOLS_CMD_SAMPLE, "FRRFAR_TOOLS_CMD_SAMPLE");
        mDelmarHashMap.put(DelmarConstants.FRRFAR_TOOLS_CMD_PRE_PREPROCESS, "FRRFAR_TOOLS_CMD_PRE_PREPROCESS");
        mDelmarHashMap.put(DelmarConstants.FRRFAR_TOOLS_CMD_PREPROCESS, "FRRFAR_TOOLS_CMD_PREPROCESS");
        mDelmarHashMap.put(DelmarConstants.FRRFAR_TOOLS_CMD_POST_PREPROCESS, "FRRFAR_TOOLS_CMD_POST_PREPROCESS");
        mDelmarHashMap.put(DelmarConstants.FRRFAR_TOOLS_CMD_PRE_FRRFAR, "FRRFAR_TOOLS_CMD_PRE_FRRFAR");
        mDelmarHashMap.put(DelmarConstants.FRRFAR_TOOLS_CMD_FRRFAR, "FRRFAR_TOOLS_CMD_FRRFAR");
        mDelmarHashMap.put(DelmarConstants.FRRFAR_TOOLS_CMD_GET_PROGRESS, "FRRFAR_TOOLS_CMD_GET_PROGRESS");
        mDelmarHashMap.put(DelmarConstants.FRRFAR_TOOLS_CMD_GET_RESULT, "FRRFAR_TOOLS_CMD_GET_RESULT");
        mDelmarHashMap.put(DelmarConstants.FRRFAR_TOOLS_CMD_POST_FRRFAR, "FRRFAR_TOOLS_CMD_POST_FRRFAR");
        mDelmarHashMap.put(DelmarConstants.FRRFAR_TOOLS_CMD_CANCEL_FRRFAR, "FRRFAR_TOOLS_CMD_CANCEL_FRRFAR");
        mDelmarHashMap.put(DelmarConstants.FRRFAR_TOOLS_CMD_NOTIFY_HW_UNAVAILABLE, "FRRFAR_TOOLS_CMD_NOTIFY_HW_UNAVAILABLE");

        //add for heartbeat rate cmd
        mDelmarHashMap.put(DelmarConstants.HEARTBEAT_RATE_CMD_PRE_HEART_RATE_DETECT, "HEARTBEAT_RATE_CMD_PRE_HEART_RATE_DETECT");
        mDelmarHashMap.put(DelmarConstants.HEARTBEAT_RATE_CMD_HEART_RATE_FINGER_DOWN, "HEARTBEAT_RATE_CMD_HEART_RATE_FINGER_DOWN");
        mDelmarHashMap.put(DelmarConstants.HEARTBEAT_RATE_CMD_HEART_RATE_FINGER_UP, "HEARTBEAT_RATE_CMD_HEART_RATE_FINGER_UP");
        mDelmarHashMap.put(DelmarConstants.HEARTBEAT_RATE_CMD_POST_HEART_RATE_DETECT, "HEARTBEAT_RATE_CMD_POST_HEART_RATE_DETECT");


        //product cmd

        mDelmarHashMap.put(DelmarConstants.PRODUCT_TEST_CMD_SPI, "PRODUCT_TEST_CMD_SPI");
        mDelmarHashMap.put(DelmarConstants.PRODUCT_TEST_CMD_RESET_INTERRUPT_PIN, "PRODUCT_TEST_CMD_RESET_INTERRUPT_PIN");
        mDelmarHashMap.put(DelmarConstants.PRODUCT_TEST_CMD_OTP_FLASH, "PRODUCT_TEST_CMD_OTP_FLASH");
        mDelmarHashMap.put(DelmarConstants.PRODUCT_TEST_CMD_PERFORMANCE_TESTING, "PRODUCT_TEST_CMD_PERFORMANCE_TESTING");
        mDelmarHashMap.put(DelmarConstants.PRODUCT_TEST_CMD_PERFORMANCE_TESTING_RESULT, "PRODUCT_TEST_CMD_PERFORMANCE_TESTING_RESULT");

        mDelmarHashMap.put(DelmarConstants.PRODUCT_TEST_CMD_CANCEL, "PRODUCT_TEST_CMD_CANCEL");
        mDelmarHashMap.put(DelmarConstants.PRODUCT_TEST_CMD_GET_GAIN_TARGET, "PRODUCT_TEST_CMD_GET_GAIN_TARGET");
        mDelmarHashMap.put(DelmarConstants.PRODUCT_TEST_CMD_GET_VERSION, "PRODUCT_TEST_CMD_GET_VERSION");
        mDelmarHashMap.put(DelmarConstants.PRODUCT_TEST_CMD_MORPHOTYPE, "PRODUCT_TEST_CMD_MORPHOTYPE");
        mDelmarHashMap.put(DelmarConstants.PRODUCT_TEST_CMD_SET_SAMPLING_CFG, "PRODUCT_TEST_CMD_SET_SAMPLING_CFG");
        mDelmarHashMap.put(DelmarConstants.PRODUCT_TEST_CMD_GET_SAMPLING_CFG, "PRODUCT_TEST_CMD_GET_SAMPLING_CFG");
        mDelmarHashMap.put(DelmarConstants.PRODUCT_TEST_CMD_GET_CALI_STATE, "PRODUCT_TEST_CMD_GET_CALI_STATE");
        mDelmarHashMap.put(DelmarConstants.PRODUCT_TEST_CMD_GET_OTP_QRCODE, "PRODUCT_TEST_CMD_GET_OTP_QRCODE");

        mDelmarHashMap.put(DelmarConstants.PRODUCT_TEST_CMD_OPEM_HBM_MODE, "PRODUCT_TEST_CMD_OPEM_HBM_MODE");
        mDelmarHashMap.put(DelmarConstants.PRODUCT_TEST_CMD_CLOSE_HBM_MODE, "PRODUCT_TEST_CMD_CLOSE_HBM_MODE");
        mDelmarHashMap.put(DelmarConstants.PRODUCT_TEST_CMD_SET_BRIGHTNESS_LEVEL, "PRODUCT_TEST_CMD_SET_BRIGHTNESS_LEVEL");

        mDelmarHashMap.put(DelmarConstants.PRODUCT_TEST_CMD_SET_SENSOR_CONFIG, "PRODUCT_TEST_CMD_SET_SENSOR_CONFIG");
        mDelmarHashMap.put(DelmarConstants.PRODUCT_TEST_CMD_GET_SENSOR_CONFIG, "PRODUCT_TEST_CMD_GET_SENSOR_CONFIG");

        mDelmarHashMap.put(DelmarConstants.PRODUCT_TEST_CMD_CAPTURE_IMAGE, "PRODUCT_TEST_CMD_CAPTURE_IMAGE");

    }

    /**
     * Only a chipSeries of GF_DELMAR, 3, reaches the table. Any other value, GF_UNKNOWN_SERIES
     * included, gets the fixed text without looking at cmdId. For example, testCmdIdToString(3, 5)
     * returns "strCmdId = CMD_TEST_GET_CONFIG cmdId = 5" as long as no DelmarConstants id is also
     * 5, while testCmdIdToString(4, 5) returns "chipSeries is unknown". The return type is
     * CharSequence, but every value it returns is a String.
     */
    public static CharSequence testCmdIdToString(int chipSeries, int cmdId) {
        if (chipSeries == GF_DELMAR) {
            return delmarTestCmdIdToString(cmdId);
        } else {
            return "chipSeries is unknown";
        }
    }

    /**
     * Never returns null: a missing table, an unknown id and a known id each give a String. Every
     * value put into the table is a non-null literal, so a null from get means the id has no
     * entry. The name is looked up twice, once to test it and once to format it.
     */
    public static CharSequence delmarTestCmdIdToString(int cmdId) {

        // Checked first so the lookups below never dereference a null table; the caller gets a
        // message instead of an exception.
        if (mDelmarHashMap == null) {
            return "mDelmarHashMap is null";
        }
        if (mDelmarHashMap.get(cmdId) == null) {
            return "cmdId is unknown";
        }
        // Concatenation prints cmdId in decimal, so an id written in hex in its constant appears
        // in decimal here; for example, an id of 0x101 would print as cmdId = 257.
        return "strCmdId = " + mDelmarHashMap.get(cmdId) + " cmdId = " + cmdId;
    }

}
