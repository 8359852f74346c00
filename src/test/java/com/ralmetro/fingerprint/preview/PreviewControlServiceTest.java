package com.ralmetro.fingerprint.preview;

import static com.ralmetro.fingerprint.FreshApp.statusBarHeight;
import static com.ralmetro.fingerprint.FreshApp.windows;
import static com.ralmetro.fingerprint.utils.UtilToolsTest.sensors;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralmetro.fingerprint.FreshApp;
import com.ralmetro.fingerprint.GFDelmarConfig;
import com.ralmetro.fingerprint.device.Device;
import com.ralmetro.fingerprint.host.Host;
import com.ralmetro.fingerprint.lib.R;
import com.ralmetro.fingerprint.preview.service.PreviewControlService;
import com.ralmetro.fingerprint.preview.view.CameraPreview;
import com.ralmetro.fingerprint.service.RalmetroFingerprintManager;
import com.ralmetro.fingerprint.utils.TestParamEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * PreviewControlService bound as a client binds it, over the manager, the fingerprint service and
 * the device stand-in, whose sensor (chip 0x101: 114 x 178 px tiles) is turned by 90 degrees and
 * whose image, stubs/preview.pgm, is 40 x 56 px. Robolectric's screen is 320 x 470 px, so the
 * preview's side is 64 px.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewControlServiceTest {
    private static final int SIDE = 64;
    private Application mApp;
    private Device mDevice;
    private RalmetroFingerprintManager mManager;
    private ServiceController<PreviewControlService> mService;

    @Before
    public void freshProcess() throws Exception {
        mDevice = FreshApp.start(Device.settings(Device.SETTINGS));
        mApp = RuntimeEnvironment.getApplication();
        mManager = RalmetroFingerprintManager.getFingerprintManager(mApp);
    }

    private PreviewControlService.PreviewBinder bind() {
        Intent intent = new Intent(mApp, PreviewControlService.class);
        mService = Robolectric.buildService(PreviewControlService.class, intent).create();
        return (PreviewControlService.PreviewBinder) mService.get().onBind(intent);
    }

    /** The frame that CameraPreview built last (it draws it on a surface that Robolectric lacks). */
    private static Bitmap frameOf(CameraPreview preview) {
        try {
            Field field = CameraPreview.class.getDeclaredField("mOriginalBitmap");
            field.setAccessible(true);
            return (Bitmap) field.get(preview);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The device's image: the pixels after the PGM header's four fields. */
    private static byte[] image() throws Exception {
        byte[] pgm = Files.readAllBytes(Paths.get("stubs/preview.pgm"));
        return Arrays.copyOfRange(pgm, pgm.length - 40 * 56, pgm.length);
    }

    private static int grey(int value) {
        value &= 0xff;
        return 0xff000000 | value << 16 | value << 8 | value;
    }

    private static MotionEvent touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void aCapturedFrameIsDrawnTurnedByTheSensorAndTheWindowTakesItsSize() throws Exception {
        bind();
        assertEquals(1, windows().size());
        View window = windows().get(0);
        CameraPreview preview = window.findViewById(R.id.showpreview);
        AtomicInteger shown = new AtomicInteger();
        mService.get().setPreviewImageCallback(shown::incrementAndGet);

        mManager.testCmd(26);
        assertTrue(Host.await(() -> shown.get() == 1, 5000));
        Bitmap frame = frameOf(preview);
        byte[] image = image();
        // a quarter turn clockwise: the image's x, y lands at 55 - y, x
        assertEquals(56, frame.getWidth());
        assertEquals(40, frame.getHeight());
        for (int[] p : new int[][]{{0, 0}, {39, 0}, {7, 50}, {20, 30}}) {
            assertEquals(grey(image[p[1] * 40 + p[0]]), frame.getPixel(55 - p[1], p[0]));
        }
        assertEquals(View.VISIBLE, preview.getVisibility());
        ViewGroup.LayoutParams size = preview.getLayoutParams();
        assertEquals(SIDE, size.height);
        assertEquals((int) (56 * (SIDE / 114f)), size.width);
        assertEquals(size.width, window.getLayoutParams().width);
        TextView info = window.findViewById(R.id.additional_info);
        assertEquals("sensor0_rm0_sg0\n", info.getText().toString());

        // a frame whose bytes are not width x height is not drawn; its values are still listed
        byte[] data = new byte[TestParamEncoder.testEncodeSizeOfArray(image.length) + 4 * 8];
        int offset = TestParamEncoder.encodeArray(data, 0, 310051, image, image.length);
        offset = TestParamEncoder.encodeInt32(data, offset, 310052, 41);
        offset = TestParamEncoder.encodeInt32(data, offset, 310053, 56);
        offset = TestParamEncoder.encodeInt32(data, offset, 310054, 7);
        TestParamEncoder.encodeInt32(data, offset, 310062, 9);
        mDevice.display(1007, 1, data);
        assertTrue(Host.await(() -> shown.get() == 2, 5000));
        assertSame(frame, frameOf(preview));
        assertEquals("sensor0_rm7_sg9\n", info.getText().toString());
    }

    @Test
    public void theWindowIsResizedHiddenAndDraggedAndTheFrameCanStayUnturned() throws Exception {
        PreviewControlService.PreviewBinder binder = bind();
        View window = windows().get(0);
        CameraPreview preview = window.findViewById(R.id.showpreview);

        // the size of one tile, turned with the sensor
        byte[] data = new byte[16];
        TestParamEncoder.encodeInt32(data, TestParamEncoder.encodeInt32(data, 0, 310052, 114),
                310053, 178);
        mDevice.display(1007, 3, data);
        int width = (int) (178 * (SIDE / 114f));
        assertTrue(Host.await(() -> window.getLayoutParams().width == width, 5000));
        assertEquals(SIDE, preview.getLayoutParams().height);

        binder.setAutoRotateEnabled(false);
        mManager.testCmd(26);
        assertTrue(Host.await(() -> frameOf(preview) != null, 5000));
        Bitmap frame = frameOf(preview);
        assertEquals(40, frame.getWidth());
        assertEquals(56, frame.getHeight());
        assertEquals(grey(image()[50 * 40 + 7]), frame.getPixel(7, 50));
        assertEquals(SIDE, window.getLayoutParams().width);

        // dragged by the point 10, 12 inside it to 150, 300 on the screen (below the status bar)
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 12));
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 300));
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150, 300));
        int statusBar = statusBarHeight();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(150 - 10, params.x);
        assertEquals(300 - statusBar - 12, params.y);

        mDevice.display(1007, 2, null);
        assertTrue(Host.await(() -> windows().isEmpty(), 5000));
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
