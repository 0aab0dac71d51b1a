/*
 * Glide encoder that writes an image input stream to a file. It first defers to any encoder stored
 * in the Options under DecodeOptions.encoderOption. Otherwise it copies the stream unchanged
 * through a pooled 65536-byte buffer. It returns true only after the whole stream is written and
 * the file closed; an IOException is logged at debug level and reported as false.
 */
package app.encoder;

import android.util.Log;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import imageloader.DecodeOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes an image to a file from an {@link java.io.InputStream}.
 */
public class FileStreamEncoder implements Encoder<InputStream> {
    private final ArrayPool pool;

    public FileStreamEncoder(ArrayPool pool) {
        this.pool = pool;
    }

    @Override
    public boolean encode(InputStream data, File file, Options options) {
        // if a custom encoder is set in the options, delegate to it
        Encoder oldEncoder = options.get(DecodeOptions.encoderOption);
        // When delegating, the pooled buffer is never taken, so there is nothing to return.
        if (oldEncoder != null) {
            return oldEncoder.encode(data, file, options);
        }
        byte[] buffer = pool.get(65536, byte[].class);
        boolean success = false;
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            int read;
            while ((read = data.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            // The explicit close makes a flush failure end as false before success is set.
            os.close();
            success = true;
        } catch (IOException e) {
            if (Log.isLoggable("RegisterEncoder", Log.DEBUG)) {
                Log.d("RegisterEncoder", "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // Do nothing.
                }
            }
            // Returning the buffer in finally keeps the pool balanced whether the copy succeeds or
            // throws.
            pool.put(buffer);
        }
        return success;
    }
}
