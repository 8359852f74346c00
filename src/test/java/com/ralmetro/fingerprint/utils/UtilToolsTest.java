/*
 * Tests UtilTools' sensor geometry on configs built by sensors(). It covers the binding mode
 * chosen for one, four or eight sensors and how angles snap to quarter turns. It also checks the
 * rectangle spanning the sensors around their mean, and encodeSensorInfo's buffer parsed back
 * through TestResultParser.
 */
package com.ralmetro.fingerprint.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.ralmetro.fingerprint.Constants;
import com.ralmetro.fingerprint.GFDelmarConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UtilToolsTest {

    /** A config of sensors at these centres (x, y, x, y, ...). */
    public static GFDelmarConfig sensors(int... centres) {
        GFDelmarConfig config = new GFDelmarConfig();
        // Half the argument count; an odd trailing value is dropped by integer division, and every
        // rotation starts at 0.
        config.mSensorNum = centres.length / 2;
        config.mSensorCenterX = new int[config.mSensorNum];
        config.mSensorCenterY = new int[config.mSensorNum];
        config.mSensorRotateAngle = new float[config.mSensorNum];
        for (int i = 0; i < config.mSensorNum; i++) {
            config.mSensorCenterX[i] = centres[2 * i];
            config.mSensorCenterY[i] = centres[2 * i + 1];
        }
        return config;
    }

    @Test
    public void theBindingModeFollowsHowTheSensorsLieAroundTheirMean() {
        // A single sensor gives mode 0.
        assertEquals(0, UtilTools.detectSensorBindingMode(sensors(540, 1800)));
        // a column, a row, a square
        assertEquals(3, UtilTools.detectSensorBindingMode(
                sensors(540, 1500, 540, 1600, 540, 1700, 540, 1800)));
        assertEquals(1, UtilTools.detectSensorBindingMode(
                sensors(300, 1800, 450, 1800, 600, 1800, 750, 1800)));
        assertEquals(2, UtilTools.detectSensorBindingMode(
                sensors(400, 1600, 700, 1600, 400, 1900, 700, 1900)));
        // eight: four rows of two when sensors 0 and 3 lie near the mean x, else two rows of four
        assertEquals(4, UtilTools.detectSensorBindingMode(sensors(
                520, 1500, 560, 1500, 520, 1600, 560, 1600,
                520, 1700, 560, 1700, 520, 1800, 560, 1800)));
        // Here x runs from 300 to 750 around a mean of 525, so sensors 0 and 3 are far from it and
        // the mode is two rows of four.
        assertEquals(5, UtilTools.detectSensorBindingMode(sensors(
                300, 1700, 450, 1700, 600, 1700, 750, 1700,
                300, 1800, 450, 1800, 600, 1800, 750, 1800)));
    }

    @Test
    public void anglesAlignToTheLowerQuarterAtEachBorder() {
        // 45 maps to 0 while 45.5 maps to 90, so each border falls to the lower quarter; 315.5
        // wraps to 0, and -90 also gives 0.
        assertEquals(0, UtilTools.getAlignedAngle(45f));
        assertEquals(90, UtilTools.getAlignedAngle(45.5f));
        assertEquals(90, UtilTools.getAlignedAngle(135f));
        assertEquals(180, UtilTools.getAlignedAngle(225f));
        assertEquals(270, UtilTools.getAlignedAngle(315f));
        assertEquals(0, UtilTools.getAlignedAngle(315.5f));
        assertEquals(0, UtilTools.getAlignedAngle(-90f));
    }

    @Test
    public void theBindingAreaSpansTheSensorsAroundTheirMean() {
        GFDelmarConfig row = sensors(250, 1000, 350, 1000, 450, 1000, 550, 1000);
        // Unrotated sensors are 130 wide and 170 high. Four in a row are 520 wide plus 10 each
        // side, 540, around the mean x of 400, giving 130 to 670. The height is 170 + 20 = 190
        // around y 1000, giving 905 to 1095.
        assertEquals(new Rect(130, 905, 670, 1095), UtilTools.getBindingSensorArea(row, 10));

        // a square turned by 90 degrees: one sensor is 170 wide and 130 high, two of each way
        GFDelmarConfig square = sensors(400, 1600, 700, 1600, 400, 1900, 700, 1900);
        // Only sensor 0's rotation is set, and it turns the whole area. Width becomes 2 × 170 =
        // 340 around 550, and height 2 × 130 = 260 around 1750.
        square.mSensorRotateAngle[0] = 90f;
        assertEquals(new Rect(380, 1620, 720, 1880), UtilTools.getBindingSensorArea(square, 0));

        // eight in four rows of two: two sensors 130 wide, four 170 high
        GFDelmarConfig column = sensors(
                520, 1500, 560, 1500, 520, 1600, 560, 1600,
                520, 1700, 560, 1700, 520, 1800, 560, 1800);
        // Around the mean (540, 1650): width 2 × 130 = 260 gives 410 to 670, and height 4 × 170 =
        // 680 gives 1310 to 1990.
        assertEquals(new Rect(410, 1310, 670, 1990), UtilTools.getBindingSensorArea(column, 0));
    }

    @Test
    public void theSensorInfoFillsItsBufferAndParsesBack() {
        GFDelmarConfig config = sensors(400, 1600, 700, 1600, 400, 1900, 700, 1900);
        config.mLightAreaRadius = 4.5f;
        config.mSensorRotateAngle[3] = 90f;

        byte[] data = UtilTools.encodeSensorInfo(config, 12);

        // Per sensor, two 8-byte int32 entries for x and y. Then one int32 for the 12, one 12-byte
        // float for the radius, and four 12-byte float rotations.
        assertEquals(4 * 8 * 2 + 8 + 12 + 4 * 12, data.length);
        HashMap<Integer, Object> result = TestResultParser.parse(Constants.GF_DELMAR, data);
        // Three entries per sensor (x, y, rotation) plus the 12 and the radius, making 14.
        assertEquals(4 * 3 + 2, result.size());
        // Sensor i's x is under 310002 + 2i, its y under 310003 + 2i and its rotation under 310043
        // + i; sensor 3 is checked here.
        assertEquals(700, result.get(310002 + 2 * 3));
        assertEquals(1900, result.get(310003 + 2 * 3));
        assertEquals(12, result.get(310037));
        assertEquals(4.5f, result.get(310038));
        assertEquals(90f, result.get(310043 + 3));
    }
}
