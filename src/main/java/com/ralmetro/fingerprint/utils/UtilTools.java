/*
 * Collects static helpers for the fingerprint test code: reflective reads and writes of Android
 * system properties, integer codes for test types and performance-test steps, and geometry over a
 * GFDelmarConfig's sensor centers and rotation angles. detectSensorBindingMode classifies the
 * sensor layout from the mean of the centers. getBindingSensorArea reuses that layout and
 * getAlignedAngle to size a rectangle around the same mean. encodeSensorInfo packs the same config
 * fields into a byte buffer through TestParamEncoder, tagging each value with a token from
 * DelmarTestResultParser. No method keeps state between calls.
 */
package com.ralmetro.fingerprint.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.util.TypedValue;

import com.ralmetro.fingerprint.DelmarConstants;
import com.ralmetro.fingerprint.GFDelmarConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UtilTools {
    private static final String TAG = "Util_Tools";
    public static final String USE_RUBBER_COUNT_PROPERTY = "persist.test.use_rubber_count";

    /**
     * Reads an int system property through reflection on the hidden android.os.SystemProperties
     * class. Any reflective failure is printed and swallowed, so the caller gets defaultValue
     * back. The key and the resulting value are logged in both cases.
     */
    public static int getProperty(String key, int defaultValue) {
        int value = defaultValue;

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("getInt", String.class, int.class);
            // getInt is static, so the receiver passed to invoke is ignored; the boxed result is
            // unboxed to int.
            value = (Integer)(get.invoke(c, key, defaultValue));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "key = " + key + ", value = " + value);
        return value;
    }

    /**
     * Writes a string system property by the same reflective path as getProperty. Failures are
     * only printed, so the caller gets no signal that the write did not happen.
     */
    public static void setProperty(String key, String value) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method set = c.getMethod("set", String.class, String.class);
            set.invoke(c, key, value);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return;
    }

    // Test Type
    public static final int KB_CALIBRATION_TYPE = 0x01;
    public static final int PRODUCT_TESTING_TYPE = 0x02;
    public static final int CALCULATE_GAIN_TYPE = 0x03;
    public static final int PERFORMANCE_TESTING_TYPE = 0X04;
    public static final int GAIN_AND_CALIBRATION_TYPE = 0X05;

    /**
     * Lies far outside the 0x01 to 0x05 range of the other test types, so it cannot collide with
     * them.
     */
    public static final int SEPARATE_PERFORMANCE_TEST_TYPE = 1000;

    // CIRCLE SENSOR SIZE / POS
    public static final int CIRCLE_SENSOR_X = 311;
    public static final int CIRCLE_SENSOR_Y = 934;
    public static final int CIRCLE_SENSOR_WIDTH = 84;
    public static final int CIRCLE_SENSOR_HEIGHT = 86;
    public static final int CYAN_SENSOR_X = 311;
    public static final int CYAN_SENSOR_Y = 934;
    public static final int CYAN_SENSOR_WIDTH = 130;
    public static final int CYAN_SENSOR_HEIGHT = 170;

    // Test operation step for performance test
    public static final int OPERATION_STEP_COLLECT_NONE = 0x53;                         //83
    public static final int OPERATION_STEP_DEC_EXPO_BASEDATA_MAX_COLLECT = 0x54;        //84
    public static final int OPERATION_STEP_DEC_EXPO_BASEDATA_MAX_DARK_COLLECT = 0x55;   //85
    public static final int OPERATION_STEP_AUTO_EXPO_COLLECT = 0x56;                    //86
    public static final int OPERATION_STEP_CALCULATE_AUTO_EXPO = 0x57;                  //87
    public static final int OPERATION_STEP_ADAPTED_EXPO_FOR_PWM_COLLECT = 0x58;         //88
    public static final int OPERATION_STEP_CALCULATE_ADAPTED_EXPO_FOR_PWM = 0x59;       //89
    public static final int OPERATION_STEP_LOW_BR_BASEDATA_DARK_COLLECT = 0x5A;         //90
    public static final int OPERATION_STEP_LOW_BR_BASEDATA_MIN_DARK_COLLECT = 0X5B;     //91
    public static final int OPERATION_STEP_LOW_BR_BASEDATA_MED_DARK_COLLECT = 0X5C;     //92
    public static final int OPERATION_STEP_LOW_BR_BASEDATA_MAX_DARK_COLLECT = 0X5D;     //93
    public static final int OPERATION_STEP_LOW_BR_BASEDATA_MIN_COLLECT = 0X5E;          //94
    public static final int OPERATION_STEP_LOW_BR_BASEDATA_MED_COLLECT = 0X5F;          //95
    public static final int OPERATION_STEP_LOW_BR_BASEDATA_MAX_COLLECT = 0X60;          //96
    public static final int OPERATION_STEP_LOW_BR_CIRCLEDATA_COLLECT = 0X61;            //97
    public static final int OPERATION_STEP_LOW_BR_CHARTDATA_COLLECT = 0X62;             //98
    public static final int OPERATION_STEP_LOW_BR_CIRCLE_CHARTDATA_COLLECT = 0X63;      //99
    public static final int OPERATION_STEP_CIRCLE_CHARTDATA_COLLECT = 0X64;             //100
    public static final int OPERATION_STEP_BASEDATA_DARK_COLLECT = 0X65;                //101
    public static final int OPERATION_STEP_BASEDATA_MIN_DARK_COLLECT = 0X66;            //102
    public static final int OPERATION_STEP_BASEDATA_MED_DARK_COLLECT = 0X67;            //103
    public static final int OPERATION_STEP_BASEDATA_MAX_DARK_COLLECT = 0X68;            //104
    public static final int OPERATION_STEP_BASEDATA_MIN_COLLECT = 0X69;                 //105
    public static final int OPERATION_STEP_BASEDATA_MED_COLLECT = 0X6A;                 //106
    public static final int OPERATION_STEP_BASEDATA_MAX_COLLECT = 0X6B;                 //107
    public static final int OPERATION_STEP_CIRCLEDATA_COLLECT = 0x6C;                   //108
    public static final int OPERATION_STEP_CHARTDATA_COLLECT = 0X6D;                    //109
    public static final int OPERATION_STEP_CALCULATE_RESULT = 0X6E;                     //110
    public static final int OPERATION_STEP_GET_LOCATION_CIRCLE = 0X6F;                  //111
    public static final int OPERATION_STEP_CALCULATE_SIMPLIFIED_PERFORMANCE_INDICATORS = 0x70;  //112
    public static final int OPERATION_STEP_GET_KB_CALIBRATION = 0X71;                  //113
    public static final int OPERATION_STEP_CALCULATE_GAIN_COLLECT = 0X72;              //114
    public static final int OPERATION_STEP_CALCULATE_GAIN = 0X73;                      //115
    public static final int OPERATION_STEP_CALCULATE_GAIN_ONE_COLLECT = 0X74;          //116
    public static final int OPERATION_STEP_CALCULATE_GAIN_TWO = 0X75;                  //117
    public static final int OPERATION_STEP_CALCULATE_GAIN_TWO_COLLECT = 0X76;          //118
    public static final int OPERATION_STEP_CALCULATE_GAIN_TWO_LIGHT_MEAN = 0X77;       //119

    /**
     * Step codes run without gaps from 0x53 up to this value; the brightness-gain steps below
     * restart at 0x258, so the codes do not form one range.
     */
    public static final int OPERATION_STEP_FINISHED = 0x78;     //120
    public static final int OPERATION_STEP_CALCULATE_MID_BRIGHTNESS_GAIN_COLLECT = 0x258;   //600
    public static final int OPERATION_STEP_CALCULATE_LOW_BRIGHTNESS_GAIN_COLLECT = 0x259;   //601
    public static final int OPERATION_STEP_CALCULATE_LOW_BRIGHTNESS_GAIN = 0x25A;           //602
    public static final int OPERATION_STEP_MID_BRIGHTNESS_FRESH_COLLECT = 0x25B;            //603
    public static final int OPERATION_STEP_LOW_BRIGHTNESS_FRESH_COLLECT = 0x25C;            //604
    public static final int OPERATION_STEP_CALCULATE_LOW_BRIGHTNESS_DIGIT_GAIN = 0x25D;     //605


    public static final int CMD_FACTORY_TESTING_PERFORMANCE_TESTING_TWO = 0X7F1F;

    //橡胶数量
    public static int DEFAULT_RUBBER_COUNT = 3;

    /*
     * check how many sensors binding solution
     */
    public static int detectSensorBindingMode(GFDelmarConfig configData) {
        // Any sensor count other than 4 or 8 keeps this 1X1 default. The layout is inferred from
        // whether sensors 0 and 3 both lie within 50 px of the mean on one axis. For X centers
        // 100, 102, 98 and 100 the mean is 100 and both differences are 0, so four sensors are
        // read as one column (4X1).
        int mode = DelmarConstants.SENSOR_BINDING_MODE_1X1;
        int sumX = 0;
        int sumY = 0;
        int meanX = 0;
        int meanY = 0;

        for (int i = 0; i < configData.mSensorNum; i++) {
            Log.d(TAG, "sensor[%d]=" + i + " x=" + configData.mSensorCenterX[i]);
            Log.d(TAG, "sensor[%d]=" + i + " y=" + configData.mSensorCenterY[i]);
            sumX += configData.mSensorCenterX[i];
            sumY += configData.mSensorCenterY[i];
        }
        // Integer division truncates the mean; mSensorNum must be positive, or this throws
        // ArithmeticException.
        meanX = sumX / configData.mSensorNum;
        meanY = sumY / configData.mSensorNum;

        // Only the first and fourth centers are compared with the mean, so the result depends on
        // the order in which the config lists its sensors.
        if (configData.mSensorNum == 4) {
            if ((Math.abs(meanX - configData.mSensorCenterX[0]) < 50)
                    && (Math.abs(meanX - configData.mSensorCenterX[3]) < 50)) {
                mode = DelmarConstants.SENSOR_BINDING_MODE_4X1; // cols mode
            } else if ((Math.abs(meanY - configData.mSensorCenterY[0]) < 50)
                    && (Math.abs(meanY - configData.mSensorCenterY[3]) < 50)) {
                mode = DelmarConstants.SENSOR_BINDING_MODE_1X4; // rows mode
            } else {
                mode = DelmarConstants.SENSOR_BINDING_MODE_2X2; // mixed mode
            }
        } else if (configData.mSensorNum == 8) {
            // check for  4 rows x 2 cols mode
            if ((Math.abs(meanX - configData.mSensorCenterX[0]) < 50)
                    && (Math.abs(meanX - configData.mSensorCenterX[3]) < 50)) {
                mode = DelmarConstants.SENSOR_BINDING_MODE_2X4;
            } else {
                mode = DelmarConstants.SENSOR_BINDING_MODE_4X2;   // for 2 rows x 4 cols
            }
        }
        return mode;
    }

    /*
     * for full-screen
     */
    public static boolean isFullScreenPhone() {
        // Returns true unconditionally; the answer does not depend on the device.
        return true;
    }

    /*
    *mm转px
    *
    **/
    public static float millimeterToPixels(Context context , float millimeter){
        // applyDimension with COMPLEX_UNIT_MM scales by the display's xdpi divided by 25.4. For
        // example, 10 mm on a 254 dpi display gives 100 px. Only the horizontal density is used.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, millimeter, context.getResources().getDisplayMetrics());
    }

    /*
     * get the binding sensors area, the area will try to make screen test
     * the fingerprint click dection
     */
    public static Rect getBindingSensorArea(GFDelmarConfig configData, int offset) {
        // Builds a rectangle around the mean sensor center. Its size is one sensor footprint,
        // swapped for rotation where needed, then multiplied by the grid shape from
        // detectSensorBindingMode, then widened by offset on every side. Example: one sensor at
        // (500, 1000), angle 0, offset 10 gives width 130 and height 170. The result is left 425,
        // top 905, right 575 and bottom 1095.
        int areaX = 0;
        int areaY = 0;
        int areaRight = 0;
        int areaBottom = 0;
        Rect area = new Rect();
        int sumX = 0;
        int sumY = 0;
        int meanX = 0;
        int meanY = 0;

        for (int i = 0; i < configData.mSensorNum; i++) {
            sumX += configData.mSensorCenterX[i];
            sumY += configData.mSensorCenterY[i];
        }
        // Uses the same truncating mean as detectSensorBindingMode, with the same need for a
        // positive mSensorNum.
        meanX = sumX / configData.mSensorNum;
        meanY = sumY / configData.mSensorNum;

        // judge roate direction
        int sensorWidth;
        int sensorHeight;
        // Only sensor 0's rotation is checked, so every sensor is treated as having its
        // orientation; an aligned angle of 0 or 180 keeps the footprint unrotated.
        if ((getAlignedAngle(configData.mSensorRotateAngle[0]) % 180) == 0) {
            sensorWidth = CYAN_SENSOR_WIDTH;
            sensorHeight = CYAN_SENSOR_HEIGHT;
        } else {
            // rotated by 90 or 270 degrees, width and height swap
            sensorWidth = CYAN_SENSOR_HEIGHT;
            sensorHeight = CYAN_SENSOR_WIDTH;
        }

        // 1X1 matches no branch below and keeps a single-sensor footprint.
        int bindingMode = detectSensorBindingMode(configData);
        if (bindingMode == DelmarConstants.SENSOR_BINDING_MODE_1X4) { // for 指纹绑定的横向绑定方式
            sensorWidth = sensorWidth * 4;
        } else if (bindingMode == DelmarConstants.SENSOR_BINDING_MODE_4X1) { // for  指纹绑定的纵向绑定方式
            sensorHeight = sensorHeight * 4;
        } else if (bindingMode == DelmarConstants.SENSOR_BINDING_MODE_2X2) { // mixed mode
            sensorWidth = sensorWidth * 2;
            sensorHeight = sensorHeight * 2;
        } else if (bindingMode == DelmarConstants.SENSOR_BINDING_MODE_2X4) { // mixed mode, 4 rows x 2 cols
            sensorWidth = sensorWidth * 2;
            sensorHeight = sensorHeight * 4;
        } else if (bindingMode == DelmarConstants.SENSOR_BINDING_MODE_4X2) { // mixed mode, 2 rows x 4 cols
            sensorWidth = sensorWidth * 4;
            sensorHeight = sensorHeight * 2;
        }

        /*
         * the area is centered on the mean sensor center, half the sensor size
         * plus offset on each side
         */
        areaX = meanX - (sensorWidth / 2) - offset;
        // Halving uses integer division, so an odd width or height loses a pixel in total. A
        // negative offset shrinks the rectangle instead of growing it.
        areaY = meanY - (sensorHeight / 2) - offset;
        areaRight = meanX + (sensorWidth / 2) + offset;
        areaBottom = meanY + (sensorHeight / 2) + offset;

        // Fields are set directly with no reordering, so a negative offset larger than half the
        // size leaves left greater than right.
        area.left = areaX;
        area.top = areaY;
        area.right = areaRight;
        area.bottom = areaBottom;

        return area;
    }

    /*
     * round the rotate angle to a multiple of 90,
     * angles above 315 return 0
     */
    public static int getAlignedAngle(float rotateAngle) {
        // Each band's upper bound is inclusive: 45 maps to 0, 46 to 90 and 315 to 270. The input
        // is not normalised, so negative angles fall into the first band and give 0, and 400 also
        // gives 0.
        int alignedAngle = 0;

        if (rotateAngle <= 45f) {
            alignedAngle = 0;
        } else if (rotateAngle <= 135f) {
            alignedAngle = 90;
        } else if (rotateAngle <= 225f) {
            alignedAngle = 180;
        } else if (rotateAngle <= 315f) {
            alignedAngle = 270;
        } else {
            alignedAngle = 0;
        }

        return alignedAngle;
    }

    /*
     * zip all the sensor infomation
     */
    public static byte[] encodeSensorInfo(GFDelmarConfig configData, int lightRadiusPx) {
        /********************sensor 信息传递 顺序**************************
         * ①sensor中心x坐标
         * ②sensor中心y坐标
         * ③路径长度
         * ④光源半径
         * ⑤sensor旋转角度
         ***********************************************************************/
        int index = 0;

        // The buffer is sized to match the writes below. Each encodeInt32 entry is counted as 8
        // bytes and each encodeFloat entry as 12. With four sensors that is 32 for X, 32 for Y, 8
        // for the pixel radius, 12 for the radius in mm and 48 for rotations, 132 bytes in all.
        index += 8 * configData.mSensorNum; //① ②
        index += 8 * configData.mSensorNum;

        index += 8;
        index += 12;

        for (int i = 0; i < configData.mSensorNum; i++) {
            index += 12;
        }

        byte[] data = new byte[index];

        index = 0; // 复位

        // X and Y entries are interleaved per sensor, and each token is offset by i * 2 from its
        // base, so every sensor's coordinates carry distinct tokens. Each encode call returns the
        // next write position.
        for (int i = 0; i < configData.mSensorNum; i++) {
            index = TestParamEncoder.encodeInt32(data, index, DelmarTestResultParser.SENSOR_CONTROL_TOKEN_SENSOR_X + i * 2, configData.mSensorCenterX[i]);
            index = TestParamEncoder.encodeInt32(data, index, DelmarTestResultParser.SENSOR_CONTROL_TOKEN_SENSOR_Y + i * 2, configData.mSensorCenterY[i]);
        }

        // lightRadiusPx fills the path length slot (item ③).
        index = TestParamEncoder.encodeInt32(data, index, DelmarTestResultParser.SENSOR_CONTROL_TOKEN_LIGHT_RADIUS, lightRadiusPx); //路径长度
        index = TestParamEncoder.encodeFloat(data, index, DelmarTestResultParser.SENSOR_CONTROL_TOKEN_LIGHT_RADIUS_MM, configData.mLightAreaRadius); //光源半径
        for (int i = 0; i < configData.mSensorNum; i++) {
            // Rotation tokens step by 1 per sensor, unlike the coordinate tokens. The writes must
            // keep this order and count to fill exactly the size computed above, since the array
            // is returned as is.
            index = TestParamEncoder.encodeFloat(data, index, DelmarTestResultParser.SENSOR_CONTROL_TOKEN_SENSOR_ROTATION + i, configData.mSensorRotateAngle[i]);
        }

        return data;
    }

    /*
     * check whether the sensor type is optical 7.x
     */
    public static boolean isOptical7_X(int sensorType) {
        // True only for the two 7.x optical type constants; every other value, including unknown
        // ones, gives false.
        boolean is7_X = false;
        if((sensorType == DelmarConstants.DELMAR_OPTICAL_TYPE_7_0) ||
                (sensorType == DelmarConstants.DELMAR_OPTICAL_TYPE_7_5)) {
            is7_X = true;
        } else{
            is7_X = false;
        }
        return is7_X;
    }
}
