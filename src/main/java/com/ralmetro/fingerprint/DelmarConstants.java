/*
 * Defines integer command ids and sensor configuration values for the fingerprint test code, plus
 * three predicates that sort a command id by numeric range. Product test commands are small
 * literal numbers at or below 99999. Debug, FRR/FAR and heart-rate commands each have their own
 * block of 100000 ids, counted down from the block's upper limit so that the first command sits
 * one above the block's round base. A caller tells a command's kind by testing isProductCmd,
 * isExtCmd and isFrrFarCmd, whose ranges do not overlap.
 */
package com.ralmetro.fingerprint;

public class DelmarConstants {

    /**
     * Inclusive upper bounds of the command blocks, 100000 apart; every derived id below is
     * counted from one of these, so moving a limit shifts its whole block.
     */
    public static final int PRODUCT_TEST_CMD_UPPER_LIMIT = 99999;
    public static final int DEBUG_TOOLS_DELMAR_CMD_UPPER_LIMIT = 299999;
    public static final int FRRFAR_TOOLS_DELMAR_CMD_UPPER_LIMIT = 399999;
    public static final int HEARTBEAT_RATE_DELMAR_CMD_UPPER_LIMIT = 499999;

    /**
     * Each subtrahend is one less than the line above, so ids run consecutively; inserting a
     * command means renumbering the ones after it and the block's MAX.
     */
    public static final int HEARTBEAT_RATE_CMD_PRE_HEART_RATE_DETECT = HEARTBEAT_RATE_DELMAR_CMD_UPPER_LIMIT - 99998;  // 400001
    public static final int HEARTBEAT_RATE_CMD_HEART_RATE_FINGER_DOWN = HEARTBEAT_RATE_DELMAR_CMD_UPPER_LIMIT - 99997;  // 400002
    public static final int HEARTBEAT_RATE_CMD_HEART_RATE_FINGER_UP = HEARTBEAT_RATE_DELMAR_CMD_UPPER_LIMIT - 99996;  // 400003
    public static final int HEARTBEAT_RATE_CMD_POST_HEART_RATE_DETECT = HEARTBEAT_RATE_DELMAR_CMD_UPPER_LIMIT - 99995;  // 400004
    public static final int HEARTBEAT_RATE_CMD_DUMP_HEART_RATE_RESULT = HEARTBEAT_RATE_DELMAR_CMD_UPPER_LIMIT - 99994;  // 400005
    public static final int HEARTBEAT_RATE_CMD_CANCEL = HEARTBEAT_RATE_DELMAR_CMD_UPPER_LIMIT - 99993;  // 400006

    /**
     * One past the last heart-rate id (499999 - 99992 = 400007), marking the end of the defined
     * commands, not of the block, which runs to 499999.
     */
    public static final int HEARTBEAT_RATE_DELMAR_CMD_MAX = HEARTBEAT_RATE_DELMAR_CMD_UPPER_LIMIT - 99992;


    /**
     * FRR/FAR ids run consecutively from 300001; isFrrFarCmd accepts the whole block from here to
     * the 399999 limit, not only ids below FRRFAR_TOOLS_DELMAR_CMD_MAX.
     */
    public static final int FRRFAR_TOOLS_CMD_FINGER_DOWN = FRRFAR_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99998; // 300001
    public static final int FRRFAR_TOOLS_CMD_LIGHT_AREA_STABLE = FRRFAR_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99997; // 300002
    public static final int FRRFAR_TOOLS_CMD_FINGER_UP = FRRFAR_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99996; // 300003
    public static final int FRRFAR_TOOLS_CMD_CANCEL = FRRFAR_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99995; // 300004
    public static final int FRRFAR_TOOLS_CMD_SAMPLE = FRRFAR_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99994; // 300005
    public static final int FRRFAR_TOOLS_CMD_PRE_PREPROCESS = FRRFAR_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99993; // 300006
    public static final int FRRFAR_TOOLS_CMD_PREPROCESS = FRRFAR_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99992; // 300007
    public static final int FRRFAR_TOOLS_CMD_POST_PREPROCESS = FRRFAR_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99991; // 300008
    public static final int FRRFAR_TOOLS_CMD_PRE_FRRFAR = FRRFAR_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99990; // 300009
    public static final int FRRFAR_TOOLS_CMD_FRRFAR = FRRFAR_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99989; // 300010

    public static final int FRRFAR_TOOLS_CMD_GET_PROGRESS = FRRFAR_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99988; // 300011
    public static final int FRRFAR_TOOLS_CMD_GET_RESULT = FRRFAR_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99987; // 300012
    public static final int FRRFAR_TOOLS_CMD_POST_FRRFAR = FRRFAR_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99986; // 300013
    public static final int FRRFAR_TOOLS_CMD_CANCEL_FRRFAR = FRRFAR_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99985; // 300014
    public static final int FRRFAR_TOOLS_CMD_NOTIFY_HW_UNAVAILABLE = FRRFAR_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99984; // 300015

    /**
     * One past the last FRR/FAR id, so the defined commands are those with
     * FRRFAR_TOOLS_CMD_FINGER_DOWN <= id < this value.
     */
    public static final int FRRFAR_TOOLS_DELMAR_CMD_MAX = FRRFAR_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99983; // 300016

    /**
     * Debug-tool ids start at 299999 - 99998 = 200001; this first value is also the lower bound
     * that isExtCmd tests against, so it must stay the block's smallest id.
     */
    public static final int DEBUG_TOOLS_CMD_FINGER_DOWN = DEBUG_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99998; // 200001
    public static final int DEBUG_TOOLS_CMD_LIGHT_AREA_STABLE = DEBUG_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99997; // 200002
    public static final int DEBUG_TOOLS_CMD_FINGER_UP = DEBUG_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99996; // 200003
    public static final int DEBUG_TOOLS_CMD_UNTRUSTED_ENROLL = DEBUG_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99995; // 200004
    public static final int DEBUG_TOOLS_CMD_UNTRUSTED_AUTHENTICATE = DEBUG_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99994; // 200005
    public static final int DEBUG_TOOLS_CMD_DELETE_UNTRUSTED_ENROLLED_FINGER = DEBUG_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99993; // 200006
    public static final int DEBUG_TOOLS_CMD_ENUMERATE = DEBUG_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99992; // 200007
    public static final int DEBUG_TOOLS_CMD_CANCEL = DEBUG_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99991; // 200008
    public static final int DEBUG_TOOLS_CMD_GET_VERSION = DEBUG_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99990; // 200009
    public static final int DEBUG_TOOLS_CMD_FIND_SENSOR = DEBUG_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99989; // 200010
    public static final int DEBUG_TOOLS_CMD_SAMPLE = DEBUG_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99988; // 200011
    public static final int DEBUG_TOOLS_CMD_SET_SENSOR_CONFIG = DEBUG_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99987; // 200012
    public static final int DEBUG_TOOLS_CMD_GET_SENSOR_CONFIG = DEBUG_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99986; // 200013
    public static final int DEBUG_TOOLS_CMD_COLLECT_RGB_DATA = DEBUG_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99985; // 200014
    public static final int DEBUG_TOOLS_CMD_DATA_SAMPLING = DEBUG_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99984; // 200015
    public static final int DEBUG_TOOLS_CMD_READ_FLASH = DEBUG_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99983; // 200016
    public static final int DEBUG_TOOLS_CMD_WRITE_FLASH = DEBUG_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99982; // 200017
    public static final int DEBUG_TOOLS_CMD_SET_FAKE_CFG = DEBUG_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99981; // 200018
    public static final int DEBUG_TOOLS_CMD_GET_FAKE_CFG = DEBUG_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99980; // 200019
    /**
     * One past DEBUG_TOOLS_CMD_GET_FAKE_CFG; like the other MAX values it lies outside the defined
     * commands but still inside isExtCmd's accepted range.
     */
    public static final int DEBUG_TOOLS_DELMAR_CMD_MAX = DEBUG_TOOLS_DELMAR_CMD_UPPER_LIMIT - 99979; // 200020

    /**
     * Product test commands are plain literals 8 through 32 with no gaps; all are at or below
     * PRODUCT_TEST_CMD_UPPER_LIMIT, so isProductCmd accepts each of them.
     */
    public static final int PRODUCT_TEST_CMD_SPI = 8;
    public static final int PRODUCT_TEST_CMD_RESET_INTERRUPT_PIN = 9;
    public static final int PRODUCT_TEST_CMD_OTP_FLASH = 10;
    public static final int PRODUCT_TEST_CMD_PERFORMANCE_TESTING = 11;
    public static final int PRODUCT_TEST_CMD_PERFORMANCE_TESTING_RESULT = 12;
    public static final int PRODUCT_TEST_CMD_CANCEL = 13;
    public static final int PRODUCT_TEST_CMD_GET_OTP_INFO = 14;
    public static final int PRODUCT_TEST_CMD_OPEM_HBM_MODE = 15;
    public static final int PRODUCT_TEST_CMD_CLOSE_HBM_MODE = 16;
    public static final int PRODUCT_TEST_CMD_SET_GAIN_TARGET = 17;
    public static final int PRODUCT_TEST_CMD_GET_GAIN_TARGET = 18;
    public static final int PRODUCT_TEST_CMD_SET_BRIGHTNESS_LEVEL = 19;
    public static final int PRODUCT_TEST_CMD_AGE_START = 20;
    public static final int PRODUCT_TEST_CMD_AGE_STOP = 21;
    public static final int PRODUCT_TEST_CMD_IMAGE_QUALITY = 22;
    public static final int PRODUCT_TEST_CMD_GET_VERSION = 23;
    public static final int PRODUCT_TEST_CMD_SET_SENSOR_CONFIG = 24;
    public static final int PRODUCT_TEST_CMD_GET_SENSOR_CONFIG = 25;
    public static final int PRODUCT_TEST_CMD_CAPTURE_IMAGE = 26;
    public static final int PRODUCT_TEST_CMD_MORPHOTYPE = 27;
    public static final int PRODUCT_TEST_CMD_SET_SAMPLING_CFG = 28;
    public static final int PRODUCT_TEST_CMD_GET_SAMPLING_CFG = 29;
    public static final int PRODUCT_TEST_CMD_GET_CALI_STATE = 30;
    public static final int PRODUCT_TEST_CMD_SET_LB_MODE = 31;
    public static final int PRODUCT_TEST_CMD_GET_OTP_QRCODE = 32;



    public static final int GF_FINGERPRINT_PREVIEW_DISPLAY_CONTROL = 1007; 
    public static final int GF_FINGERPRINT_SENSOR_DISPLAY_CONTROL = 1006;

    public static final float DELMAR_EXP_TIME_OF_CONFIG = 66.7f;
    public static final int DELMAR_CALI_SUB_KB = 1;
    public static final int DELMAR_CALI_ADJ_SUB_KB= 2;
    public static final int DELMAR_SUPPORT_PWM_EXPO = 0;
    public static final int DELMAR_SUPPORT_AUTO_EXPO= 0;
    public static final int DELMAR_IS_LOCAL_HBM= 0;
    public static final int DELMAR_IS_LB_MODE= 0;

    /**
     * Morphotype codes are numbered differently from the sensor binding modes below: 2X2 is 1 here
     * but 2 there, and 1X4 is 2 here but 1 there, so one set cannot be used where the other is
     * expected without mapping.
     */
    public static final byte DELMAR_MORPHOTYPE_1X1 = 0;
    public static final byte DELMAR_MORPHOTYPE_2X2 = 1;
    public static final byte DELMAR_MORPHOTYPE_1X4 = 2;
    public static final byte DELMAR_MORPHOTYPE_2X4 = 3;

    /**
     * Layout binding modes run 0 to 5, while the single-sensor modes use 101 to 104, a range that
     * no layout value reaches.
     */
    public static final int SENSOR_BINDING_MODE_1X1 = 0;
    public static final int SENSOR_BINDING_MODE_1X4 = 1;
    public static final int SENSOR_BINDING_MODE_2X2 = 2;
    public static final int SENSOR_BINDING_MODE_4X1 = 3;
    public static final int SENSOR_BINDING_MODE_2X4 = 4;
    public static final int SENSOR_BINDING_MODE_4X2 = 5;
    public static final int SENSOR_BINDING_MODE_SINGLE_0 = 101;
    public static final int SENSOR_BINDING_MODE_SINGLE_1 = 102;
    public static final int SENSOR_BINDING_MODE_SINGLE_2 = 103;
    public static final int SENSOR_BINDING_MODE_SINGLE_3 = 104;
    /**
     * Preference key under which a binding mode is stored; DEFAULT_SENSOR_BINDING_MODE resolves to
     * 1, the 1X4 layout.
     */
    public static final String PREFERENCE_KEY_SENSOR_BINDING_MODE = "sensor_binding_mode";
    public static final int DEFAULT_SENSOR_BINDING_MODE = SENSOR_BINDING_MODE_1X4;


    /**
     * These HBM values (4 and 5) differ from PRODUCT_TEST_CMD_OPEM_HBM_MODE and
     * PRODUCT_TEST_CMD_CLOSE_HBM_MODE (15 and 16).
     */
    public static final int OPEN_HBM_MODE         = 0x04;
    public static final int CLOSE_HBM_MODE        = 0x05;
    public static final int TEST_SPI_CHIP_ID = 18;

    /**
     * Optical type codes run consecutively from 0x00 to 0x0F, sixteen values in all.
     */
    public static final int DELMAR_OPTICAL_TYPE_NONE = 0x00;
    public static final int DELMAR_OPTICAL_TYPE_1_0  = 0x01;
    public static final int DELMAR_OPTICAL_TYPE_1_1  = 0x02;
    public static final int DELMAR_OPTICAL_TYPE_2_0  = 0x03;
    public static final int DELMAR_OPTICAL_TYPE_2_1  = 0x04;
    public static final int DELMAR_OPTICAL_TYPE_3_0  = 0x05;
    public static final int DELMAR_OPTICAL_TYPE_3_1  = 0x06;
    public static final int DELMAR_OPTICAL_TYPE_4_0  = 0x07;
    public static final int DELMAR_OPTICAL_TYPE_4_1  = 0x08;
    public static final int DELMAR_OPTICAL_TYPE_5_0  = 0x09;
    public static final int DELMAR_OPTICAL_TYPE_5_1  = 0x0A;

    public static final int DELMAR_OPTICAL_TYPE_6_0  = 0x0B;
    public static final int DELMAR_OPTICAL_TYPE_6_1  = 0x0C;
    public static final int DELMAR_OPTICAL_TYPE_6_2  = 0x0D;
    public static final int DELMAR_OPTICAL_TYPE_7_0  = 0x0E;
    public static final int DELMAR_OPTICAL_TYPE_7_5  = 0x0F;


    /**
     * True for every id at or below 99999, including zero and negative values; because the other
     * blocks start at 200001, values 100000 to 200000 and the heart-rate ids give false here and
     * from both other predicates.
     */
    public static boolean isProductCmd(int cmd) {
        if (cmd <= PRODUCT_TEST_CMD_UPPER_LIMIT) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Inclusive range 200001 to 299999; for example, 200020 (the debug MAX) gives true while
     * 300001 gives false.
     */
    public static boolean isExtCmd(int command) {
        return (command >= DEBUG_TOOLS_CMD_FINGER_DOWN) && (command <= DEBUG_TOOLS_DELMAR_CMD_UPPER_LIMIT);
    }

    /**
     * Inclusive range 300001 to 399999; 300016, the FRR/FAR MAX, passes, while the heart-rate ids
     * from 400001 do not.
     */
    public static boolean isFrrFarCmd(int cmd) {
        return (cmd >= FRRFAR_TOOLS_CMD_FINGER_DOWN) && (cmd <= FRRFAR_TOOLS_DELMAR_CMD_UPPER_LIMIT);
    }
}
