/*
 * Writes diagnostic text into files in the app's cache crash folder and mirrors debug and error
 * messages to logcat when FeatureFlags.logEnabled is set. Callers reach one shared instance
 * through getInstance or get. write, log and logException all go through appendCrash, which first
 * calls getCrashFile so crash.log exists and is recreated empty once it passes 1000 KB, then
 * appends a timestamped entry. appendData does the same for data.log through getFile and
 * prepareFile. The static dumpLogcat runs logcat to copy the system log into logcat.log in the
 * same folder.
 */
package app.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import config.FeatureFlags;
import prefs.PreferenceStore;
import steptracker.stepcounter.pedometer.provider.MyFileProvider;

public class CrashLogger {
    private static CrashLogger instance = null;
    private String testBannerValue;


    private CrashLogger() {
    }
    /**
     * Points at a fixed folder on shared external storage; the file methods below use
     * getCacheCrashDirectory instead.
     */
    public static String getCrashDirectory() {
        return Environment.getExternalStorageDirectory() + "/StepTracker/crash/";
    }
    /**
     * Creates the single instance on first use; synchronized so two threads making the first call
     * cannot each build one.
     */
    public static synchronized CrashLogger getInstance() {
        if (instance == null) {
            instance = new CrashLogger();
        }
        return instance;
    }
    /**
     * Resolves the context through MyFileProvider first, then creates the crash folder under its
     * cache directory if missing; the path is returned even if mkdirs did not succeed.
     */
    public static String getCacheCrashDirectory(Context context) {
        context = MyFileProvider.getStorageContext(context);

        File file = new File(context.getCacheDir().getAbsolutePath() + "/crash/");
        if (!file.exists()) {
            file.mkdirs();
            // A second mkdirs is tried when the first call left no directory in place.
            if (!file.isDirectory()) {
                file.mkdirs();
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Runs logcat -d -f, which dumps the current log buffer into the given file and exits; returns
     * that file, or null when starting the process or reading its output throws IOException.
     */
    public static File dumpLogcat(Context context) {
        try {
            List<String> command = new ArrayList<>();
            command.add("logcat");
            command.add("-d");
            command.add("-f");
            File file = createLogcatFile(context, "logcat.txt");
            command.add(file.getAbsolutePath());
            java.lang.Process process = Runtime.getRuntime().exec(command.toArray(new String[command.size()]));
            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            // Reads and discards stdout until end of stream, which blocks until logcat closes its
            // output.
            while (bufferedreader.readLine() != null) {
            }
            bufferedreader.close();
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    public static File createLogcatFile(Context context, String s)
    {
        // Any old logcat.log is deleted first so logcat starts a fresh file.
        File file = new File(getCacheCrashDirectory(context) + "/logcat.log");
        try {
            file.delete();
        }catch(Exception e)
        {}
        return file;
    }
    public static CrashLogger get() {
        return getInstance();
    }

    public static String getLogDir(Context context) {
        return getCacheCrashDirectory(context);
    }

    public void write(Context context, String s) {
        appendCrash(context, s);
    }

    public void log(Context context, String s) {
        appendCrash(context, s);
    }

    public void debug(String tag, String message) {
        logDebug(tag, message);
    }

    public void logDebug(String tag, String message) {
        if (FeatureFlags.logEnabled)
            Log.d(tag, "" + message);
    }

    public void logError(String tag, String message) {
        if (FeatureFlags.logEnabled)
            Log.e(tag, "" + message);
    }
    /**
     * Reads the preference only while the cached value is empty; an empty preference becomes "0",
     * so later calls log the cached value without reading again. Does nothing when logging is off.
     */
    public void logTestBannerValue(Context context) {
        if (FeatureFlags.logEnabled) {
            if (TextUtils.isEmpty(testBannerValue)) {
                logError("ad_log >>>: ", "testAdaptiveBannerValue empty");
                testBannerValue = PreferenceStore.getString(context, "test_adaptive_banner_value", "");
                if (TextUtils.isEmpty(testBannerValue)) {
                    testBannerValue = "0";
                }
            }
            logError("ad_log >>>: ", "testAdaptiveBannerValue: " + testBannerValue);

        }
    }

    /**
     * Keeps crash.log unless it is over 1000 KB: available() on a local file gives its byte count,
     * e.g. 1,100,000 / 1024 ≈ 1074 > 1000, so the file is deleted and recreated empty. A missing
     * file is just created.
     */
    public void prepareCrashFile(Context context) throws IOException {
        File file = new File(getCacheCrashDirectory(context) + "/crash.log");
        if (file.exists()) {
            FileInputStream fileinputstream = new FileInputStream(file);
            int fileSize = fileinputstream.available();
            fileinputstream.close();
            if ((double) fileSize / 1024D > 1000D) {
                file.delete();
            } else {
                return;
            }
        }
        file.createNewFile();
    }
    

    /**
     * Same size rule as prepareCrashFile, applied to the named file in the crash folder.
     */
    public void prepareFile(Context context, String filepath) throws IOException {
        File file = new File(getCacheCrashDirectory(context) + "/" + filepath);
        if (file.exists()) {
            FileInputStream fileinputstream = new FileInputStream(file);
            int fileSize = fileinputstream.available();
            fileinputstream.close();
            if ((double) fileSize / 1024D > 1000D) {
                file.delete();
            } else {
                return;
            }
        }
        file.createNewFile();
    }
    /**
     * Adds the millisecond part of the clock without padding, so 5 ms gives ".5" and 450 ms
     * ".450".
     */
    public String getTimestampSuffix() {
        return getDateTimeString() + "." + System.currentTimeMillis() % 1000L;
    }
    public String getDateTimeString() {
        Time now = new Time();
        now.setToNow();
        String temp = "";
        // Time.month counts from 0, hence the +1; no field is zero-padded, so 7 hours, 9 minutes,
        // 3 seconds prints as 7:9:3.
        temp = now.year + "-" + (1 + now.month) + "-" + now.monthDay + " " + now.hour + ":" + now.minute + ":" + now.second;
        return temp;
    }
    /**
     * An IOException while preparing is only printed; the File is still returned and the caller's
     * write decides whether it fails.
     */
    public File getCrashFile(Context context) {

        try {
            prepareCrashFile(context);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return new File(getCacheCrashDirectory(context) + "/crash.log");
    }

    public File getFile(Context context, String filepath) {

        try {
            prepareFile(context, filepath);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return new File(getCacheCrashDirectory(context) +"/"+ filepath);
    }

  
    public synchronized void appendCrash(Context context, String s) {
        try {
            File file = getCrashFile(context);
            // Each entry starts on a new CRLF line with the timestamp and "-->" before the text;
            // bytes use the platform default charset, and any failure is printed, never thrown.
            String first = "\r\n" + getDateTimeString() + "-->";
            FileOutputStream fileoutputstream = new FileOutputStream(file, true);
            try {
                fileoutputstream.write(first.getBytes());
                fileoutputstream.write(s.getBytes());
                fileoutputstream.flush();
            } finally {
                fileoutputstream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Like appendCrash but into data.log, with the millisecond suffix so entries within one second
     * can be told apart.
     */
    public synchronized void appendData(Context context, String s) {
        try {
            File file = getFile(context, "data.log");
            String first = "\r\n" + getTimestampSuffix() + "-->";
            FileOutputStream fileoutputstream = new FileOutputStream(file, true);
            try {
                fileoutputstream.write(first.getBytes());
                fileoutputstream.write(s.getBytes());
                fileoutputstream.flush();
            } finally {
                fileoutputstream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the stack trace to a string, then appends it twice: once after a caught or uncaught
     * header with LF turned into CRLF, and once as raw text. appendCrash locks the same object, so
     * the nested calls re-enter the lock.
     */
    public synchronized void logException(Context context, Throwable throwable, boolean uncaught) {
        StringWriter stringwriter = new StringWriter();
        PrintWriter printwriter = new PrintWriter(stringwriter);
        throwable.printStackTrace(printwriter);

        StringBuffer stringbuffer = stringwriter.getBuffer();
        if (uncaught)
            appendCrash(context,"\r\nException:uncatched" + "\r\n" + stringbuffer.toString().replaceAll("\n", "\r\n"));
        else
            appendCrash(context,"\r\nException:catched" + "\r\n" + stringbuffer.toString().replaceAll("\n", "\r\n"));
        appendCrash(context, stringbuffer.toString());
    }
    
 
}
