/*
 * Supports Google Drive use in three ways: a Play Services availability check cached for the
 * process, copying a download stream into a fixed cache file, and building a Drive client from a
 * credential. The availability check runs at most once, because any outcome, including an
 * exception, replaces the -1 sentinel.
 */
package app.drive;

import android.content.Context;

import com.google.api.services.drive.Drive;

import app.util.ErrorLogger;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GoogleDriveHelper
{
    // -1: not checked yet, 0: unavailable, 1: available
    private static int driveAvailability = -1;

    /**
     * Returns true only when the checker reported 0. The check runs on the first call only, and
     * its outcome tag is sent as an analytics event.
     */
    public static boolean isGoogleDriveAvailable(Context context) {
        if (driveAvailability == -1)
        {
            // This is set before the check, so an exception leaves the cached value at 0 and later
            // calls return false without retrying.
            driveAvailability = 0;
            try
            {
                String tag = "";
                int ret = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                if(ret == 0)
                {
                    tag = "可用";
                    driveAvailability = 1;
                }
                else
                {
                    tag = "不可用";
                }
                ErrorLogger.trackEventSample1(context, "Google drive检测", tag, "", null);
            }
            catch(Throwable e)
            {
                ErrorLogger.reportException(context, "canUseGoogleDrive", e, false);
            }
        }
        return driveAvailability == 1;
    }

    /**
     * Copies ins into the sync-down cache path and returns that path, or an empty string if any
     * IOException occurs.
     */
    public static String saveStreamToFile(Context context, InputStream ins)
    {
        String cachePath = CacheFilePaths.getSyncDownPath(context);
        FileOutputStream output = null;
        try
        {
            File cache = new File(cachePath);
            if(cache.exists()) {
                cache.delete();
            }
            cache.createNewFile();

            output = new FileOutputStream(cachePath);
            // Copies in 8192-byte chunks until read returns -1. Only len bytes of each read are
            // written, so a final short read of 100 bytes writes just 100.
            byte[] buf = new byte[8192];
            int len;
            while ((len = ins.read(buf)) != -1) {
                output.write(buf, 0, len);
            }
        }
        catch (IOException ex)
        {
            cachePath = "";
        }
        finally
        {
            // A failure closing the output skips closing the input stream
            try
            {
                if (output != null)
                    output.close();
                if (ins != null)
                    ins.close();
            }
            catch (IOException ex)
            {
            }
        }
        return cachePath;
    }

    /**
     * Builds a Drive client from the shared HTTP transport and the default JSON factory, with the
     * credential authorizing its requests.
     */
    public static Drive createDriveService(GoogleAccountCredential credential) {
        Drive service = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                .setApplicationName("StepTracker2")
                .build();
        return service;
    }
}
