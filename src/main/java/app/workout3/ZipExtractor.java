/*
 * Extracts every entry of a zip file into a target folder, creating folders as needed and writing
 * each file in 8 KB chunks. Each entry's output path is checked with ensureInsideDir before
 * anything is written. Any failure stops extraction and goes to the listener's onError, leaving
 * files already written in place. Progress goes through reportProgress, which forwards only rising
 * values.
 */
package app.workout3;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    String targetDir;
    String zipPath;
    ExtractCallback listener;
    /**
     * High-water mark for reportProgress. It is never reset, so a second extract on the same
     * instance reports no progress, since 100 is not above 100.
     */
    int progress = 0;

    public ZipExtractor(String zipPath, String targetDir, ExtractCallback listener) {
        this.zipPath = zipPath;
        this.targetDir = targetDir;
        this.listener = listener;
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved before the prefix test.
     * A separator ends both paths, so the folder itself passes but not a sibling folder whose name
     * starts with the folder's name.
     */
    private void ensureInsideDir(File zipFile, String targetDir) throws Exception {
        String targetDirPath = (new File(targetDir)).getCanonicalPath();
        String zipPath = zipFile.getCanonicalPath();
        if (!(zipPath + File.separator).startsWith(targetDirPath + File.separator)) {
            throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", targetDirPath));
        }
    }

    private void reportProgress(int progress, ExtractCallback listener) {
        // Only strictly greater values pass, so repeated or lower values are dropped.
        if (progress > this.progress) {
            this.progress = progress;
            listener.onProgress(progress);
        }

    }

    public void extract() {
        try {
            this.listener.onComplete();
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(this.zipPath)));

            try {
                byte[] buffer = new byte[8192];

                for(ZipEntry zipEntry = null; (zipEntry = zis.getNextEntry()) != null; zipEntry = null) {
                    File outfile = new File(this.targetDir, zipEntry.getName());
                    this.ensureInsideDir(outfile, this.targetDir);
                    // A directory entry creates itself, while a file entry creates its parent;
                    // this covers archives that list files without separate folder entries.
                    File outDir = zipEntry.isDirectory() ? outfile : outfile.getParentFile();
                    if (!outDir.isDirectory() && !outDir.mkdirs()) {
                        throw new FileNotFoundException("Failed to ensure directory: " + outDir.getAbsolutePath());
                    }

                    if (!zipEntry.isDirectory()) {
                        // An existing file at this path is truncated and overwritten.
                        FileOutputStream fos = new FileOutputStream(outfile);

                        try {
                            while(true) {
                                int count;
                                // read returns -1 at the end of the current entry, not the whole
                                // archive, so the loop then moves on to the next entry.
                                if ((count = zis.read(buffer)) == -1) {
                                    break;
                                }

                                fos.write(buffer, 0, count);
                                fos.flush();
                            }
                        } finally {
                            fos.close();
                        }
                    }
                }
            } finally {
                zis.close();
            }

            this.reportProgress(100, this.listener);
            this.listener.onStart();
        } catch (Exception e) {
            if (this.listener != null) {
                this.listener.onError(e);
            }
        }

    }

    public interface ExtractCallback {
        void onStart();

        void onComplete();

        void onError(Exception e);

        void onProgress(int progress);
    }
}
