/*
 * Glide bitmap transformation that box-blurs an image. transform copies the pixels out, runs
 * blurRows twice with width and height swapped between the passes, and writes the result into a
 * bitmap taken from Glide's pool. equals, hashCode and updateDiskCacheKey all depend only on the
 * radius, so Glide caches each radius separately.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Blurs a bitmap with a box blur of the given radius, one pass along the rows and one along the
 * columns.
 */
public class ImageTransformation extends BitmapTransformation {

    private static final String ID = "unnamed.ImageTransformation";

    private final int radius;

    public ImageTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Two buffers of the full pixel count; the passes trade them, so after the second pass the
        // final image is back in pixels.
        int[] pixels = new int[width * height];
        int[] turned = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);

        // Each pass writes its result turned by a quarter, so the second pass blurs the columns
        // and turns the image back.
        blurRows(pixels, turned, width, height);
        blurRows(turned, pixels, height, width);

        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // setPixels overwrites every pixel, so old content of a reused pool bitmap does not show
        // through.
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Writes each blurred row as a column of out, which has height columns, so pixel (x, y) lands
     * at x * height + y. Example with radius 1 and blue values 0, 30, 60: the first window reads
     * indexes 0, 0, 1 for a sum of 30, giving 10; then 60 is added and 0 dropped (sum 90, giving
     * 30), then 60 is added and 0 dropped again (sum 150, giving 50).
     */
    private void blurRows(int[] in, int[] out, int width, int height) {
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            // The window covers x - radius .. x + radius, clamped to the row's ends.
            for (int i = -radius; i <= radius; i++) {
                int c = in[row + Math.min(Math.max(i, 0), width - 1)];
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            int size = 2 * radius + 1;
            for (int x = 0; x < width; x++) {
                // Each value is written before the window slides; each step then adds the pixel
                // entering on the right and drops the one leaving on the left, both clamped to the
                // row, so a row costs the same for any radius.
                out[x * height + y] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | (b / size);
                int add = in[row + Math.min(x + radius + 1, width - 1)];
                int drop = in[row + Math.max(x - radius, 0)];
                a += (add >>> 24) - (drop >>> 24);
                r += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                b += (add & 0xff) - (drop & 0xff);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageTransformation && ((ImageTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The id bytes are followed by the radius as 4 big-endian bytes, so the disk keys for
        // different radii differ.
        messageDigest.update(ID.getBytes(CHARSET));
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }
}
