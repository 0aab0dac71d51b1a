package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A kept resource pack counts as downloaded only when it opens and is new enough. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseZipDownloaderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final FirebaseZipDownloader images = new FirebaseZipDownloader("assets/images_3.zip", "images.zip", 2);

    private void keep(String version) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(FirebaseZipDownloader.getLocalFile(app, "images.zip")))) {
            zip.putNextEntry(new ZipEntry(version == null ? "a.png" : "version.txt"));
            zip.write(version == null ? new byte[] {1} : version.getBytes());
            zip.closeEntry();
        }
    }

    @Test
    public void onlyAPackOfTheNeededVersionIsReady() throws Exception {
        assertFalse(images.isDownloaded(app));
        keep("2");
        assertTrue(images.isDownloaded(app));
        keep("1");
        assertFalse(images.isDownloaded(app));
        keep(null);
        assertFalse(images.isDownloaded(app));
        new FileOutputStream(FirebaseZipDownloader.getLocalFile(app, "images.zip")).close();
        assertFalse(images.isDownloaded(app));
    }
}
