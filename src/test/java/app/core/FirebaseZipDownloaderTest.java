/*
 * Checks that a cover or image zip is taken from the storage server, installed, and then reported
 * ready. A zip is only used when it exists and its version.txt meets the version asked for. Each
 * test serves a zip as a file and runs the downloader. It then reads the status codes that the
 * downloader posts to a main-looper handler, where 101 marks success and -1 marks failure.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The plan cover images come as a zip from the storage server, checked before use. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseZipDownloaderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> status = new ArrayList<>();
    /**
     * Records arg1 of every message, so lastStatus can read the newest code the downloader sent.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), m -> {
        status.add(m.arg1);
        return true;
    });

    /** Puts a zip holding version.txt on the (local) storage server under name. */
    private static void serve(String name, String version) throws Exception {
        // The zip is written under the Firebase app's files directory, at the same storage path
        // the downloader is given. It holds one entry, version.txt, whose text is the version
        // checked against the required one.
        File file = new File(FirebaseApp.initializeApp(RuntimeEnvironment.getApplication()).getApplicationContext().getFilesDir(),
                "firebase-storage/default/" + name);
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("version.txt"));
            out.write(version.getBytes());
            out.closeEntry();
        }
    }

    private int lastStatus() throws Exception {
        // Polls up to 100 times, 20 ms apart (about two seconds), running queued main-looper
        // messages each time. It stops early at 101 or -1 and otherwise returns the newest code.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            int last = status.isEmpty() ? 0 : status.get(status.size() - 1);
            if (last == 101 || last == -1) {
                return last;
            }
            Thread.sleep(20);
        }
        return status.get(status.size() - 1);
    }

    @Test
    public void theCoverPackIsDownloadedOnceAndThenFoundReady() throws Exception {
        serve("res/cover_image.zip", "1");
        FirebaseZipDownloader covers = new FirebaseZipDownloader("res/cover_image.zip", "cover_image.zip", 1);
        // Nothing is installed yet, so startDownload reports it cannot use the pack.
        assertFalse(covers.startDownload(app, handler, null));
        covers.downloadAndInstall(app);
        assertEquals(101, lastStatus());
        assertTrue(covers.isDownloaded(app));

        status.clear();
        // A fresh instance with the same names finds the installed pack on disk, returns true and
        // still reports 101.
        assertTrue(new FirebaseZipDownloader("res/cover_image.zip", "cover_image.zip", 1).startDownload(app, handler, null));
        assertEquals(101, lastStatus());
    }

    @Test
    public void aMissingOrTooOldPackIsNotUsed() throws Exception {
        FirebaseZipDownloader missing = new FirebaseZipDownloader("res/none.zip", "none.zip", 1);
        missing.startDownload(app, handler, null);
        missing.downloadAndInstall(app);
        // No file at the storage path ends in -1 and leaves nothing installed.
        assertEquals(-1, lastStatus());
        assertFalse(missing.isDownloaded(app));

        serve("assets/images_3.zip", "1");
        // The served zip says version 1 but 2 is required, so the pack is not taken as installed.
        // The final status is only waited for, not asserted.
        FirebaseZipDownloader images = new FirebaseZipDownloader("assets/images_3.zip", "images.zip", 2);
        images.startDownload(app, handler, null);
        images.downloadAndInstall(app);
        lastStatus();
        assertFalse(images.isDownloaded(app));
    }
}
