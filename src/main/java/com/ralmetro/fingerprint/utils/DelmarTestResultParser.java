package com.ralmetro.fingerprint.utils;

import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;

// DEBUG TOOLS TOKEN
//==============================================================================
// 1. Common cmd
//==============================================================================
// Tokens' range: 200000 ~ 200999

public class DelmarTestResultParser extends TestResultParser {
    /**
     * These numbers are compared directly with token values read from the stream, so changing one
     * changes which incoming token it matches. 200001 has no constant here.
     */
    public static final int DEBUG_TOOLS_TOKEN_ERROR_CODE = 200000;

    // When Test user show the fingerprint success till now, testuser receive this event
    public static final int
            DEBUG_TOOLS_TOKEN_FINGERPRINT_MESSAGE_TYPE = 200002;
    // When Test user acquired the fingerprint info, testuser receive this event
    public static final int DEBUG_TOOLS_TOKEN_FINGERPRINT_ACQUIRED_INFO =
            200003;
    // When Test user enrolls or matchs the fingerprint
    public static final int DEBUG_TOOLS_TOKEN_FINGERPRINT_FID = 200004;
    // When Test user enrolls or matchs the fingerprint
    public static final int DEBUG_TOOLS_TOKEN_FINGERPRINT_GID = 200005;
    // When Test user enrolls fingerprint, testuser receive this event
    public static final int DEBUG_TOOLS_TOKEN_FINGERPRINT_PROGRESS = 200006;
    // This is the flag of testing sensor num cmd
    public static final int DEBUG_TOOLS_TOKEN_SENSOR_NUM = 200007;
    // This is the flag of testing sensor index cmd
    public static final int DEBUG_TOOLS_TOKEN_SENSOR_INDEX = 200008;
    //==============================================================================
    // 2. Production cmd
    //==============================================================================
    // Tokens' range: 200000 ~ 200999
    // This is the flag of testing chip type cmd
    public static final int DEBUG_TOOLS_TOKEN_CHIP_TYPE = 200009;
    // This is the flag of testing chip series cmd
    public static final int DEBUG_TOOLS_TOKEN_CHIP_SERIES = 200010;
    // This is the flag of testing production algo version cmd
    public static final int DEBUG_TOOLS_TOKEN_ALGO_VERSION = 200011;
    // This is the flag of testing production preprocess version cmd
    public static final int DEBUG_TOOLS_TOKEN_PREPROCESS_VERSION = 200012;
    // This is the flag of testing production judge version cmd
    public static final int DEBUG_TOOLS_TOKEN_PRODUCTION_ALGO_VERSION = 200013;
    // This is the flag of testing fake version cmd
    public static final int DEBUG_TOOLS_TOKEN_FAKE_VERSION = 200014;
    // This is the flag of testing FW version cmd
    public static final int DEBUG_TOOLS_TOKEN_FW_VERSION = 200015;
    // This is the flag of testing tee version cmd
    public static final int DEBUG_TOOLS_TOKEN_TEE_VERSION = 200016;
    // This is the flag of testing ta version cmd
    public static final int DEBUG_TOOLS_TOKEN_TA_VERSION = 200017;
    // This is the flag of testing sensor chip id cmd
    public static final int DEBUG_TOOLS_TOKEN_CHIP_ID = 200018;
    // This is the flag of testing vendor id cmd
    public static final int DEBUG_TOOLS_TOKEN_VENDOR_ID = 200019;
    // This is the flag of testing senser id cmd
    public static final int DEBUG_TOOLS_TOKEN_SENSOR_ID = 200020;
    // This is the flag of testing production date cmd
    public static final int DEBUG_TOOLS_TOKEN_PRODUCTION_DATE = 200021;
    // This is the flag of testing PGA gain cmd
    public static final int DEBUG_TOOLS_TOKEN_PGA_GAIN = 200022;
    // This is the flag of testing eposure time cmd
    public static final int DEBUG_TOOLS_TOKEN_EXPOSURE_TIME = 200023;
    // This is the flag of testing sample frame num cmd
    public static final int DEBUG_TOOLS_TOKEN_SAMPLE_FRAME_NUM = 200024;
    // This is the flag of testing user finger name cmd
    public static final int DEBUG_TOOLS_TOKEN_USER_FINGER_NAME_CONTENT = 200025;
    // This is the flag of testing sample retry times cmd
    public static final int DEBUG_TOOLS_TOKEN_SAMPLE_RETRY_TIMES = 200026;
    // This is the flag of testing finger data category name cmd
    public static final int DEBUG_TOOLS_TOKEN_FINGER_DATA_CATEGORY_CONTENT =
            200027;
    // This is the flag of testing enroll auth dir name cmd
    public static final int DEBUG_TOOLS_TOKEN_ENROLL_AUTH_DIR_NAME = 200028;
    // This is the flag of testing collect rgb frames step cmd
    public static final int DEBUG_TOOLS_TOKEN_COLLECT_RGB_STEP = 200029;
    // This is the flag of testing rgb data frames cmd
    public static final int DEBUG_TOOLS_TOKEN_RGB_DATA_FRAMES = 200030;
    // This is the flag of testing save dir cmd
    public static final int DEBUG_TOOLS_TOKEN_SAVE_DIR = 200031;
    // This is the flag of testing cali bmp data cmd
    public static final int DEBUG_TOOLS_TOKEN_CALI_BMP_DATA = 200032;
    // This is the flag of testing morphotype cmd
    public static final int DEBUG_TOOLS_TOKEN_MORPHOTYPE = 200033;
    // This is the flag of testing ctf filter mark cmd
    public static final int DEBUG_TOOLS_TOKEN_CF_MARK = 200034;
    // This is the flag of testing ctf filter mask cmd
    public static final int DEBUG_TOOLS_TOKEN_CF_MASK_TYPE = 200035;
    // This is the flag of testing brightness level cmd
    public static final int DEBUG_TOOLS_TOKEN_BRIGHTNESS_LEVEL = 200036;
    // This is the flag of testing sampling object data cmd
    public static final int DEBUG_TOOLS_TOKEN_SAMPLING_OBJECT = 200037;
    // This is the flag of testing sampling step data cmd
    public static final int DEBUG_TOOLS_TOKEN_SAMPLING_STEP = 200038;
    // This is the flag of testing flash data addr cmd
    public static final int DEBUG_TOOLS_TOKEN_FLASH_ADDR = 200039;
    // This is the flag of testing flash data len cmd
    public static final int DEBUG_TOOLS_TOKEN_FLASH_LEN = 200040;
    // This is the flag of testing flash data cmd
    public static final int DEBUG_TOOLS_TOKEN_FLASH_DATA = 200041;
    // This is the flag of testing find index cmd
    public static final int DEBUG_TOOLS_TOKEN_FIND_INDEX = 200042;
    // This is the flag of testing fake cmd
    public static final int DEBUG_TOOLS_TOKEN_FAKE = 200043;
    // This is the flag of testing fake stripe spot cmd
    public static final int DEBUG_TOOLS_TOKEN_FAKE_STRIPE_SPOT = 200044;

    //==============================================================================
    // Product test cmd
    //==============================================================================
    public static final int PRODUCT_TEST_TOKEN_ERROR_CODE = 6000;
    /**
     * Product test tokens run from 6001 to 6125 and then from 6200 to 6216. The 6126 to 6199 gap
     * has no constants.
     */
    public static final int PRODUCT_TEST_TOKEN_CHIP_TYPE = 6001;
    public static final int PRODUCT_TEST_TOKEN_CHIP_SERIES = 6002;
    public static final int PRODUCT_TEST_TOKEN_MCU_CHIP_ID = 6003;
    public static final int PRODUCT_TEST_TOKEN_SENSOR_CHIP_ID = 6004;
    public static final int PRODUCT_TEST_TOKEN_FLASH_CHIP_ID = 6005;
    public static final int PRODUCT_TEST_TOKEN_RANDOM_NUM = 6006;
    public static final int PRODUCT_TEST_TOKEN_COLLECT_PHASE = 6007;
    public static final int PRODUCT_TEST_TOKEN_LOCATION_CIRCLE_IMAGE_SENSOR_X = 6008;
    public static final int PRODUCT_TEST_TOKEN_LOCATION_CIRCLE_IMAGE_SENSOR_Y = 6009;
    public static final int PRODUCT_TEST_TOKEN_LOCATION_CIRCLE_IMAGE_SENSOR_WIDTH = 6010;
    public static final int PRODUCT_TEST_TOKEN_LOCATION_CIRCLE_IMAGE_SENSOR_HEIGHT = 6011;
    public static final int PRODUCT_TEST_TOKEN_LOCATION_CIRCLE_IMAGE_SENSOR_OFFSET = 6012;
    public static final int PRODUCT_TEST_TOKEN_LOCATION_CIRCLE_SCREEN_WIDTH = 6013;
    public static final int PRODUCT_TEST_TOKEN_LOCATION_CIRCLE_SCREEN_HEIGHT = 6014;
    public static final int PRODUCT_TEST_TOKEN_PERFORMANCE_TEST_CMD_ID = 6015;
    public static final int PRODUCT_TEST_TOKEN_SENSOR_INDEX = 6016;
    public static final int PRODUCT_TEST_TOKEN_RESULT_PGA_GAIN = 6017;
    public static final int PRODUCT_TEST_TOKEN_RESULT_EXPOSURE_TIME = 6018;
    public static final int PRODUCT_TEST_TOKEN_RESULT_FRAME_NUMBER = 6019;
    public static final int PRODUCT_TEST_TOKEN_RESULT_ITO_PATTERN_CODE = 6020;
    public static final int PRODUCT_TEST_TOKEN_RESULT_RUBBER_NUM = 6021;
    public static final int PRODUCT_TEST_TOKEN_RESULT_HOT_PIXEL_NUM = 6022;
    public static final int PRODUCT_TEST_TOKEN_RESULT_VALID_AREA = 6023;
    public static final int PRODUCT_TEST_TOKEN_RESULT_LOW_CORR_PITCH_LPF = 6024;
    public static final int PRODUCT_TEST_TOKEN_RESULT_EDGE_PIXEL_LEVEL1 = 6025;
    public static final int PRODUCT_TEST_TOKEN_RESULT_EDGE_PIXEL_LEVEL2 = 6026;
    public static final int PRODUCT_TEST_TOKEN_RESULT_MAX_LOCAL_BAD_PIXEL = 6027;
    public static final int PRODUCT_TEST_TOKEN_RESULT_MAX_TOTAL_BAD_PIXEL = 6028;
    public static final int PRODUCT_TEST_TOKEN_RESULT_FLAT_SNOISE = 6029;
    public static final int PRODUCT_TEST_TOKEN_RESULT_FLAT_SNOISE_LPF = 6030;
    public static final int PRODUCT_TEST_TOKEN_RESULT_FLAT_SNOISE_LPF_MT = 6031;
    public static final int PRODUCT_TEST_TOKEN_RESULT_CHART_DIRECTION = 6032;
    public static final int PRODUCT_TEST_TOKEN_RESULT_SIGNAL = 6033;
    public static final int PRODUCT_TEST_TOKEN_RESULT_SSNR = 6034;
    public static final int PRODUCT_TEST_TOKEN_RESULT_NOISE = 6035;
    public static final int PRODUCT_TEST_TOKEN_RESULT_SHAPENESS = 6036;
    public static final int PRODUCT_TEST_TOKEN_RESULT_SIGNAL_LPF = 6037;
    public static final int PRODUCT_TEST_TOKEN_RESULT_SSNR_LPF = 6038;
    public static final int PRODUCT_TEST_TOKEN_RESULT_NOISE_LPF = 6039;
    public static final int PRODUCT_TEST_TOKEN_RESULT_SHAPENESS_LPF = 6040;
    public static final int PRODUCT_TEST_TOKEN_RESULT_DARK_TNOISE = 6041;
    public static final int PRODUCT_TEST_TOKEN_RESULT_DARK_SNOISE = 6042;
    public static final int PRODUCT_TEST_TOKEN_RESULT_LIGHT_TNOISE = 6043;
    public static final int PRODUCT_TEST_TOKEN_RESULT_LIGHT_SNOISE = 6044;
    public static final int PRODUCT_TEST_TOKEN_RESULT_LIGHT_HIGH_MEAN = 6045;
    public static final int PRODUCT_TEST_TOKEN_CENTER_X_TO_CHIP = 6046;
    public static final int PRODUCT_TEST_TOKEN_CENTER_Y_TO_CHIP = 6047;
    public static final int PRODUCT_TEST_TOKEN_ANGLE_TO_CHIP = 6048;
    public static final int PRODUCT_TEST_TOKEN_CENTER_X_TO_SCREEN = 6049;
    public static final int PRODUCT_TEST_TOKEN_CENTER_Y_TO_SCREEN = 6050;
    public static final int PRODUCT_TEST_TOKEN_ANGLE_TO_SCREEN = 6051;
    public static final int PRODUCT_TEST_TOKEN_STATUS_BAR_HEIGHT = 6052;
    public static final int PRODUCT_TEST_TOKEN_IS_FULL_SCREEN = 6053;
    public static final int PRODUCT_TEST_TOKEN_IS_WHOLE_CIRCLE_PIC = 6054;
    public static final int PRODUCT_TEST_TOKEN_FEATURE_TYPE = 6055;
    public static final int PRODUCT_TEST_TOKEN_GAIN_TARGET = 6056;
    public static final int PRODUCT_TEST_TOKEN_BRIGHTNESS_LEVEL = 6057;
    public static final int PRODUCT_TEST_TOKEN_DISABLE_SAVE_FLAG = 6058;
    public static final int PRODUCT_TEST_TOKEN_PERFORMNCE_TEST_RESULT = 6059;
    public static final int PRODUCT_TEST_TOKEN_AGING_TEST_INTERVAL = 6060;
    public static final int PRODUCT_TEST_TOKEN_AGING_TEST_COUNT = 6061;
    public static final int PRODUCT_TEST_TOKEN_RESULT_BAD_POINT_NUM = 6062;
    public static final int PRODUCT_TEST_TOKEN_RESULT_CLUSTER_NUM = 6063;
    public static final int PRODUCT_TEST_TOKEN_RESULT_LARGEST_BAD_CLUSTER = 6064;
    public static final int PRODUCT_TEST_TOKEN_RESULT_BPN_IN_CLUSTER = 6065;
    public static final int PRODUCT_TEST_TOKEN_RESULT_LIGHT_HBAD_LINE_NUM = 6066;
    public static final int PRODUCT_TEST_TOKEN_RESULT_LIGHT_VBAD_LINE_NUM = 6067;
    public static final int PRODUCT_TEST_TOKEN_RESULT_AA_DARK_DIFF = 6068;
    public static final int PRODUCT_TEST_TOKEN_RESULT_UNOR_SIGNAL_LPF = 6069;
    public static final int PRODUCT_TEST_TOKEN_RESULT_SHARPNESS_LPF = 6070;
    public static final int PRODUCT_TEST_TOKEN_RESULT_TSNR = 6071;
    public static final int PRODUCT_TEST_TOKEN_RESULT_MAX_T_NOISE = 6072;
    public static final int PRODUCT_TEST_TOKEN_RESULT_HAF_BAD_POINT_NUM = 6073;
    public static final int PRODUCT_TEST_TOKEN_RESULT_HAF_BAD_BLOCK_NUM = 6074;
    public static final int PRODUCT_TEST_TOKEN_RESULT_BWHITE_PIXEL_NUM = 6075;
    public static final int PRODUCT_TEST_TOKEN_RESULT_BBLACK_PIXEL_NUM = 6076;
    public static final int PRODUCT_TEST_TOKEN_RESULT_LIGHT_LEAK_RATIO = 6077;
    public static final int PRODUCT_TEST_TOKEN_RESULT_DP_BAD_POINT_NUM = 6078;
    public static final int PRODUCT_TEST_TOKEN_RESULT_DP_MAX_BPN_IN_ROW = 6079;
    public static final int PRODUCT_TEST_TOKEN_RESULT_DP_MEAN_DIFF = 6080;
    public static final int PRODUCT_TEST_TOKEN_RESULT_DP_SNOISE_DARK = 6081;
    public static final int PRODUCT_TEST_TOKEN_RESULT_DP_SNOISE_LIGHT = 6082;
    public static final int PRODUCT_TEST_TOKEN_RESULT_MIN_DIFF_FLESH_HM = 6083;
    public static final int PRODUCT_TEST_TOKEN_RESULT_MIN_DIFF_FLESH_ML = 6084;
    public static final int PRODUCT_TEST_TOKEN_RESULT_MIN_DIFF_BLACK_HM = 6085;
    public static final int PRODUCT_TEST_TOKEN_RESULT_MIN_DIFF_BLACK_ML = 6086;
    public static final int PRODUCT_TEST_TOKEN_RESULT_MAX_DIFF_OFFSET = 6087;
    public static final int PRODUCT_TEST_TOKEN_RESULT_HOT_LINE_NUM = 6088;
    public static final int PRODUCT_TEST_TOKEN_RESULT_DARK_LIGHT_LEAK = 6089;
    public static final int PRODUCT_TEST_TOKEN_IMAGE_QUALITY = 6090;
    public static final int PRODUCT_TEST_TOKEN_OPTICAL_TYPE = 6091;
    public static final int PRODUCT_TEST_TOKEN_LOCATION_CIRCLE_CENTER_OFFSET = 6092;
    public static final int PRODUCT_TEST_TOKEN_ALGO_VERSION = 6093;
    public static final int PRODUCT_TEST_TOKEN_PREPROCESS_VERSION = 6094;
    public static final int PRODUCT_TEST_TOKEN_PRODUCTION_ALGO_VERSION = 6095;
    public static final int PRODUCT_TEST_TOKEN_FAKE_VERSION = 6096;
    public static final int PRODUCT_TEST_TOKEN_FW_VERSION = 6097;
    public static final int PRODUCT_TEST_TOKEN_TEE_VERSION = 6098;
    public static final int PRODUCT_TEST_TOKEN_TA_VERSION = 6099;
    public static final int PRODUCT_TEST_TOKEN_CHIP_ID = 6100;
    public static final int PRODUCT_TEST_TOKEN_VENDOR_ID = 6101;
    public static final int PRODUCT_TEST_TOKEN_SENSOR_ID = 6102;
    public static final int PRODUCT_TEST_TOKEN_PRODUCTION_DATE = 6103;
    public static final int PRODUCT_TEST_TOKEN_PGA_GAIN = 6104;
    public static final int PRODUCT_TEST_TOKEN_EXPOSURE_TIME = 6105;
    public static final int PRODUCT_TEST_TOKEN_SENSOR_NUM = 6106;
    public static final int PRODUCT_TEST_TOKEN_MORPHOTYPE = 6107;
    public static final int PRODUCT_TEST_TOKEN_CF_MARK = 6108;
    public static final int PRODUCT_TEST_TOKEN_CF_MASK_TYPE = 6109;
    public static final int PRODUCT_TEST_TOKEN_NORMAL_EXPO_TIME = 6110;
    public static final int PRODUCT_TEST_TOKEN_LONG_EXPO_TIME = 6111;
    public static final int PRODUCT_TEST_TOKEN_NORMAL_EXPO_GAIN = 6112;
    public static final int PRODUCT_TEST_TOKEN_LONG_EXPO_GAIN = 6113;
    public static final int PRODUCT_TEST_TOKEN_OSC_VALUE = 6114;
    public static final int PRODUCT_TEST_TOKEN_RESULT_SECOND_PGA_GAIN = 6115;
    public static final int PRODUCT_TEST_TOKEN_CALI_STATE = 6116;
    public static final int PRODUCT_TEST_TOKEN_PERFORMNCE_TEST_RESULT_DISPLAY = 6117;
    public static final int PRODUCT_TEST_TOKEN_TEMPER_ADC_BASE = 6118;
    public static final int PRODUCT_TEST_TOKEN_DIAMOND_K = 6119;
    public static final int PRODUCT_TEST_TOKEN_RESULT_UNOR_SIGNAL_LPFLOW = 6120;
    public static final int PRODUCT_TEST_TOKEN_RESULT_UNOR_SIGNAL_LPFHIGH = 6121;
    public static final int PRODUCT_TEST_TOKEN_RESULT_TSNRLOW = 6122;
    public static final int PRODUCT_TEST_TOKEN_RESULT_TSNRHIGH = 6123;
    public static final int PRODUCT_TEST_TOKEN_RESULT_POLAR_DEGREE = 6124;
    public static final int PRODUCT_TEST_TOKEN_CALI_MODE = 6125;
    public static final int PRODUCT_TEST_TOKEN_RESULT_CHART_GHOST_SHADOW = 6200;
    public static final int PRODUCT_TEST_TOKEN_RESULT_CHART_DIRTY = 6201;
    public static final int PRODUCT_TEST_TOKEN_RESULT_ANTIFAKE_DX = 6202;
    public static final int PRODUCT_TEST_TOKEN_RESULT_ANTIFAKE_DY = 6203;
    public static final int PRODUCT_TEST_TOKEN_RESULT_REDRATIO = 6204;
    public static final int PRODUCT_TEST_TOKEN_CHECK_BEFORE_KB = 6205;
    public static final int PRODUCT_TEST_TOKEN_RESULT_MIN_DIFF_BLACK_LD = 6206;
    public static final int PRODUCT_TEST_TOKEN_RESULT_HRD_NOISE = 6207;
    public static final int PRODUCT_TEST_TOKEN_IS_LB_MODE = 6208;
    public static final int PRODUCT_TEST_TOKEN_EXP_TIME_OF_CONFIG = 6209;
    public static final int PRODUCT_TEST_TOKEN_IS_LOCAL_HBM = 6210;
    public static final int PRODUCT_TEST_TOKEN_RESULT_OTP_QRCODE = 6211;
    public static final int PRODUCT_TEST_TOKEN_RESULT_FLESH_3D_FOOL = 6212;
    public static final int PRODUCT_TEST_TOKEN_SENSOR_ID_LEN = 6213;
    public static final int PRODUCT_TEST_TOKEN_SUPPORT_AUTO_EXPO = 6214;
    public static final int PRODUCT_TEST_TOKEN_SUPPORT_PWM_EXPO = 6215;
    public static final int PRODUCT_TEST_TOKEN_TEST_HEAD_DEPTH = 6216;
    /**
     * The HB tokens sit at 320000 and 320001, outside the 6000 block despite their prefix.
     * parseData has no case for them, so the base class decodes them.
     */
    public static final int PRODUCT_TEST_TOKEN_HB_ALGO_VERSION = 320000;
    public static final int PRODUCT_TEST_TOKEN_HB_VERSION = 320001;

    //==============================================================================
    // 7. FRRFAR cmd (GF39XX)
    //==============================================================================
    // This flag is used for analysis the error code
    public static final int FRRFAR_TOOLS_TOKEN_ERROR_CODE = 300000;
    // This flag is used for analysis the type of chip
    public static final int FRRFAR_TOOLS_TOKEN_CHIP_TYPE = 300002;
    // This flag is used for analysis the type of series
    public static final int FRRFAR_TOOLS_TOKEN_CHIP_SERIES = 300003;
    // This flag is used for analysis the addr of sampling frame num
    public static final int FRRFAR_TOOLS_TOKEN_SAMPLE_FRAME_NUM = 300004;
    // This flag is used for analysis the len of sample user dir name
    public static final int FRRFAR_TOOLS_TOKEN_SAMPLE_DIR_NAME_LENGTH = 300005;
    // This flag is used for analysis the data of sample user dir name
    public static final int FRRFAR_TOOLS_TOKEN_SAMPLE_DIR_NAME_CONTENT = 300006;
    // This flag is used for analysis the retry times when sampling fails
    public static final int FRRFAR_TOOLS_TOKEN_SAMPLE_RETRY_TIMES = 300007;
    // This flag is used for analysis the data type of sampling, such as RAW, NORM
    // and BMP
    public static final int FRRFAR_TOOLS_TOKEN_SAMPLE_DATA_TYPE = 300008;
    // This flag is used for analysis the len of preprocess option
    public static final int FRRFAR_TOOLS_TOKEN_PREPROCESS_OPTION_LEN = 300009;
    // This flag is used for analysis the content of preprocess option
    public static final int FRRFAR_TOOLS_TOKEN_PREPROCESS_OPTION = 300010;
    // This flag is used for analysis the len of preprocess raw data dir
    public static final int FRRFAR_TOOLS_TOKEN_PREPROCESS_RAW_DATA_DIR_LEN = 300011;
    // This flag is used for analysis the content of preprocess raw data dir
    public static final int FRRFAR_TOOLS_TOKEN_PREPROCESS_RAW_DATA_DIR_CONTENT = 300012;
    // This flag is used for analysis the len of preprocess save dir
    public static final int FRRFAR_TOOLS_TOKEN_PREPROCESS_SAVE_DIR_LEN = 300013;
    // This flag is used for analysis the content of preprocess save dir
    public static final int FRRFAR_TOOLS_TOKEN_PREPROCESS_SAVE_DIR_CONTENT = 300014;
    // This flag is used for analysis the len of frr far options
    public static final int FRRFAR_TOOLS_TOKEN_FRRFAR_OPTION_LEN = 300015;
    // This flag is used for analysis the content of frr far options
    public static final int FRRFAR_TOOLS_TOKEN_FRRFAR_OPTION = 300016;
    // This flag is used for inform the message the total num in frr test.
    public static final int FRRFAR_TOOLS_TOKEN_FRR_TOTAL_NUM = 300017;
    // This flag is used for inform the message the no match num in frr test.
    public static final int FRRFAR_TOOLS_TOKEN_FRR_NO_MATCH = 300018;
    // This flag is used for inform the message the no match fake num in frr test.
    public static final int FRRFAR_TOOLS_TOKEN_FRR_NO_MATCH_FAKE = 300019;
    // This flag is used for inform the message the match num in frr test.
    public static final int FRRFAR_TOOLS_TOKEN_FRR_MATCH = 300020;
    // This flag is used for inform the message the match fake num in frr test.
    public static final int FRRFAR_TOOLS_TOKEN_FRR_MATCH_FAKE = 300021;
    // This flag is used for inform the message the total num in far test.
    public static final int FRRFAR_TOOLS_TOKEN_FAR_TOTAL_NUM = 300022;
    // This flag is used for inform the message the no match num in far test.
    public static final int FRRFAR_TOOLS_TOKEN_FAR_NO_MATCH = 300023;
    // This flag is used for inform the message the no match fake num in far test.
    public static final int FRRFAR_TOOLS_TOKEN_FAR_NO_MATCH_FAKE = 300024;
    // This flag is used for inform the message the match num in far test.
    public static final int FRRFAR_TOOLS_TOKEN_FAR_MATCH = 300025;
    // This flag is used for inform the message the match fake num in far test.
    public static final int FRRFAR_TOOLS_TOKEN_FAR_MATCH_FAKE = 300026;
    // This flag is used for inform the message the total num in frr/far test for user
    public static final int FRRFAR_TOOLS_TOKEN_FRRFAR_TOTAL_NUM = 300027;
    // This flag is used for inform the message the used num in frr/far test for user
    public static final int FRRFAR_TOOLS_TOKEN_FRRFAR_USED_NUM = 300028;
    // This flag is used for inform the message the frr/far test finish
    public static final int FRRFAR_TOOLS_TOKEN_FRRFAR_FINISH = 300029;
    //==============================================================================
    // 8. imagetool cmd (GF39XX)
    //==============================================================================
    // Tokens' range: 310000 ~ 310999
    // preview control cmd
    public static final int PREVIEW_CONTROL_TOKEN_BMP_DATA = 310051;
    /**
     * BMP_DATA (310051) ends the float band in parseData and is decoded as a size-prefixed byte
     * array. WIDTH and HEIGHT below are plain int32.
     */
    public static final int PREVIEW_CONTROL_TOKEN_BMP_DATA_WIDTH = 310052;
    public static final int PREVIEW_CONTROL_TOKEN_BMP_DATA_HEIGHT = 310053;
    /**
     * RM_DATA (310054) starts the second int32 band in parseData. That band also covers SG_DATA
     * (310062) and any token up to 310069.
     */
    public static final int PREVIEW_CONTROL_TOKEN_RM_DATA = 310054;
    public static final int PREVIEW_CONTROL_TOKEN_SG_DATA = 310062;
    /**
     * FUSION_IMAGE_NUM (310070) is the exclusive upper bound of the second int32 band and is
     * decoded by its own case label.
     */
    public static final int PREVIEW_CONTROL_TOKEN_FUSION_IMAGE_NUM = 310070;
    public static final int PREVIEW_CONTROL_TOKEN_SUBGRAPH_NUM = 310071;
    // sensor control cmd
    // Specific information: 0 ~ 49
    public static final int SENSOR_CONTROL_TOKEN_BASE = 310000;
    /**
     * SENSOR_IDS is just below the first int32 band and is handled by its own case label.
     */
    public static final int SENSOR_CONTROL_TOKEN_SENSOR_IDS = 310001;
    /**
     * SENSOR_X (310002) starts the first int32 band in parseData, which covers every token up to
     * 310034, named or not.
     */
    public static final int SENSOR_CONTROL_TOKEN_SENSOR_X = 310002;
    public static final int SENSOR_CONTROL_TOKEN_SENSOR_Y = 310003;
    /**
     * TOUCH_PRESS_X (310035) is the exclusive upper bound of that band. The touch and light tokens
     * from here on are decoded by case label.
     */
    public static final int SENSOR_CONTROL_TOKEN_TOUCH_PRESS_X = 310035;
    public static final int SENSOR_CONTROL_TOKEN_TOUCH_PRESS_Y = 310036;
    public static final int SENSOR_CONTROL_TOKEN_LIGHT_RADIUS = 310037;
    public static final int SENSOR_CONTROL_TOKEN_LIGHT_RADIUS_MM = 310038;
    public static final int SENSOR_CONTROL_TOKEN_DISPLAY_CONTROL_STATE = 310039;
    public static final int SENSOR_CONTROL_TOKEN_TOUCH_MAJOR = 310040;
    public static final int SENSOR_CONTROL_TOKEN_TOUCH_MINOR = 310041;
    public static final int SENSOR_CONTROL_TOKEN_TOUCH_ORIENTATION = 310042;
    /**
     * SENSOR_ROTATION (310043) starts the size-prefixed float band, which runs to 310050.
     */
    public static final int SENSOR_CONTROL_TOKEN_SENSOR_ROTATION = 310043;
    //============================================================================
    // 9. skin status
    //============================================================================
    // Tokens' range: 310000 ~ 310999
    public static final int SKIN_STATUS_TOKEN_SCORE = 310072;
    /**
     * Like SKIN_STATUS_TOKEN_SCORE, the thresholds are decoded as size-prefixed floats.
     */
    public static final int SKIN_STATUS_TOKEN_LOW_THRES = 310073;
    public static final int SKIN_STATUS_TOKEN_HIGH_THRES = 310074;

    //==============================================================================
    // 10. HBM Flag
    //==============================================================================
    public static final int PRODUCT_TEST_TOKEN_HBM_FLAG = 319900;

    //==============================================================================
    // 11. Heart rate test cmd
    //==============================================================================
    // Heart rate test cmd
    // send data
    // This is the flag of testing user name
    public static final int HEARTBEAT_RATE_TOKEN_HEART_RATE_USER_NAME = 400005;
    // This is the flag of testing user test times
    public static final int HEARTBEAT_RATE_TOKEN_HEART_RATE_USER_TEST_TIMES = 400006;
    // response data
    // This is the flag of heart rate error code
    public static final int HEARTBEAT_RATE_TOKEN_ERROR_CODE = 400000;
    // This is the flag of testing heart rate result
    public static final int HEARTBEAT_RATE_TOKEN_HEART_RATE_RESULT = 400002;
    // This is the flag of testing finger pressing number
    public static final int HEARTBEAT_RATE_TOKEN_HEART_RATE_DATA_NUM = 400003;
    // This is the flag of testing hard press flag of heart rate
    public static final int HEARTBEAT_RATE_TOKEN_HEART_RATE_IS_HARD_PRESS = 400004;
    /**
     * RESULT_ARRAY and BLE_RESULT_ARRAY have no case in parseData and go to the base class. The
     * remaining heart rate tokens below are read as int32.
     */
    public static final int HEARTBEAT_RATE_TOKEN_HEART_RATE_RESULT_ARRAY = 400007;
    public static final int HEARTBEAT_RATE_TOKEN_HEART_RATE_BLE_RESULT_ARRAY = 400008;
    public static final int HEARTBEAT_RATE_TOKEN_HEART_RATE_RESULT_FLAG = 400009;
    public static final int HEARTBEAT_RATE_TOKEN_HEART_RATE_PPG_DATA = 400010;
    public static final int HEARTBEAT_RATE_TOKEN_HEART_RATE_ORI_PPG_DATA = 400011;
    public static final int HEARTBEAT_RATE_TOKEN_HEART_RATE_INTERVAL = 400012;

    /**
     * Log tag for every token and value decoded here.
     */
    private static final String TAG = "DelmarTestResultParser";

    /**
     * Decodes the value of one token starting at offset, stores it in data under that token and
     * returns the offset just past the value. The type stored depends on the branch: Integer,
     * Float, Long, Byte or byte[]. Readers of data must cast to match. A token seen twice replaces
     * the earlier entry. Tokens not matched here are passed to the base class parser.
     */
    @Override
    protected int parseData(HashMap<Integer, Object> data, byte[] bytes,
                            int token, int offset) {
        // Shared by the size-prefixed branches: size is the int32 read from the stream and the
        // number of bytes copied.
        int size;

        // Two token bands are decoded by range before the switch. A case label added for a token
        // inside either band is never reached, so narrow these bounds first if such a token needs
        // another format. The first band is 310002 to 310034 (SENSOR_X up to, not including,
        // TOUCH_PRESS_X). The second is 310054 to 310069 (RM_DATA up to, not including,
        // FUSION_IMAGE_NUM). Both upper bounds are exclusive, and those two boundary tokens are
        // decoded in the switch instead.
        if ((token >= SENSOR_CONTROL_TOKEN_SENSOR_X
                && token < SENSOR_CONTROL_TOKEN_TOUCH_PRESS_X)
                ||
                (token >= (PREVIEW_CONTROL_TOKEN_RM_DATA)
                        && token < (PREVIEW_CONTROL_TOKEN_FUSION_IMAGE_NUM))) {
            // Parse int32
            int value = decodeInt32(bytes, offset);
            // Every branch must advance offset by exactly the bytes it consumed, because the
            // returned offset is where the next token is read. A four-byte int32 moves it by 4.
            offset += 4;
            data.put(token, value);
            // The token is logged too because the two range bands can match tokens that have no
            // named constant.
            Log.d(TAG, "token=" + token + ", value=" + value);
        } else if (token >= SENSOR_CONTROL_TOKEN_SENSOR_ROTATION
                && token < PREVIEW_CONTROL_TOKEN_BMP_DATA) {
            // This band runs from SENSOR_ROTATION (310043) up to, not including, BMP_DATA
            // (310051), so tokens 310043 to 310050 are all read as a size-prefixed float. The
            // int32 size is read first and tells decodeFloat how many bytes the float takes.
            size = decodeInt32(bytes, offset);
            offset += 4;
            float value = decodeFloat(bytes, offset, size);
            data.put(token, value);
            // The float's bytes are skipped only after decoding, using the size from the prefix.
            // With a size of 4 the branch consumes 4 + 4 = 8 bytes in total.
            offset += size;
            Log.d(TAG, "token=" + token + ", value = " + value);
        } else {
            // The switch handles tokens outside the two range bands. Labels are grouped by wire
            // format, not by command family.
            switch (token) {
                // Parse int32
                case HEARTBEAT_RATE_TOKEN_ERROR_CODE:
                case PRODUCT_TEST_TOKEN_HBM_FLAG:
                case DEBUG_TOOLS_TOKEN_ERROR_CODE:
                case FRRFAR_TOOLS_TOKEN_FRRFAR_FINISH:
                case FRRFAR_TOOLS_TOKEN_ERROR_CODE:
                case DEBUG_TOOLS_TOKEN_FINGERPRINT_FID:
                case (DEBUG_TOOLS_TOKEN_FINGERPRINT_GID):
                case (DEBUG_TOOLS_TOKEN_FINGERPRINT_MESSAGE_TYPE):
                case DEBUG_TOOLS_TOKEN_FINGERPRINT_ACQUIRED_INFO:
                case (FRRFAR_TOOLS_TOKEN_SAMPLE_FRAME_NUM):
                case (FRRFAR_TOOLS_TOKEN_CHIP_TYPE):
                case (FRRFAR_TOOLS_TOKEN_CHIP_SERIES) :
                case FRRFAR_TOOLS_TOKEN_SAMPLE_DIR_NAME_LENGTH:
                case FRRFAR_TOOLS_TOKEN_SAMPLE_RETRY_TIMES:
                case DEBUG_TOOLS_TOKEN_CHIP_TYPE:
                case DEBUG_TOOLS_TOKEN_CHIP_SERIES:
                case DEBUG_TOOLS_TOKEN_SENSOR_NUM:
                case DEBUG_TOOLS_TOKEN_SENSOR_INDEX:
                case DEBUG_TOOLS_TOKEN_FINGERPRINT_PROGRESS:
                case DEBUG_TOOLS_TOKEN_SAMPLE_FRAME_NUM:
                case DEBUG_TOOLS_TOKEN_SAMPLE_RETRY_TIMES:
                case PRODUCT_TEST_TOKEN_ERROR_CODE:
                case PRODUCT_TEST_TOKEN_CHIP_TYPE:
                case PRODUCT_TEST_TOKEN_CHIP_SERIES:
                case PRODUCT_TEST_TOKEN_MCU_CHIP_ID:
                case PRODUCT_TEST_TOKEN_FLASH_CHIP_ID:
                case PRODUCT_TEST_TOKEN_CALI_STATE:
                case PRODUCT_TEST_TOKEN_PERFORMANCE_TEST_CMD_ID:
                case PRODUCT_TEST_TOKEN_SENSOR_INDEX:
                case PRODUCT_TEST_TOKEN_COLLECT_PHASE:
                case PRODUCT_TEST_TOKEN_LOCATION_CIRCLE_IMAGE_SENSOR_X:
                case PRODUCT_TEST_TOKEN_LOCATION_CIRCLE_IMAGE_SENSOR_Y:
                case PRODUCT_TEST_TOKEN_LOCATION_CIRCLE_IMAGE_SENSOR_WIDTH:
                case PRODUCT_TEST_TOKEN_LOCATION_CIRCLE_IMAGE_SENSOR_HEIGHT:
                case PRODUCT_TEST_TOKEN_LOCATION_CIRCLE_IMAGE_SENSOR_OFFSET:
                case PRODUCT_TEST_TOKEN_LOCATION_CIRCLE_SCREEN_WIDTH:
                case PRODUCT_TEST_TOKEN_LOCATION_CIRCLE_SCREEN_HEIGHT:
                case PRODUCT_TEST_TOKEN_STATUS_BAR_HEIGHT:
                case PRODUCT_TEST_TOKEN_IS_FULL_SCREEN:
                case PRODUCT_TEST_TOKEN_IS_WHOLE_CIRCLE_PIC:
                case PRODUCT_TEST_TOKEN_FEATURE_TYPE:
                case PRODUCT_TEST_TOKEN_GAIN_TARGET:
                case PRODUCT_TEST_TOKEN_DISABLE_SAVE_FLAG:
                case PRODUCT_TEST_TOKEN_IMAGE_QUALITY:
                case PRODUCT_TEST_TOKEN_OPTICAL_TYPE:
                case PRODUCT_TEST_TOKEN_LOCATION_CIRCLE_CENTER_OFFSET:
                case PRODUCT_TEST_TOKEN_SENSOR_NUM:
                case PRODUCT_TEST_TOKEN_NORMAL_EXPO_GAIN:
                case PRODUCT_TEST_TOKEN_LONG_EXPO_GAIN:
                case PRODUCT_TEST_TOKEN_MORPHOTYPE:
                case PRODUCT_TEST_TOKEN_CF_MARK:
                case PRODUCT_TEST_TOKEN_CF_MASK_TYPE:
                case PRODUCT_TEST_TOKEN_OSC_VALUE :
                case PRODUCT_TEST_TOKEN_CALI_MODE:
                case HEARTBEAT_RATE_TOKEN_HEART_RATE_INTERVAL:
                case HEARTBEAT_RATE_TOKEN_HEART_RATE_PPG_DATA:
                case HEARTBEAT_RATE_TOKEN_HEART_RATE_ORI_PPG_DATA:
                case HEARTBEAT_RATE_TOKEN_HEART_RATE_RESULT_FLAG:
                case HEARTBEAT_RATE_TOKEN_HEART_RATE_IS_HARD_PRESS:
                case HEARTBEAT_RATE_TOKEN_HEART_RATE_DATA_NUM:
                case HEARTBEAT_RATE_TOKEN_HEART_RATE_RESULT:
                case DEBUG_TOOLS_TOKEN_BRIGHTNESS_LEVEL:
                case DEBUG_TOOLS_TOKEN_SAMPLING_OBJECT:
                case DEBUG_TOOLS_TOKEN_FLASH_ADDR:
                case DEBUG_TOOLS_TOKEN_FLASH_LEN:
                case DEBUG_TOOLS_TOKEN_FIND_INDEX:
                case DEBUG_TOOLS_TOKEN_COLLECT_RGB_STEP:
                // TOUCH_PRESS_X is the exclusive end of the first int32 band, so it and the touch
                // tokens after it must be listed individually.
                case SENSOR_CONTROL_TOKEN_TOUCH_PRESS_X:
                case SENSOR_CONTROL_TOKEN_TOUCH_PRESS_Y:
                // LIGHT_RADIUS is read as int32, while LIGHT_RADIUS_MM is read as a size-prefixed
                // float further down. Keep the two apart when moving labels.
                case SENSOR_CONTROL_TOKEN_LIGHT_RADIUS:
                case SENSOR_CONTROL_TOKEN_DISPLAY_CONTROL_STATE:
                case PREVIEW_CONTROL_TOKEN_BMP_DATA_WIDTH:
                case PREVIEW_CONTROL_TOKEN_BMP_DATA_HEIGHT:
                // FUSION_IMAGE_NUM is the exclusive end of the second int32 band, which is why it
                // needs a label here.
                case PREVIEW_CONTROL_TOKEN_FUSION_IMAGE_NUM:
                case PREVIEW_CONTROL_TOKEN_SUBGRAPH_NUM:
                case FRRFAR_TOOLS_TOKEN_FRRFAR_TOTAL_NUM:
                case FRRFAR_TOOLS_TOKEN_FRRFAR_USED_NUM:
                case FRRFAR_TOOLS_TOKEN_FAR_MATCH_FAKE:
                case FRRFAR_TOOLS_TOKEN_FAR_MATCH:
                case FRRFAR_TOOLS_TOKEN_FAR_NO_MATCH_FAKE:
                case FRRFAR_TOOLS_TOKEN_FAR_NO_MATCH:
                case FRRFAR_TOOLS_TOKEN_FAR_TOTAL_NUM:
                case FRRFAR_TOOLS_TOKEN_FRR_MATCH_FAKE:
                case FRRFAR_TOOLS_TOKEN_FRR_MATCH:
                case FRRFAR_TOOLS_TOKEN_FRR_NO_MATCH_FAKE:
                case FRRFAR_TOOLS_TOKEN_FRR_NO_MATCH:
                case FRRFAR_TOOLS_TOKEN_FRR_TOTAL_NUM: {
                    // Decode int32
                    int value = decodeInt32(bytes, offset);
                    offset += 4;
                    data.put(token, value);
                    Log.d(TAG, "value = " + value);
                    break;
                }
                // The skin status tokens (310072 to 310074) lie above both range bands and are
                // read as size-prefixed floats, stored as Float.
                case SKIN_STATUS_TOKEN_SCORE:
                case SKIN_STATUS_TOKEN_LOW_THRES:
                case SKIN_STATUS_TOKEN_HIGH_THRES:
                case SENSOR_CONTROL_TOKEN_LIGHT_RADIUS_MM: {
                    // Decode int32 size, then the float
                    size = decodeInt32(bytes, offset);
                    offset += 4;
                    float value = decodeFloat(bytes, offset, size);
                    data.put(token, value);
                    offset += size;
                    Log.d(TAG, "value = " + value);
                    break;
                }
                // These flags use the same four-byte int32 format as the large group above. This
                // separate block decodes them the same way.
                case PRODUCT_TEST_TOKEN_SUPPORT_AUTO_EXPO:
                case PRODUCT_TEST_TOKEN_IS_LB_MODE:
                case PRODUCT_TEST_TOKEN_IS_LOCAL_HBM:
                case PRODUCT_TEST_TOKEN_SUPPORT_PWM_EXPO:
                case PRODUCT_TEST_TOKEN_SENSOR_ID_LEN: {
                    // Decode int32
                    int value = decodeInt32(bytes, offset);
                    offset += 4;
                    data.put(token, value);
                    Log.d(TAG, "value = " + value);
                    break;
                }
                // Stored as a Long, unlike the other numeric tokens, so readers must cast to Long
                // rather than Integer. SENSOR_IDS (310001), just below the first int32 band, is the
                // valid sensor mask that a finger down sends as int64.
                case SENSOR_CONTROL_TOKEN_SENSOR_IDS:
                case PRODUCT_TEST_TOKEN_AGING_TEST_COUNT: {
                    // Decode int64
                    long value = decodeInt64(bytes, offset);
                    offset += 8;
                    data.put(token, value);
                    Log.d(TAG, "value = " + value);
                    break;
                }
                // The fake flags are a single byte and are stored as Byte. The offset moves by 1,
                // not 4.
                case DEBUG_TOOLS_TOKEN_FAKE:
                case DEBUG_TOOLS_TOKEN_FAKE_STRIPE_SPOT: {
                    // Decode int8
                    byte value = decodeInt8(bytes, offset);
                    offset += 1;
                    data.put(token, value);
                    Log.d(TAG, "value = " + value);
                    break;
                }
                // Exposure times use the same size-prefixed float format as the skin status tokens
                // and are stored as Float.
                case PRODUCT_TEST_TOKEN_NORMAL_EXPO_TIME:
                case PRODUCT_TEST_TOKEN_LONG_EXPO_TIME:
                case PRODUCT_TEST_TOKEN_EXP_TIME_OF_CONFIG: {
                    // Decode int32 size, then the float
                    size = decodeInt32(bytes, offset);
                    offset += 4;
                    float value = decodeFloat(bytes, offset, size);
                    data.put(token, value);
                    offset += size;
                    Log.d(TAG, "value = " + value);
                    break;
                }
                // Result metrics are kept as raw bytes: an int32 length followed by that many
                // bytes, copied into a new array with no interpretation here.
                case PRODUCT_TEST_TOKEN_RESULT_AA_DARK_DIFF:
                case PRODUCT_TEST_TOKEN_RESULT_CHART_DIRECTION:
                case PRODUCT_TEST_TOKEN_RESULT_SIGNAL:
                case PRODUCT_TEST_TOKEN_RESULT_SIGNAL_LPF:
                case PRODUCT_TEST_TOKEN_RESULT_LOW_CORR_PITCH_LPF:
                case PRODUCT_TEST_TOKEN_RESULT_MAX_LOCAL_BAD_PIXEL:
                case PRODUCT_TEST_TOKEN_RESULT_MAX_TOTAL_BAD_PIXEL:
                case PRODUCT_TEST_TOKEN_RESULT_FLAT_SNOISE:
                case PRODUCT_TEST_TOKEN_RESULT_FLAT_SNOISE_LPF_MT:
                case PRODUCT_TEST_TOKEN_RESULT_FLAT_SNOISE_LPF:
                case PRODUCT_TEST_TOKEN_RESULT_SSNR:
                case PRODUCT_TEST_TOKEN_RESULT_NOISE:
                case PRODUCT_TEST_TOKEN_RESULT_SHAPENESS:
                case PRODUCT_TEST_TOKEN_RESULT_SSNR_LPF:
                case PRODUCT_TEST_TOKEN_RESULT_NOISE_LPF:
                case PRODUCT_TEST_TOKEN_RESULT_SHAPENESS_LPF:
                case PRODUCT_TEST_TOKEN_RESULT_DARK_TNOISE:
                case PRODUCT_TEST_TOKEN_RESULT_DARK_SNOISE:
                case PRODUCT_TEST_TOKEN_RESULT_LIGHT_TNOISE:
                case PRODUCT_TEST_TOKEN_RESULT_LIGHT_SNOISE:
                case PRODUCT_TEST_TOKEN_RESULT_LIGHT_HIGH_MEAN:
                case PRODUCT_TEST_TOKEN_RESULT_TSNR:
                case PRODUCT_TEST_TOKEN_RESULT_SHARPNESS_LPF:
                case PRODUCT_TEST_TOKEN_RESULT_UNOR_SIGNAL_LPF:
                case PRODUCT_TEST_TOKEN_RESULT_MAX_T_NOISE:
                case PRODUCT_TEST_TOKEN_RESULT_BBLACK_PIXEL_NUM:
                case PRODUCT_TEST_TOKEN_RESULT_BWHITE_PIXEL_NUM:
                case PRODUCT_TEST_TOKEN_RESULT_LIGHT_LEAK_RATIO:
                case PRODUCT_TEST_TOKEN_RESULT_DP_BAD_POINT_NUM:
                case PRODUCT_TEST_TOKEN_RESULT_DP_MAX_BPN_IN_ROW:
                case PRODUCT_TEST_TOKEN_RESULT_DP_MEAN_DIFF:
                case PRODUCT_TEST_TOKEN_RESULT_DP_SNOISE_DARK:
                case PRODUCT_TEST_TOKEN_RESULT_DP_SNOISE_LIGHT:
                case PRODUCT_TEST_TOKEN_RESULT_MIN_DIFF_FLESH_HM:
                case PRODUCT_TEST_TOKEN_RESULT_MIN_DIFF_FLESH_ML:
                case PRODUCT_TEST_TOKEN_RESULT_MIN_DIFF_BLACK_HM:
                case PRODUCT_TEST_TOKEN_RESULT_MIN_DIFF_BLACK_ML:
                case PRODUCT_TEST_TOKEN_RESULT_DARK_LIGHT_LEAK:
                case PRODUCT_TEST_TOKEN_RESULT_MAX_DIFF_OFFSET:
                case PRODUCT_TEST_TOKEN_RESULT_HOT_LINE_NUM:
                case PRODUCT_TEST_TOKEN_RESULT_HOT_PIXEL_NUM:
                case PRODUCT_TEST_TOKEN_RESULT_PGA_GAIN:
                case PRODUCT_TEST_TOKEN_RESULT_EXPOSURE_TIME:
                case PRODUCT_TEST_TOKEN_RESULT_FRAME_NUMBER:
                case PRODUCT_TEST_TOKEN_RESULT_ITO_PATTERN_CODE:
                case PRODUCT_TEST_TOKEN_RESULT_RUBBER_NUM:
                case PRODUCT_TEST_TOKEN_RESULT_VALID_AREA:
                case PRODUCT_TEST_TOKEN_RESULT_EDGE_PIXEL_LEVEL1:
                case PRODUCT_TEST_TOKEN_RESULT_EDGE_PIXEL_LEVEL2:
                case PRODUCT_TEST_TOKEN_DIAMOND_K:
                case PRODUCT_TEST_TOKEN_RESULT_UNOR_SIGNAL_LPFLOW:
                case PRODUCT_TEST_TOKEN_RESULT_UNOR_SIGNAL_LPFHIGH:
                case PRODUCT_TEST_TOKEN_RESULT_TSNRLOW:
                case PRODUCT_TEST_TOKEN_RESULT_TSNRHIGH:
                case PRODUCT_TEST_TOKEN_RESULT_SECOND_PGA_GAIN:
                case PRODUCT_TEST_TOKEN_RESULT_HRD_NOISE:
                case PRODUCT_TEST_TOKEN_RESULT_OTP_QRCODE:
                case PRODUCT_TEST_TOKEN_RESULT_POLAR_DEGREE:
                case PRODUCT_TEST_TOKEN_RESULT_CHART_DIRTY:
                case PRODUCT_TEST_TOKEN_RESULT_ANTIFAKE_DX:
                case PRODUCT_TEST_TOKEN_RESULT_ANTIFAKE_DY:
                case PRODUCT_TEST_TOKEN_RESULT_MIN_DIFF_BLACK_LD:
                case PRODUCT_TEST_TOKEN_RESULT_CHART_GHOST_SHADOW:
                case PRODUCT_TEST_TOKEN_RESULT_REDRATIO:
                case PRODUCT_TEST_TOKEN_RESULT_FLESH_3D_FOOL:
                case PRODUCT_TEST_TOKEN_RESULT_HAF_BAD_POINT_NUM:
                case PRODUCT_TEST_TOKEN_RESULT_HAF_BAD_BLOCK_NUM:{
                    // Decode int32 size, then copy the bytes
                    size = decodeInt32(bytes, offset);
                    offset += 4;
                    Log.d(TAG, "parse array size = " + size);
                    // A size of zero or below stores nothing, so the token is then absent from
                    // data rather than mapped to an empty array. Only the four size bytes are
                    // consumed in that case.
                    if (size > 0) {
                        // Arrays.copyOfRange throws if offset is beyond the end of bytes, and pads
                        // the copy with zeros if offset + size runs past it. Example: a size
                        // prefix at offset 6 holding 6 moves offset to 10, copies bytes 10 to 15,
                        // and the next token is read from 16.
                        byte[] value = Arrays.copyOfRange(bytes,
                                offset, offset + size);
                        offset += size;
                        data.put(token, value);
                    }
                    break;
                }
                // Identifiers, names, dates and flash contents use the same size-prefixed byte
                // format as the result metrics. The bytes are stored undecoded, with no text
                // conversion.
                case DEBUG_TOOLS_TOKEN_CALI_BMP_DATA:
                case DEBUG_TOOLS_TOKEN_FINGER_DATA_CATEGORY_CONTENT:
                case DEBUG_TOOLS_TOKEN_USER_FINGER_NAME_CONTENT:
                case PRODUCT_TEST_TOKEN_PRODUCTION_DATE:
                case DEBUG_TOOLS_TOKEN_FLASH_DATA:
                case PRODUCT_TEST_TOKEN_SENSOR_ID:
                case PRODUCT_TEST_TOKEN_VENDOR_ID:
                case PRODUCT_TEST_TOKEN_CHIP_ID:
                case (FRRFAR_TOOLS_TOKEN_SAMPLE_DIR_NAME_CONTENT): {
                    size = decodeInt32(bytes, offset);
                    offset += 4;
                    Log.d(TAG, "parse array size = " + size);
                    if (size > 0) {
                        byte[] value = Arrays.copyOfRange(bytes,
                                offset, offset + size);
                        offset += size;
                        data.put(token, value);
                    }
                    break;
                }
                // These tokens use the same size-prefixed byte format. BMP_DATA (310051) is the
                // exclusive end of the float band, so it is decoded only by this label.
                case PRODUCT_TEST_TOKEN_SENSOR_CHIP_ID:
                case PRODUCT_TEST_TOKEN_RANDOM_NUM:
                case PRODUCT_TEST_TOKEN_CENTER_X_TO_CHIP:
                case PRODUCT_TEST_TOKEN_CENTER_Y_TO_CHIP:
                case PRODUCT_TEST_TOKEN_ANGLE_TO_CHIP:
                case PRODUCT_TEST_TOKEN_CENTER_X_TO_SCREEN:
                case PRODUCT_TEST_TOKEN_CENTER_Y_TO_SCREEN:
                case PRODUCT_TEST_TOKEN_ANGLE_TO_SCREEN:
                case PRODUCT_TEST_TOKEN_PERFORMNCE_TEST_RESULT:
                case PRODUCT_TEST_TOKEN_RESULT_BAD_POINT_NUM:
                case PRODUCT_TEST_TOKEN_RESULT_CLUSTER_NUM:
                case PRODUCT_TEST_TOKEN_RESULT_LARGEST_BAD_CLUSTER:
                case PRODUCT_TEST_TOKEN_RESULT_BPN_IN_CLUSTER:
                case PRODUCT_TEST_TOKEN_RESULT_LIGHT_HBAD_LINE_NUM:
                case PRODUCT_TEST_TOKEN_RESULT_LIGHT_VBAD_LINE_NUM:
                case PRODUCT_TEST_TOKEN_PERFORMNCE_TEST_RESULT_DISPLAY:
                case PRODUCT_TEST_TOKEN_TEMPER_ADC_BASE:
                case PRODUCT_TEST_TOKEN_TEST_HEAD_DEPTH:
                case PREVIEW_CONTROL_TOKEN_BMP_DATA: {
                    size = decodeInt32(bytes, offset);
                    offset += 4;
                    Log.d(TAG, "parse array size = " + size);
                    if (size > 0) {
                        byte[] value = Arrays.copyOfRange(bytes,
                                offset, offset + size);
                        offset += size;
                        data.put(token, value);
                    }
                    break;
                }
                // Any token not matched above goes to the base class. This includes the version
                // tokens of both families, HB_ALGO_VERSION, HB_VERSION and the heart rate result
                // arrays. The base class must return the advanced offset in the same way.
                default:
                    offset = super.parseData(data, bytes, token, offset);
                    break;
            }
        }
        // The caller reads the next token from the returned offset.
        return offset;
    }
}
