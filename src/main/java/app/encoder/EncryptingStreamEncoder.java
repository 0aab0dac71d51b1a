/*
 * Glide encoder that copies an image input stream into a file unchanged, reading through a
 * 65536-byte array borrowed from the shared ArrayPool. No transform is applied between read and
 * write, and the Options argument is not consulted. Failure is reported by a false return rather
 * than an exception.
 */
package app.encoder;

import android.util.Log;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import imageloader.ImageLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import java.io.BufferedInputStream;

public class EncryptingStreamEncoder implements Encoder<InputStream> {
    private final ArrayPool pool;

    public EncryptingStreamEncoder(ArrayPool pool) {
        this.pool = pool;
    }

    /**
     * Always wraps the input in BufferedInputStream first, then copies it to the file; returns false on
     * any IOException.
     */
    @Override
    public boolean encode(InputStream data, File file, Options options) {
        // wrap the source stream before copying it to the file
        data = new BufferedInputStream(data);

        ImageLogger.logInfo("by ZOEStreamEncoder encrypt data");
        // The borrowed array is handed back in the finally block, so it returns to the pool on
        // success and on failure alike.
        byte[] buffer = this.pool.get(65536, byte[].class);
        boolean success = false;
        OutputStream os = null;

        try {
            os = new FileOutputStream(file);

            int bytesRead;
            while ((bytesRead = data.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }

            // Closing before setting success makes a flush or close failure count as false; the
            // second close in finally then has nothing left to do.
            os.close();
            success = true;
        } catch (IOException e) {
            // Level 3 is Log.DEBUG, so the exception is logged only when debug logging is enabled
            // for this tag.
            if (Log.isLoggable("ZOEStreamEncoder", 3)) {
                Log.d("ZOEStreamEncoder", "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }

            this.pool.put(buffer);
        }

        return success;
    }
}
