package com.ralmetro.fingerprint.preview;

import static com.ralmetro.fingerprint.FreshApp.statusBarHeight;
import static com.ralmetro.fingerprint.FreshApp.windows;
import static com.ralmetro.fingerprint.utils.UtilToolsTest.sensors;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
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

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PreviewControlService bound as a client binds it, over the manager, the fingerprint service and
 * the device stand-in, whose sensor (chip 0x101: 114 x 178 px tiles) is turned by 90 degrees and
 * whose image, stubs/preview.pgm, is 40 x 56 px. Robolectric's screen is 320 x 470 px, so the
 * preview's side is 64 px.
 */
@RunWith(RobolectricTestRunner.class)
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

    /**
     * What createBitmap(source, 0, 0, width, height, matrix, false) did to the source that a frame
     * was made from, as a matrix from the source's pixels to the frame's: legacy graphics record
     * it, but leave the frame without pixels.
     */
    private static Matrix turnOf(Bitmap frame) {
        Matrix turn = new Matrix(shadowOf(frame).getCreatedFromMatrix());
        RectF bounds = new RectF(0, 0, shadowOf(frame).getCreatedFromWidth(),
                shadowOf(frame).getCreatedFromHeight());
        turn.mapRect(bounds);
        turn.postTranslate(-bounds.left, -bounds.top);
        return turn;
    }

    /** The pixel at x, y of a frame turned from another bitmap: its source's pixel there. */
    private static int pixel(Bitmap frame, int x, int y) {
        Matrix back = new Matrix();
        turnOf(frame).invert(back);
        float[] point = {x + 0.5f, y + 0.5f};
        back.mapPoints(point);
        return shadowOf(frame).getCreatedFromBitmap().getPixel((int) point[0], (int) point[1]);
    }

    private static final Pattern DRAWN = Pattern.compile(
            "(rotate ([-.\\d]+)].*)?at \\((\\d+),(\\d+)\\) with height=(\\d+) and width=(\\d+)");

    /**
     * The tiles merged into a frame, in the order drawn: the place each takes in the frame, as
     * "left,top width x height", and its turn in degrees. Legacy graphics keep no pixels drawn on
     * a canvas, only a line of description for each bitmap drawn (its own turn included); a frame
     * turned as a whole turns its tiles with it.
     */
    private static List<String> tilesIn(Bitmap frame) {
        Bitmap merged = frame;
        Matrix turn = new Matrix();
        if (shadowOf(frame).getCreatedFromMatrix() != null) {
            merged = shadowOf(frame).getCreatedFromBitmap();
            turn = turnOf(frame);
        }
        float[] values = new float[9];
        turn.getValues(values);
        double frameTurn =
                Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
        List<String> tiles = new ArrayList<>();
        Matcher drawn = DRAWN.matcher(shadowOf(merged).getDescription());
        while (drawn.find()) {
            int left = Integer.parseInt(drawn.group(3));
            int top = Integer.parseInt(drawn.group(4));
            RectF place = new RectF(left, top, left + Integer.parseInt(drawn.group(6)),
                    top + Integer.parseInt(drawn.group(5)));
            turn.mapRect(place);
            double tileTurn = drawn.group(2) == null ? 0 : Double.parseDouble(drawn.group(2));
            tiles.add(String.format("%.0f,%.0f %.0fx%.0f turned %d", place.left, place.top,
                    place.width(), place.height(), Math.round(frameTurn + tileTurn + 360) % 360));
        }
        return tiles;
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
            assertEquals(grey(image[p[1] * 40 + p[0]]), pixel(frame, 55 - p[1], p[0]));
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

    @Test
    public void aRowOfFourTilesMergesLeftToRightUpright() throws Exception {
        CameraPreview preview = new CameraPreview(RuntimeEnvironment.getApplication());
        preview.setChipType(1);
        GFDelmarConfig config = sensors(300, 1800, 450, 1800, 600, 1800, 750, 1800);

        int[] size = preview.updateBitmap(new byte[4 * 120 * 180], 480, 180, 1, config, 0, 0);

        assertArrayEquals(new int[]{480, 180}, size);
        // tile i, drawn i-th, lands at 120 i upright
        assertEquals(List.of("0,0 120x180 turned 0", "120,0 120x180 turned 0",
                "240,0 120x180 turned 0", "360,0 120x180 turned 0"), tilesIn(frameOf(preview)));
    }

    @Test
    public void fourTilesInASquareGoToTheirSensorsQuartersTurnedByTheirAngles() throws Exception {
        CameraPreview preview = new CameraPreview(RuntimeEnvironment.getApplication());
        preview.setChipType(1);
        // bottom right, top left, bottom left, top right
        GFDelmarConfig config = sensors(700, 1900, 400, 1600, 400, 1900, 700, 1600);
        config.mSensorRotateAngle[1] = 180f;

        int[] size = preview.updateBitmap(new byte[4 * 120 * 180], 240, 360, 2, config, 0, 0);

        assertArrayEquals(new int[]{240, 360}, size);
        // the tiles as drawn, in the data's order: each in its sensor's quarter, the top left one
        // turned half round by its angle
        assertEquals(List.of("120,180 120x180 turned 0", "0,0 120x180 turned 180",
                "0,180 120x180 turned 0", "120,0 120x180 turned 0"), tilesIn(frameOf(preview)));
    }
}
