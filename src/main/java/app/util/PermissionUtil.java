/*
 * File helpers for feedback and storage work. They locate and create cache, image and backup
 * folders under the storage context, decide whether external storage may be written, copy and
 * delete files, and read or write JSON, plain or gzip-compressed. deleteCacheFiles and
 * copyFileAsync run on new threads and return at once, giving callers no completion signal. Errors
 * are caught and printed, not thrown; the read helpers return null and the delete helpers false on
 * failure.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.JsonReader;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Stack;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

import json.JsonParser;
import json.JsonWriter;
import steptracker.stepcounter.pedometer.provider.MyFileProvider;

public class PermissionUtil {
	/**
	 * When no external cache exists, both folders resolve to the same internal path, and the
	 * second exists check then skips the already deleted folder.
	 */
	public static void deleteCacheFiles(Context context) {
        final Context finalContext = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The application context is used so the thread does not hold the caller's
                // context.
                Context nContext2 = finalContext.getApplicationContext();
                if (nContext2 != null) {
                    File cacheFeedbackDir = getFeedbackDir(nContext2);
                    File externalFeedbackDir = getExternalFeedbackDir(nContext2);
                    if (cacheFeedbackDir != null && cacheFeedbackDir.exists()) {
                        deletePath(cacheFeedbackDir.getAbsolutePath());
                    }
                    if (externalFeedbackDir != null && externalFeedbackDir.exists()) {
                        deletePath(externalFeedbackDir.getAbsolutePath());
                    }
                }
            }
        }).start();
    }
	
	
    /**
     * Copies src over dst on a new thread and returns immediately; dst is overwritten, a missing
     * src does nothing, and an IOException is only printed, so the caller cannot tell whether the
     * copy happened.
     */
    public static void copyFileAsync(final File src, final File dst) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileInputStream in = null;
                FileOutputStream out = null;
 
                try {
                    if (!src.exists()) {
                        return;
                    }
                    File destFolder = dst.getParentFile();
                    if (!destFolder.exists()) {
                        boolean res = destFolder.mkdirs();
                        // mkdirs also returns false when the folder appeared in between, so only a
                        // folder that still does not exist aborts the copy.
                        if (!res) {
                            if (!destFolder.exists())
                                return;
                        }
                    }

                    // Streams in 8 KB chunks; the last read may fill only part of the buffer,
                    // hence the length argument to write.
                    byte[] buffer = new byte[8192];

                    int nBytesRead;

                    in = new FileInputStream(src);

                    out = new FileOutputStream(dst);
                    while ((nBytesRead = in.read(buffer)) != -1) {
                        out.write(buffer, 0, nBytesRead);
                    }
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Each stream is closed on its own so a failing close still lets the other
                    // close.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }
	
	
	/**
	 * Deletes contents depth first, then the folder itself. It returns false if the path is not an
	 * existing directory or any entry fails, stopping at the first failure and leaving the
	 * remaining entries in place.
	 */
	public static boolean deleteDirectory(String filePath) {
        boolean flag = false;
        //如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        flag = true;
        File[] files = dirFile.listFiles();
        //遍历删除文件夹下的所有文件(包括子目录)
        if(files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    //删除子文件
                    flag = deleteFile(files[i].getAbsolutePath());
                    if (!flag) break;
                } else {
                    //删除子目录
                    flag = deleteDirectory(files[i].getAbsolutePath());
                    if (!flag) break;
                }
            }
        }

        if (!flag) return false;
        //删除当前空目录
        try {
            if (dirFile.exists()) {
            	return dirFile.delete();
            } else {
            	return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
	
	/**
	 * Only regular files are deleted; a directory or missing path yields false.
	 */
	public static boolean deleteFile(String filePath) {
		try {
			File file = new File(filePath);
			if (file.isFile() && file.exists()) {
				return file.delete();
			}
		} catch (Exception e) {
            e.printStackTrace();
        }

		return false;
	}
	
	/**
	 * Dispatches on what exists at path; a missing path yields false.
	 */
	public static boolean deletePath(String path) {
        File file = new File(path);

        if (!file.exists())
            return false;

        if (file.isFile()) {
            return deleteFile(path);
        } else {
            return deleteDirectory(path);
        }
    }
	
	/**
	 * Path of the feedback folder under the internal cache; it is not created here, unlike in
	 * getFeedbackDirEnsured.
	 */
	public static File getFeedbackDir(Context context) {
        Context nContext = MyFileProvider.getStorageContext(context);
        return new File(nContext.getCacheDir().getAbsolutePath() + "/feedback/");
    }
	
	public static File getExternalFeedbackDir(Context context) {
        Context nContext = MyFileProvider.getStorageContext(context);
        File externalDir = nContext.getExternalCacheDir();
        // Without a usable external cache it falls back to the same internal folder getFeedbackDir
        // returns.
        if (externalDir == null || !externalDir.exists()) {
            return new File(nContext.getCacheDir().getAbsolutePath() + "/feedback/");
        }

        return new File(externalDir.getAbsolutePath() + "/feedback/");
    }
	
	/**
	 * Writes the bitmap as JPEG at quality 90 to one fixed file in the images folder, overwriting
	 * the previous one, and returns its absolute path. The result is an empty string for null
	 * input or when an exception comes before the path is set.
	 */
	public static String saveBitmapToCache(final Context context, Bitmap bitmap) {
        String strFilePath = "";
        if (context == null || bitmap == null) {
            return strFilePath;
        }
        FileOutputStream fileOutputStream = null;
        try {
            String cacheDir = getImagesDir(context);
            File file = new File(cacheDir, "cacheBmp.jpg");
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90,
                    fileOutputStream);
            
            strFilePath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return strFilePath;
    }
	
    public static boolean hasStoragePermission(Context context) {
    	// From Android Q on, an existing app-specific external cache counts as writable without
    	// the runtime permission; earlier, WRITE_EXTERNAL_STORAGE must be granted. The -100 used
    	// for a null context never equals PERMISSION_GRANTED, so that case yields false.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.getExternalCacheDir() != null) {
    		return true;
    	}
 
        int permission = context != null ? ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) : -100;

        return permission == PackageManager.PERMISSION_GRANTED;
 
    }
    
    /**
     * mkdirs is tried once more if the first call did not leave a directory; its result is not
     * checked, so the returned folder may still be missing.
     */
    public static File getFeedbackDirEnsured(Context context) {
        File feedbackDir = getFeedbackDir(context);
        if (!feedbackDir.exists()) {
            feedbackDir.mkdirs();
            if (!feedbackDir.isDirectory()) {
                feedbackDir.mkdirs();
            }
        }
        return feedbackDir;
    }
    
    public static File getExternalFeedbackDirEnsured(Context context) {
        File feedbackDir = getExternalFeedbackDir(context);
        if (!feedbackDir.exists()) {
            feedbackDir.mkdirs();
            if (!feedbackDir.isDirectory()) {
                feedbackDir.mkdirs();
            }
        }
        return feedbackDir;
    }
    
    /**
     * Below Android Q, with write permission and mounted external storage, images go to a
     * StepTracker/images folder on shared storage; otherwise they go under the internal cache. The
     * chosen folder is created if missing.
     */
    public static String getImagesDir(Context context) {
        File targetDir = null;
        context = MyFileProvider.getStorageContext(context);
        boolean writeStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean sdcardStoreSave = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
        if(sdcardStoreSave && writeStoragePermission && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            targetDir = new File(Environment.getExternalStorageDirectory() + "/StepTracker/images/");
        } else {
            targetDir = new File(context.getCacheDir().getAbsolutePath() + "/images/");
        }
        
        if (!targetDir.exists()) {
        	targetDir.mkdirs();
            if (!targetDir.isDirectory()) {
                targetDir.mkdirs();
            }
        }
        
        return targetDir.getAbsolutePath();
    }
    
    /**
     * Returns whatever JsonParser builds from the whole file, or null on any exception. Closing
     * the BufferedReader also closes the FileReader it wraps.
     */
    public static Object readJsonFile(String filename) {
    	Reader reader = null; 

    	try {
    		File file = new File(filename);
    		reader = new FileReader(file);
    		reader = new BufferedReader(reader);
    		JsonReader jsonReader = new JsonReader (reader);
    		return JsonParser.parse(jsonReader);
        } catch (Exception ex) {
        	ex.printStackTrace();
        } finally {
        	if (reader != null) {
        		try {
					reader.close();
				} catch (IOException e) {
				}
        	}
        }

        return null;
    }
    
    public static Object readGzipJson(String path) {
    	// Streams are pushed as they open so the finally block closes them innermost first; a
    	// stream that failed to open was never pushed.
    	Stack<Object> stack = new Stack<Object>();

        try {
            FileInputStream fileIn = new FileInputStream(path);
            stack.push(fileIn);

            GZIPInputStream gzipIn = new GZIPInputStream(fileIn);
            stack.push(gzipIn);

            InputStreamReader input_reader = new InputStreamReader(gzipIn);
            JsonReader jsonReader = new JsonReader (input_reader);
            return JsonParser.parse(jsonReader);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            while(!stack.empty()) {
                Object object = stack.pop();
                try {
                    if (object instanceof Reader) {
                        ((Reader)object).close();
                    } else if (object instanceof InputStream){
                        ((InputStream)object).close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * Writes obj to path as gzip-compressed JSON, replacing any existing file; failures are only
     * printed.
     */
    public static void writeGzipJson(String path, JSONObject obj) {
    	Stack<Object> stack = new Stack<Object>();

        try {
            FileOutputStream out_stream = new FileOutputStream(path);
            stack.push(out_stream);

            GZIPOutputStream gzip_writer = new GZIPOutputStream(out_stream);
            stack.push(gzip_writer);

            OutputStreamWriter outstream_writer = new OutputStreamWriter(gzip_writer);
            stack.push(outstream_writer);

            BufferedWriter writer= new BufferedWriter(outstream_writer);
            stack.push(writer);

            JsonWriter jsonWriter = new JsonWriter(writer);
            jsonWriter.write(obj);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Popping closes the BufferedWriter first, which flushes everything down and makes the
            // GZIPOutputStream write its trailer. The gzip file is complete only after this close,
            // not after the flush above. Closing the inner streams again afterwards has no effect.
            while(!stack.empty()) {
                Object object = stack.pop();
                try {
                    if (object instanceof Writer) {
                        ((Writer)object).close();
                    } else if (object instanceof OutputStream){
                        ((OutputStream)object).close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    /** The folder of local backups, in the app's files on the storage context; made if missing. */
    public static File getBackupDir(Context context) {
        File dir = new File(MyFileProvider.getStorageContext(context).getFilesDir(), "backup");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }
}
