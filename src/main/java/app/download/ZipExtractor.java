package app.download;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip archive on its own thread and reports start, progress in percent, error or finish
 * to the callback.
 */
public class ZipExtractor extends Thread {
  String zipPath;
  String outputPath;
  ExtractCallback listener;
  int lastProgress=0;

  public ZipExtractor(String zipPath, String outputPath, ExtractCallback listener) {
    this.zipPath = zipPath;
    this.outputPath = outputPath;
    ExploreLog.log("UnZipMainThread:zipFileString:" + zipPath + ":::outPathString:" + outputPath);
    this.listener = listener;
  }

  /**
   * Progress is only forwarded when it grows, so the callback never sees a repeated or smaller
   * percentage.
   */
  private void reportProgress(int position, final ExtractCallback listener) {
    if (position > lastProgress) {
      lastProgress = position;
      listener.onProgress(position);
    }
  }

  /**
   * Sums the declared uncompressed sizes of all entries; on an IOException it returns whatever was
   * summed so far, which may be 0.
   */
  public long getZipUncompressedSize(String path){
    long size=0;
    try {
      ZipFile zipFile = new ZipFile(path);

      Enumeration<? extends ZipEntry> entries = zipFile.entries();
      while(entries.hasMoreElements()) {
         ZipEntry entry = entries.nextElement();
         size+=entry.getSize();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return size;
  }

  @Override
  public void run() {
    super.run();
    try {
      listener.onStart();
      long count = 0;
      long totalSize=getZipUncompressedSize(zipPath);
      ZipInputStream zipinputstream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
      final byte[] data  = new byte[8 * 1024];
      try {
        for (ZipEntry zipEntry = zipinputstream.getNextEntry(); zipEntry != null; zipEntry = zipinputstream.getNextEntry()) {
          final File baseDirFile = new File(outputPath);
          final File outFile = new File(outputPath, zipEntry.getName() );
          // Entries whose canonical path leaves the output directory are skipped rather than
          // written. A separator ends both paths, so a sibling folder whose name starts with the
          // output folder's name counts as outside.
          if (!(outFile.getCanonicalPath() + File.separator).startsWith(baseDirFile.getCanonicalPath() + File.separator)) continue;
          // A directory entry is created itself; a file entry only needs its parent directory.
          final File destinationParent = zipEntry.isDirectory() ? outFile : outFile.getParentFile();

          if (!destinationParent.isDirectory() && !destinationParent.mkdirs()) {
            throw new FileNotFoundException("Failed to ensure directory: " + destinationParent.getAbsolutePath());
          } else {
            if(!zipEntry.isDirectory()){
              final FileOutputStream fileoutputstream = new FileOutputStream(outFile);
              try {

                for (int bytesRead = -1; (bytesRead = zipinputstream.read(data)) != -1; ) {
                  count += bytesRead;
                  // Percent of bytes written against the total uncompressed size, e.g. 4096 of
                  // 8192 bytes gives 50.
                  int progress = (int) (count * 100 / totalSize);
                  reportProgress(progress, listener);

                  fileoutputstream.write(data, 0, bytesRead);
                  fileoutputstream.flush();
                }
              } finally {
                fileoutputstream.close();
              }
            }

          }
        }
      } finally {
        zipinputstream.close();
      }
      // Reached only after every entry is written and the stream closed; any exception goes to
      // onError instead.
      listener.onFinish();
    } catch (Exception e) {
      if(listener != null) listener.onError(e);
    }
  }
}
