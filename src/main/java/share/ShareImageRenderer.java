/*
 * Draws the edited picture held by the ImageEditState singleton onto a square bitmap and saves it
 * as a JPEG, reporting the path through OnSavedListener. capture starts render at 1920 pixels;
 * render sets the width, height and scale fields first, and drawBackground, drawOverlays and
 * drawText read them, so these fields are shared state valid for one render. scale is the output
 * size over the screen width, so positions and sizes from the on-screen editor grow to the output
 * size. On OutOfMemoryError render retries at the next smaller size in fallbackSizes.
 */
package share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;

import app.image.ImageEditState;

import app.style.BitmapOverlay;
import app.overlay.ShareEffect;
import app.style.TextOverlay;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ShareImageRenderer {

    /**
     * Side of the square output in pixels, set by render; width and height always hold the same
     * value.
     */
    int width;
    int height;
    /**
     * Sizes in descending order; render retries at the first one smaller than the size that ran
     * out of memory.
     */
    public final int[] fallbackSizes = new int[]{1920, 1024, 720, 540, 360};
    /**
     * Output size over screen width; a 1920 render on a 1080-pixel-wide screen gives about 1.78.
     */
    float scale=1f;

    /**
     * 渲染生成图片
     */
    private void render(Context context, int size, OnSavedListener listener) {
        // Runs on the calling thread and calls the listener before returning; the listener
        // receives null when saving failed, since saveBitmap returns null then.
        try {
            int dstSize = size;
            height=width=dstSize;
            scale= (float)dstSize/context.getResources().getDisplayMetrics().widthPixels;
            Bitmap bitmap = BitmapLoader.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint painter = new Paint();
            painter.setColor(Color.WHITE);
            painter.setStyle(Paint.Style.FILL);
            // White fill, so any part the background does not cover comes out white in the JPEG,
            // which has no alpha.
            canvas.drawRect(0f,0f,dstSize,dstSize,painter);

            //绘制背景
            drawBackground(context, canvas, painter);
            //绘制贴图
            drawOverlays(context, canvas, painter);

            String path = saveBitmap(bitmap, listener);
            Log.e("share_log",String.valueOf(path));
            if (listener != null) {
                listener.onSaved(path);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // The smallest size has no fallback, so the error is raised again there. Otherwise the
            // first smaller size is tried: 1920 fails to 1024, then 720, 540 and 360, after which
            // the OutOfMemoryError escapes to the caller of capture.
            if(size==fallbackSizes[fallbackSizes.length-1]){
                throw new OutOfMemoryError("Try all size but still OOM");
            }else {
                for (int i = 0; i < fallbackSizes.length; i++) {
                    if(fallbackSizes[i]<size){
                        //失败一次降一级
                        render(context,fallbackSizes[i],listener);
                        break;
                    }
                }
            }

        }
    }

    /**
     * 绘制背景图
     */
    private void drawBackground(Context context, Canvas canvas, Paint painter) {
        PaintFlagsDrawFilter setfil = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Bitmap bg;
        // With a Uri the picture is decoded again at output width; otherwise the in-memory bitmap
        // is drawn as is.
        if(ImageEditState.getInstance() .uri!=null){
             bg = BitmapLoader.loadBitmap(context, width, width, ImageEditState.getInstance() .uri, Bitmap.Config.ARGB_8888);
        }else {
            bg=ImageEditState.getInstance() .bitmap;
        }

        float[] values = new float[9];
        ImageEditState.getInstance().matrix.getValues(values);
        // Only the scale and translation entries of the editor's matrix are multiplied by scale,
        // mapping on-screen placement to the output; a translate of 100 becomes about 178 at 1920
        // on a 1080 screen.
        values[Matrix.MSCALE_X] *=scale;
        values[Matrix.MSCALE_Y] *=scale;
        values[Matrix.MTRANS_X] *=scale;
        values[Matrix.MTRANS_Y] *=scale;
        Matrix matrix =new Matrix();
        matrix.reset();
        matrix.setValues(values);

        painter.reset();
        painter.setFilterBitmap(true);
        painter.setAntiAlias(true);
        canvas.setDrawFilter(setfil);
        // A missing or recycled background leaves the white fill showing.
        if (bg != null&&!bg.isRecycled()) {
            canvas.drawBitmap(bg, matrix, painter);
        }
    }

    /**
     * 绘制图片上面的文字和贴图
     */
    private void drawOverlays(Context context, Canvas canvas, Paint painter) {
        //绘制文字
        ArrayList<TextOverlay> coures = ImageEditState.getInstance().courses;
        // Texts are drawn before bitmap overlays, so overlays cover text where they meet.
        if (coures != null) {
            for (TextOverlay course : coures) {
                drawText(context, canvas, painter, course);
            }
        }

        //绘制贴图
        ArrayList<BitmapOverlay> overlays = ImageEditState.getInstance().items;
        if (overlays != null) {
            for (BitmapOverlay overlay : overlays) {
                // offsetX and offsetY are fractions of the output side; with width 1920 and
                // offsetX 0.5 the overlay's left edge lands at 960.
                float x = width * overlay.offsetX;
                float y = height * overlay.offsetY;
                Matrix overlayMatrix = new Matrix();
                // Scale first, then translate, so the bitmap grows about its top-left corner
                // before it is moved.
                overlayMatrix.setScale(scale, scale);
                overlayMatrix.postTranslate(x, y);
                canvas.drawBitmap(overlay.bitmap, overlayMatrix, painter);
            }
        }

        ShareEffect effect = ImageEditState.getInstance().effect;
    }

    /**
     * 绘制文字
     */
    private void drawText(Context context, Canvas canvas, Paint painter, TextOverlay overlay) {
        if (overlay == null) {
            return;
        }

        // Reset clears what the previous text or the background step left on the shared painter.
        painter.reset();
        painter.setAntiAlias(true);
        // Text size is converted from sp to pixels for this screen, then multiplied by scale.
        painter.setColor(overlay.color);

        // 设置文字大小
        painter.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, overlay.textSize,
                context.getResources().getDisplayMetrics()) * scale);

        // 设置文字字体
        if (overlay.typeface != null) {
            painter.setTypeface(overlay.typeface);
        }

        // Both ratios zero keeps the origin at 0,0, so the baseline sits on the top edge.
        float dstX = 0, dstY = 0;
        // With width 1920 and a text 300 pixels wide, xRatio 0.25 gives x 480 and xRatio -0.1
        // gives 0.9 × 1920 − 300 = 1428; yRatio 0.5 gives y 960 minus the descent.
        if (overlay.xRatio != 0 || overlay.yRatio != 0) {
            // xRatio is width rate, yRatio is height rate.

            // 如果 xRatio >= 0, 从左向右绘制，那么文字原点x将等于该坐标位置，
            // 如果 xRatio < 0, 从右向左绘制，那么文字原点x将等于总宽度减去文字长度。
            dstX = overlay.xRatio >= 0 ? (float) width * overlay.xRatio : (overlay.xRatio + 1f) * (float) width
                    - painter.measureText(overlay.text);

            // descent是文字的底线位置，也就是 y 轴方向文字原点
            dstY = (overlay.yRatio >= 0 ? overlay.yRatio : 1f + overlay.yRatio) * (float) height
                    - painter.getFontMetrics().descent;
        }

        canvas.drawText(overlay.text, dstX, dstY, painter);
    }

    /**
     * 照片名称
     */
    private String createTimestamp() {
        // One-second resolution, so two saves in the same second share a file name and the later
        // overwrites the earlier.
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return s.format(new Date());
    }

    /**
     * 保存图片到本地
     */
    private String saveBitmap(Bitmap bitmap, OnSavedListener listener) {
        try {
            // Saved into the folder named by ImageEditState.path; any failure here, such as a
            // missing folder, returns null.
            File f = new File(ImageEditState.getInstance().path + "/" + createTimestamp() + ".jpg");
            FileOutputStream stream = new FileOutputStream(f);
            // Quality 100 keeps the highest JPEG quality; the stream is closed after writing.
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            } finally {
                stream.close();
            }
            return f.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 提供接口，直接调用，进行图片生成
     */
    public void capture(Context context, OnSavedListener listener) {
        // Always starts at the largest fallback size; the result arrives through listener before
        // this returns.
        render(context, 1920, listener);
    }

    /**
     * 图片生成后回调
     */
    public interface OnSavedListener {
        /**
         * path is the saved file's absolute path, or null when saving failed.
         */
        void onSaved(String path);
    }
}
