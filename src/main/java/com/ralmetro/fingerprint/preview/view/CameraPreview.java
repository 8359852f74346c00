/*
 * Turns raw 8-bit fingerprint sensor frames into grayscale bitmaps and paints them on a
 * SurfaceView. setChipType fixes the size of each sensor tile. updateBitmap then picks a layout by
 * binding mode: a single row, a 2x2 grid, a rotated column, a fused strip or a single image. It
 * decodes each tile from consecutive slices of the byte array and keeps the composed result in
 * mOriginalBitmap, which displayBitmap scales onto the surface. The SurfaceHolder callbacks record
 * whether the surface exists and its size, and each new update, surface change or destruction
 * recycles the previously held bitmap.
 */
package com.ralmetro.fingerprint.preview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralmetro.fingerprint.Constants;
import com.ralmetro.fingerprint.DelmarConstants;
import com.ralmetro.fingerprint.GFDelmarConfig;
import com.ralmetro.fingerprint.utils.UtilTools;

import java.util.ArrayList;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "Delmar_CameraPreview";
    /**
     * Full-surface destination rectangle, set only in surfaceChanged; displayBitmap stretches the
     * whole frame into it.
     */
    private Rect mSurfaceRect;
    public int mSinglePreprocessCol = 116;
    public int mSinglePreprocessRow = 112;
    /**
     * Pixels per tile, kept equal to col times row (116 * 112 = 12992); each tile occupies this
     * many consecutive bytes of the input frame.
     */
    public int mSingleBmpSize = 12992;
    /**
     * Output size of the 2x2 layout, matching two 120x180 tiles per side; setChipType does not
     * change these values.
     */
    public int m2X2BindingWidth = 240;
    public int m2X2BindingHeight = 360;
    private int mChipType = Constants.GF_CHIP_DELMAR_T_SE1;

    /**
     * The composed frame currently owned by this view; every path that replaces it recycles the
     * old one first.
     */
    private Bitmap mOriginalBitmap = null;
    /**
     * Guards the drawing methods so they never lock a canvas before surfaceCreated or after
     * surfaceDestroyed.
     */
    private boolean mSurfaceCreated = false;

    private final SurfaceHolder mSurfaceHolder;

    /**
     * Selects the tile dimensions for a chip type and recomputes the tile byte count. Call it
     * before updateBitmap, because every merge path slices the input by these values. For example,
     * CS_SE1 gives 114 * 178 = 20292 bytes per tile.
     */
    public void setChipType(int type) {
        Log.d(TAG, "chip type=" + type);
        mChipType = type;
        if ((mChipType == Constants.GF_CHIP_DELMAR_T_SE1) ||
            (mChipType == Constants.GF_CHIP_DELMAR_T_SE1_GM182)) {
            mSinglePreprocessCol = 120;
            mSinglePreprocessRow = 180;
        } else if ((mChipType == Constants.GF_CHIP_DELMAR_CS_SE1)) {
                mSinglePreprocessCol = 114;
                mSinglePreprocessRow = 178;
        } else if ((mChipType == Constants.GF_CHIP_DELMAR_CS_SE2)) {
                mSinglePreprocessCol = 114;
                mSinglePreprocessRow = 118;
        } else if ((mChipType == Constants.GF_CHIP_DELMAR_CS_SE3)) {
                mSinglePreprocessCol = 100;
                mSinglePreprocessRow = 100;
        } else if ((mChipType == Constants.GF_CHIP_DELMAR_T_SE5)) {
                mSinglePreprocessCol = 120;
                mSinglePreprocessRow = 120;
        } else {
            mSinglePreprocessCol = 116;
            mSinglePreprocessRow = 112;
        }

        mSingleBmpSize = mSinglePreprocessCol * mSinglePreprocessRow;
    }

    public int getSinglePreprocessCol() {
        return mSinglePreprocessCol;
    }

    public int getSinglePreprocessRow() {
        return mSinglePreprocessRow;
    }


    private Bitmap merge2x2ImgsBitmap(byte[] data,
                                      int cols,
                                      int rows,
                                      GFDelmarConfig configs) {
        int[] bmpData;
        int pixel;
        Rect dstRect;
        // The canvas targets this fixed-size bitmap, so each tile is scaled into its quadrant
        // rectangle rather than copied pixel for pixel.
        Bitmap bmp = Bitmap.createBitmap(m2X2BindingWidth, m2X2BindingHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // One reusable pixel buffer for all four tiles; the input must hold 4 * mSingleBmpSize
        // bytes.
        bmpData = new int[mSingleBmpSize];

        int centerX = 0;
        int centerY = 0;

        // the 2x2 layout always consists of four sensors
        for (int i = 0; i < 4; i++) {
            centerX += configs.mSensorCenterX[i];
            centerY += configs.mSensorCenterY[i];
        }

        // Integer mean of the four sensor centres, used as the origin for sorting sensors into
        // quadrants.
        centerX = centerX / 4;
        centerY = centerY / 4;

        for (int index = 0; index < 4; index++) {
            int offset = index * mSingleBmpSize;

            for (int i = 0; i < mSingleBmpSize; i++) {
                // Tile index selects a contiguous slice: tile 2 starts at byte 2 * mSingleBmpSize.
                byte value = data[i + offset];
                pixel = value & 0xff;
                // Replicates the unsigned byte into R, G and B under a full alpha, giving an
                // opaque gray pixel.
                bmpData[i] = 0xff000000 | (pixel << 16) | (pixel << 8) | (pixel << 0);
            }

            Bitmap tileBitmap = Bitmap.createBitmap(bmpData, mSinglePreprocessCol, mSinglePreprocessRow, Bitmap.Config.ARGB_8888);
            Log.d(TAG, "tempBmp.getWidth()=" + tileBitmap.getWidth() + " tempBmp.getHeight()=" + tileBitmap.getHeight());
            Matrix matrix = new Matrix();
            // Quadrant by position relative to the mean centre. With centres X {10,30,30,10} and Y
            // {10,10,30,30}, the mean is (20,20), which puts sensors 0 to 3 in top-left,
            // top-right, bottom-right and bottom-left. A sensor equal to the mean on either axis
            // falls through to bottom-left.
            if (configs.mSensorCenterX[index] < centerX && configs.mSensorCenterY[index] < centerY) {
                dstRect = new Rect(0, 0, mSinglePreprocessCol, mSinglePreprocessRow);
            } else if (configs.mSensorCenterX[index] > centerX && configs.mSensorCenterY[index] < centerY) {
                dstRect = new Rect(mSinglePreprocessCol, 0, m2X2BindingWidth, mSinglePreprocessRow);
            } else if (configs.mSensorCenterX[index] > centerX && configs.mSensorCenterY[index] > centerY) {
                dstRect = new Rect(mSinglePreprocessCol, mSinglePreprocessRow, m2X2BindingWidth, m2X2BindingHeight);
            } else {
                dstRect = new Rect(0, mSinglePreprocessRow, mSinglePreprocessCol, m2X2BindingHeight);
            }
            // Each tile is rotated by its own configured angle, after UtilTools aligns it, before
            // being placed.
            matrix.preRotate(UtilTools.getAlignedAngle(configs.mSensorRotateAngle[index]));
            Bitmap rotateBmp = Bitmap.createBitmap(tileBitmap, 0, 0, tileBitmap.getWidth(), tileBitmap.getHeight(), matrix, false);
            Log.d(TAG, "rotateBmp.getWidth()=" + rotateBmp.getWidth() + " rotateBmp.getHeight()=" + rotateBmp.getHeight());
            Rect srcRect = new Rect(0, 0, rotateBmp.getWidth(), rotateBmp.getHeight());
            Log.d(TAG, "index=" + index + " srcRect:" + srcRect + " dstRect:" + dstRect);
            // Passing both rectangles makes drawBitmap scale the rotated tile to the quadrant, so
            // a rotation that swaps width and height is still stretched to fit.
            canvas.drawBitmap(rotateBmp, srcRect, dstRect, null);
            // The intermediate bitmaps are released right after drawing, because only the composed
            // canvas bitmap is kept.
            tileBitmap.recycle();
            rotateBmp.recycle();
        }

        mOriginalBitmap = bmp;

        return mOriginalBitmap;
    }

    private Bitmap mergeSingleRowImgsBitmap(byte[] data,
                                            int cols,
                                            int rows,
                                            int sensorNum,
                                            boolean isRotate) {
        int[] bmpData;
        int pixel;
        Rect dstRect;
        // The strip is one tile high and sensorNum tiles wide, for example 4 * 120 = 480 by 180.
        Bitmap bmp = Bitmap.createBitmap(mSinglePreprocessCol * sensorNum, mSinglePreprocessRow, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        bmpData = new int[mSingleBmpSize];

        for (int index = 0; index < sensorNum; index++) {
            int offset = index * mSingleBmpSize;

            for (int i = 0; i < mSingleBmpSize; i++) {
                byte value = data[i + offset];
                pixel = value & 0xff;
                bmpData[i] = 0xff000000 | (pixel << 16) | (pixel << 8) | (pixel << 0);
            }

            Bitmap tileBitmap = Bitmap.createBitmap(bmpData, mSinglePreprocessCol, mSinglePreprocessRow, Bitmap.Config.ARGB_8888);
            // Tiles are placed right to left. With 4 sensors of width 120, tile 0 lands at x
            // 360..480 and tile 3 at x 0..120.
            dstRect = new Rect(mSinglePreprocessCol * (sensorNum - index - 1), 0, mSinglePreprocessCol * (sensorNum - index), mSinglePreprocessRow);
            Rect srcRect = new Rect(0, 0, tileBitmap.getWidth(), tileBitmap.getHeight());
            Log.d(TAG, "index=" + index + " srcRect:" + srcRect + " dstRect:" + dstRect);

            // On the T_SE1 variants each tile is turned 180 degrees before placement; other chips
            // draw it unrotated.
            if ((mChipType == Constants.GF_CHIP_DELMAR_T_SE1) ||
               (mChipType == Constants.GF_CHIP_DELMAR_T_SE1_GM182)) {
                Matrix matrix = new Matrix();
                matrix.preRotate(180);
                Bitmap rotateBmp = Bitmap.createBitmap(tileBitmap, 0, 0, tileBitmap.getWidth(), tileBitmap.getHeight(), matrix, false);
                canvas.drawBitmap(rotateBmp, srcRect, dstRect, null);
                rotateBmp.recycle();
            } else {
                canvas.drawBitmap(tileBitmap, srcRect, dstRect, null);
            }
            tileBitmap.recycle();
        }

        // The finished strip is then rotated as a whole: 90 degrees for the column layout, which
        // swaps width and height (480x180 becomes 180x480), or 180 degrees otherwise.
        if (isRotate) {
            Matrix matrix = new Matrix();
            matrix.preRotate(90);
            mOriginalBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
            bmp.recycle();
        } else {
            Matrix matrix = new Matrix();
            // just rotate 180
            matrix.preRotate(180);
            mOriginalBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
            bmp.recycle();
        }

        return mOriginalBitmap;
    }

    /**
     * Decodes only the tile at position fusionImgCount in the data, then rotates it by sensor 0's
     * aligned angle when that angle is positive and auto-rotate is on.
     */
    private Bitmap displayFusionImgOnly(GFDelmarConfig configs, byte[] data,
                                        int fusionImgCount) {
        Bitmap bitmap;

        Log.d(TAG, "displayFusionImgOnly mSingleBmpSize=" + mSingleBmpSize);
        Log.d(TAG, "displayFusionImgOnly mSinglePreprocessCol="
                + mSinglePreprocessCol);
        Log.d(TAG, "displayFusionImgOnly mSinglePreprocessRow="
                + mSinglePreprocessRow);
        bitmap = processBmp(data, fusionImgCount * mSingleBmpSize, mSingleBmpSize);


        int angle = UtilTools.getAlignedAngle(configs.mSensorRotateAngle[0]);

        if (angle > 0 && mAutoRotateEnabled) {
            Matrix matrix = new Matrix();
            matrix.preRotate(angle);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                    false);
        }
        return bitmap;
    }

    /**
     * Decodes sensorNum consecutive tiles and lays them out left to right in index order, unlike
     * mergeSingleRowImgsBitmap. Every tile uses sensor 0's rotation angle.
     */
    private Bitmap mergeSingleRowFusionImgsBitmap(GFDelmarConfig configs, byte[] data,
                                                  int sensorNum, boolean isRotate) {
        Bitmap bmp;
        List<Bitmap> bmps = new ArrayList<Bitmap>();
        Rect dstRect;

        Log.d(TAG, "mergeSingleRowFusionImgsBitmap mSingleBmpSize="
                + mSingleBmpSize);
        Log.d(TAG, "mergeSingleRowFusionImgsBitmap mSinglePreprocessCol="
                + mSinglePreprocessCol);
        Log.d(TAG, "mergeSingleRowFusionImgsBitmap mSinglePreprocessRow="
                + mSinglePreprocessRow);
        for (int index = 0; index < sensorNum; index++) {
            int offset = index * mSingleBmpSize;
            bmps.add(processBmp(data, offset, mSingleBmpSize));
        }

        // The width is taken from the number of decoded tiles, which equals the sensorNum passed
        // in.
        sensorNum = bmps.size();
        bmp = Bitmap.createBitmap(mSinglePreprocessCol * sensorNum, mSinglePreprocessRow,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        for (int index = 0; index < sensorNum; index++) {

            dstRect = new Rect(mSinglePreprocessCol * index, 0,
                    mSinglePreprocessCol * (index + 1), mSinglePreprocessRow);
            Rect srcRect = new Rect(0, 0, bmps.get(index).getWidth(),
                    bmps.get(index).getHeight());
            Log.d(TAG, "index=" + index + " srcRect:" + srcRect + " dstRect:"
                    + dstRect);

            int angle = UtilTools.getAlignedAngle(configs.mSensorRotateAngle[0]);

            if (angle > 0 && mAutoRotateEnabled) {
                Matrix matrix = new Matrix();
                matrix.preRotate(angle);
                // The rotated copy is scaled into the same slot as the unrotated tile would use,
                // so a 90-degree turn is stretched back to the slot's shape.
                Bitmap rotateBmp = Bitmap.createBitmap(bmps.get(index), 0, 0, bmps.get(index).getWidth(), bmps.get(index).getHeight(), matrix, false);
                canvas.drawBitmap(rotateBmp, srcRect, dstRect, null);
                rotateBmp.recycle();
            } else {
                canvas.drawBitmap(bmps.get(index), srcRect, dstRect, null);
            }

            // Each decoded tile is recycled once drawn, because only the strip survives.
            bmps.get(index).recycle();
        }

        if (isRotate) {
            Matrix matrix = new Matrix();
            matrix.preRotate(90);
            mOriginalBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                    bmp.getHeight(), matrix, false);
            bmp.recycle();
        } else {
            // Without isRotate the strip itself becomes the held frame, so it is not recycled
            // here.
            mOriginalBitmap = bmp;
        }
        Log.d(TAG, " resultBitmap.getWidth():" + bmp.getWidth()
                + " resultBitmap.getHeight():" + bmp.getHeight());
        return mOriginalBitmap;
    }

    /**
     * Decodes size bytes starting at startIndex into one tile of the current col x row size. Zero
     * bytes map to opaque black and other bytes to opaque gray, so size must equal col * row.
     */
    private Bitmap processBmp(byte[] data, int startIndex, int size) {
        int pixel;
        int[] bmpData = new int[size];
        for (int i = 0, j = startIndex; i < size; i++, j++) {
            byte value = data[j];
            if (value == 0) {
                bmpData[i] = 0xff000000;
            } else {
                pixel = value & 0xff;
                bmpData[i] = 0xff000000 | (pixel << 16) | (pixel << 8) | (pixel << 0);
            }
        }

        return Bitmap.createBitmap(bmpData, mSinglePreprocessCol, mSinglePreprocessRow,
                Bitmap.Config.ARGB_8888);
    }

    /**
     * Entry point for a new frame. It recycles the held bitmap, composes a new one by binding mode
     * and returns its {width, height}. It returns {0, 0} when no bitmap results, as for the 2X4
     * and 4X2 modes. displayBitmap must be called afterwards to show the frame.
     */
    public int[] updateBitmap(byte[] data, int cols, int rows,
                              int imgsBindingMethod, GFDelmarConfig configs, int subgraphNum,
                              int fusionImageNum) {
        int[] bmpData;
        int pixel;
        // The sensor count for the row layouts comes from the config, not from the data length.
        int sensorNum = configs.mSensorNum;

        if (mOriginalBitmap != null) {
            mOriginalBitmap.recycle();
            mOriginalBitmap = null;
        }

        Log.d(TAG, "updateBitmap sensorNum:" + sensorNum
                + " bindingMode:" + imgsBindingMethod);
        switch (imgsBindingMethod) {
            case DelmarConstants.SENSOR_BINDING_MODE_1X4:
                Log.d(TAG, "updateBitmap BINDING_1x4 images");
                mOriginalBitmap = mergeSingleRowImgsBitmap(data, cols, rows,
                        sensorNum, false);
                break;
            case DelmarConstants.SENSOR_BINDING_MODE_2X2:
                Log.d(TAG, "updateBitmap BINDING_2X2 images");
                mOriginalBitmap = merge2x2ImgsBitmap(data, cols, rows, configs);
                break;
            case DelmarConstants.SENSOR_BINDING_MODE_4X1:
                Log.d(TAG, "updateBitmap BINDING_4X1 images");
                mOriginalBitmap = mergeSingleRowImgsBitmap(data, cols, rows, sensorNum, true);
                break;
            // These two modes build nothing, so mOriginalBitmap stays null after the recycle
            // above.
            case DelmarConstants.SENSOR_BINDING_MODE_2X4:
            case DelmarConstants.SENSOR_BINDING_MODE_4X2:
                break;
            default:
                // The fusion path is taken only when both the subgraph count and the fusion image
                // count exceed 1 and the frame is wider than one tile.
                if (subgraphNum > 1 && fusionImageNum > 1 && cols > mSinglePreprocessCol) {
                    Log.d(TAG, "updateBitmap BINDING_1x5 images");
                    // One more tile than the subgraph count is merged, for example subgraphNum 4
                    // gives the five-tile strip logged as 1x5.
                    mOriginalBitmap = mergeSingleRowFusionImgsBitmap(configs, data,
                            subgraphNum + 1, false);
                } else {
                    Log.d(TAG, "updateBitmap single image");
                    // Fallback: the whole array is one cols x rows image, so data must hold at
                    // least cols * rows bytes for createBitmap.
                    bmpData = new int[data.length];
                    for (int i = 0; i < data.length; i++) {
                        byte value = data[i];
                        pixel = value & 0xff;
                        bmpData[i] = 0xff000000 | (pixel << 16) | (pixel << 8) | (pixel << 0);
                    }

                    Bitmap bitmap = Bitmap.createBitmap(bmpData, cols, rows, Bitmap.Config.ARGB_8888);

                    int angle = UtilTools.getAlignedAngle(configs.mSensorRotateAngle[0]);

                    // Rotation applies only for a positive aligned angle with auto-rotate enabled;
                    // the unrotated source is recycled once its rotated copy exists.
                    if (angle > 0 && mAutoRotateEnabled) {
                        Matrix matrix = new Matrix();
                        matrix.preRotate(angle);
                        mOriginalBitmap = Bitmap
                                .createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                        bitmap.getHeight(), matrix, false);
                        bitmap.recycle();
                    } else {
                        mOriginalBitmap = bitmap;
                    }

                }
                break;
        }

        if (mOriginalBitmap != null) {
            return new int[]{mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight()};
        } else {
            return new int[]{0, 0};
        }
    }

    /**
     * Replaces whatever is on the surface with red text centred on a black background. It locks
     * the same holder monitor as displayBitmap, so the two never draw at once.
     */
    public void showInvalidPressWarning() {
        Paint paint = new Paint();
        // Returns before any drawing until surfaceCreated has run, and again after
        // surfaceDestroyed.
        if (!mSurfaceCreated) {
            return;
        }
        synchronized (mSurfaceHolder) {
            Canvas canvas = mSurfaceHolder.lockCanvas();
            // lockCanvas can return null when the surface is not ready; the method then returns
            // without drawing.
            if (canvas == null) {
                return;
            }
            paint.setStrokeWidth(8);
            paint.setTextSize(40);
            paint.setColor(Color.RED);
            paint.setTextAlign(Paint.Align.LEFT);

            Rect bounds = new Rect();
            String invalidPressString = "Invalid\n Press";
            paint.getTextBounds(invalidPressString, 0, invalidPressString.length(), bounds);

            canvas.drawColor(Color.BLACK);
            // Centres horizontally by subtracting half the measured text width, and vertically by
            // shifting the baseline down by half its height.
            canvas.drawText("Invalid\n Press", getMeasuredWidth() / 2
                            - bounds.width() / 2,
                    getMeasuredHeight() / 2 + bounds.height() / 2, paint);

            // all done
            mSurfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Paints the held frame stretched over the whole surface, or fills it with gray when no frame
     * is held. It relies on surfaceChanged having set mSurfaceRect.
     */
    public void displayBitmap() {
        if (!mSurfaceCreated) {
            return;
        }
        synchronized (mSurfaceHolder) {
            Canvas canvas = mSurfaceHolder.lockCanvas();
            if (canvas == null) {
                return;
            }
            if (mOriginalBitmap != null) {
                canvas.drawBitmap(mOriginalBitmap, null, mSurfaceRect, null);
            } else {
                canvas.drawColor(Color.GRAY);
            }

            // all done
            mSurfaceHolder.unlockCanvasAndPost(canvas);
        }

    }

    /**
     * When false, every single-image and fusion path skips the configured rotation. The merge
     * paths for 1x4, 4x1 and 2x2 ignore it.
     */
    private boolean mAutoRotateEnabled;

    public void setAutoRotateEnabled(boolean mAutoRotateEnabled) {
        this.mAutoRotateEnabled = mAutoRotateEnabled;
    }

    public CameraPreview(Context context) {
        this(context, null);
    }

    /**
     * Registers this view for its own surface callbacks; auto-rotate starts enabled.
     */
    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceHolder = this.getHolder();
        mSurfaceHolder.addCallback(this);
        mAutoRotateEnabled = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
        // From here the drawing methods may lock the canvas.
        mSurfaceCreated = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.d(TAG, "surfaceChanged, width = " + width + ", height = " + height);
        // Updated on every size change so later frames fill the new surface size.
        mSurfaceRect = new Rect(0, 0, width, height);
        // The held frame is drawn once at the new size and then released, so later displayBitmap
        // calls paint gray until updateBitmap supplies a new frame.
        displayBitmap(); // redraw
        if (mOriginalBitmap != null) {
            mOriginalBitmap.recycle();
            mOriginalBitmap = null;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        // Frees the held frame and blocks further drawing, because the surface can no longer be
        // locked.
        if (mOriginalBitmap != null) {
            mOriginalBitmap.recycle();
            mOriginalBitmap = null;
        }
        mSurfaceCreated = false;
    }



}
