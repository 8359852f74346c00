package com.ralmetro.fingerprint.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.ralmetro.fingerprint.GFDelmarConfig;
import com.ralmetro.fingerprint.preview.view.CameraPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewControlServiceTest {

    /** The frame that CameraPreview built last (it draws it on a surface that Robolectric lacks). */
    private static Bitmap frameOf(CameraPreview preview) throws Exception {
        Field field = CameraPreview.class.getDeclaredField("mOriginalBitmap");
        field.setAccessible(true);
        return (Bitmap) field.get(preview);
    }

    /** Tiles of one grey each, their first (top left) pixel white. */
    private static byte[] tiles(int size, int... greys) {
        byte[] data = new byte[size * greys.length];
        for (int i = 0; i < greys.length; i++) {
            Arrays.fill(data, i * size, (i + 1) * size, (byte) greys[i]);
            data[i * size] = (byte) 0xff;
        }
        return data;
    }

    private static int grey(int value) {
        return 0xff000000 | value << 16 | value << 8 | value;
    }

    private static GFDelmarConfig sensors(int... centres) {
        GFDelmarConfig config = new GFDelmarConfig();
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
    public void aRowOfFourTilesMergesLeftToRightUpright() throws Exception {
        CameraPreview preview = new CameraPreview(RuntimeEnvironment.getApplication());
        preview.setChipType(1);
        GFDelmarConfig config = sensors(300, 1800, 450, 1800, 600, 1800, 750, 1800);

        int[] size = preview.updateBitmap(tiles(120 * 180, 40, 80, 120, 160), 480, 180, 1,
                config, 0, 0);

        assertArrayEquals(new int[]{480, 180}, size);
        Bitmap frame = frameOf(preview);
        for (int i = 0; i < 4; i++) {
            assertEquals(grey(40 * (i + 1)), frame.getPixel(120 * i + 60, 90));
            assertEquals(grey(0xff), frame.getPixel(120 * i, 0));
        }
    }

    @Test
    public void fourTilesInASquareGoToTheirSensorsQuartersTurnedByTheirAngles() throws Exception {
        CameraPreview preview = new CameraPreview(RuntimeEnvironment.getApplication());
        preview.setChipType(1);
        // bottom right, top left, bottom left, top right
        GFDelmarConfig config = sensors(700, 1900, 400, 1600, 400, 1900, 700, 1600);
        config.mSensorRotateAngle[1] = 180f;

        int[] size = preview.updateBitmap(tiles(120 * 180, 40, 80, 120, 160), 240, 360, 2,
                config, 0, 0);

        assertArrayEquals(new int[]{240, 360}, size);
        Bitmap frame = frameOf(preview);
        assertEquals(grey(80), frame.getPixel(60, 90));
        assertEquals(grey(160), frame.getPixel(180, 90));
        assertEquals(grey(120), frame.getPixel(60, 270));
        assertEquals(grey(40), frame.getPixel(180, 270));
        // the top left tile is turned half round, so its white corner lies bottom right
        assertEquals(grey(0xff), frame.getPixel(119, 179));
        assertEquals(grey(80), frame.getPixel(0, 0));
        assertEquals(grey(0xff), frame.getPixel(120, 180));
    }
}
