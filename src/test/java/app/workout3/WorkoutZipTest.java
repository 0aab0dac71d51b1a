/*
 * Builds small zip files, runs ZipExtractor on them synchronously through its callback and checks
 * the outcome. One test extracts into a workout's folder and asks WorkoutFileUtils whether that
 * workout's data is complete. The other checks that entries with relative paths stay inside the
 * target.
 */
package app.workout3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A downloaded workout zip is unpacked into the workout's folder and checked before use. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutZipTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static File zip(File dir, String... names) throws Exception {
        // Always named pet.zip, so a second zip written to the same folder replaces the first.
        File file = new File(dir, "pet.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                // Names ending in / are folder entries and get no data; each file holds its own
                // name as bytes.
                if (!name.endsWith("/")) out.write(name.getBytes());
                out.closeEntry();
            }
        }
        return file;
    }

    /** Runs the extractor; returns the error it reported, or null when it finished. */
    private static Exception extract(File zip, File target) {
        // One-element arrays let the anonymous callback set values that the method reads
        // afterwards.
        Exception[] error = new Exception[1];
        boolean[] done = new boolean[1];
        new ZipExtractor(zip.getPath(), target.getPath(), new ZipExtractor.ExtractCallback() {
            public void onStart() { done[0] = true; }
            public void onComplete() { }
            public void onError(Exception e) { error[0] = e; }
            public void onProgress(int progress) { }
        }).extract();
        // Exactly one of the two must hold: a run that started reports no error, and an error
        // comes without onStart. The check only works because extract() has made its callbacks
        // before it returns.
        assertTrue(done[0] != (error[0] != null));
        return error[0];
    }

    @Test
    public void anUnpackedWorkoutIsCompleteOnlyWithItsDataAndLanguage() throws Exception {
        // Extracts into the folder holding the zip for id 42, version 3.
        File dir = WorkoutFileUtils.getZipFile(app, 42, 3).getParentFile();
        assertNull(extract(zip(dir, "workout/a.json", "language/en.json", "wimages/1.webp"), dir));
        assertTrue(WorkoutFileUtils.isDataComplete(app, 42, 3));

        File other = WorkoutFileUtils.getZipFile(app, 43, 1).getParentFile();
        // There is no language entry here, so id 43 is not complete; id 44 was never extracted.
        assertNull(extract(zip(other, "workout/a.json", "wimages/1.webp", "mimages/1.webp"), other));
        assertFalse(WorkoutFileUtils.isDataComplete(app, 43, 1));
        assertFalse(WorkoutFileUtils.isDataComplete(app, 44, 1));
    }

    @Test
    public void aSiblingFolderSharingTheTargetsNameIsOutsideIt() throws Exception {
        File root = new File(app.getFilesDir(), "zips");
        File target = new File(root, "data");
        target.mkdirs();
        // "./" and a plain file both resolve inside the target and extract without error.
        assertNull(extract(zip(root, "./", "ok.txt"), target));
        // ../data2 resolves to zips/data2, whose path begins with the same letters as zips/data
        // but lies outside it. The extractor must report an error and create nothing there.
        assertNotNull(extract(zip(root, "../data2/evil.txt"), target));
        assertFalse(new File(root, "data2").exists());
    }
}
