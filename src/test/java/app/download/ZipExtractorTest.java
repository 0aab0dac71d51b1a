/*
 * Checks that unpacking a resource zip writes only inside the target folder. Entries whose paths
 * lead out of it are skipped, and extraction still finishes.
 */
package app.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A downloaded resource zip is unpacked into its folder only. */
@RunWith(RobolectricTestRunner.class)
public class ZipExtractorTest {

    @Test
    public void aSiblingFolderSharingTheOutputFoldersNameIsSkipped() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "explore");
        File target = new File(root, "data");
        target.mkdirs();
        File zip = new File(root, "res.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // "../data2/evil.txt" resolves to a sibling of data whose path starts with the same
            // characters. A plain string-prefix check would let it through, so it must be skipped.
            for (String name : new String[] {"./", "a/ok.txt", "../data2/evil.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                // Directory entries end in "/" and carry no bytes. File entries hold their own
                // name as content.
                if (!name.endsWith("/")) out.write(name.getBytes());
                out.closeEntry();
            }
        }
        // A one-element array lets the anonymous callback set a flag the test can read.
        boolean[] finished = new boolean[1];
        new ZipExtractor(zip.getPath(), target.getPath(), new ExtractCallback() {
            public void onStart() { }
            public void onProgress(int percent) { }
            public void onError(Exception e) { }
            public void onFinish() { finished[0] = true; }
        }).run();
        assertTrue(finished[0]);
        assertTrue(new File(target, "a/ok.txt").exists());
        // The sibling's file must not exist, while the normal entry is written beneath the target.
        assertFalse(new File(root, "data2/evil.txt").exists());
    }
}
