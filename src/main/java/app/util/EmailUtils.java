/*
 * Builds and launches a feedback email. It gathers log files from the crash directory, caller
 * image URIs and, optionally, a logcat dump as attachments, turning each file into a shareable URI
 * through getShareUri. The body carries app version, device model, OS, screen, locale and time
 * zone. The send intent is aimed first at Gmail, then at the stock email app. On
 * ActivityNotFoundException it is rebuilt without a target package so the system can pick any
 * handler. Failures are reported through ErrorLogger under distinct tags and never thrown to the
 * caller.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.PackageManagerInvokeRedirect;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import config.FeatureFlags;
import steptracker.stepcounter.pedometer.provider.MyFileProvider;

public class EmailUtils {
	
    /**
     * Same as sendEmailWithAttachments with no image attachments; versionName only lengthens the
     * subject.
     */
    public static void sendEmail(Context context, String baseString, String versionName) {
        sendEmailWithAttachments(context, baseString, null, versionName);
    }

    /**
     * Returns null when the file should not be attached. With enabled set, an existing file always
     * gets a FileProvider content URI, and if storage permission is held a background copy is also
     * started into the external cache (Android Q and later) or the crash directory, while the
     * returned URI still names the original file. With enabled unset, the file must exist and
     * storage permission must be held.
     */
    private static Uri getShareUri(Context context, File shareFile, boolean enabled, boolean hasStoragePermission) {
        Context nContext = MyFileProvider.getStorageContext(context);

        Uri uri = null;

        boolean shareFileEnabled = enabled;
        boolean needCopy = enabled;

        if (enabled) {
            if (!shareFile.exists()) {
                shareFileEnabled = false;
                needCopy = false;
            } else if (hasStoragePermission){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    //scoped storage
                    File externalShareFile = new File(nContext.getExternalCacheDir(), shareFile.getName());
                    PermissionUtil.copyFileAsync(shareFile, externalShareFile);
                } else {
                    File externalShareFile = new File(CrashLogger.getCrashDirectory(), shareFile.getName());
                    PermissionUtil.copyFileAsync(shareFile, externalShareFile);
                }
            }
        } else {
            if (!hasStoragePermission || !shareFile.exists()) {
                shareFileEnabled = false;
                needCopy = false;
            } else {
                needCopy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
                shareFileEnabled = true;
            }
        }

        if (shareFileEnabled) {
            if (needCopy) {
                uri = FileProvider.getUriForFile(nContext, "com.kaixin.zouzou.fileprovider", shareFile);
            } else {
                uri = Uri.fromFile(shareFile);
            }
        }
        return uri;
    }
	
    public static void sendEmailWithAttachments(Context context, String baseString, List<Uri> imagePaths, String versionName) {

        // From here on the storage context replaces the caller's context for the permission check,
        // resources and startActivity.
        context = MyFileProvider.getStorageContext(context);
        String versionString;
        boolean hasStoragePermission = PermissionUtil.hasStoragePermission(context);
        ArrayList<Uri> attachments = new ArrayList<Uri>();

        //add crash log
        String crashDir = CrashLogger.getCacheCrashDirectory(context);
        StringBuilder text = new StringBuilder();

        // True only when the crash directory lies under this context's internal cache; the same
        // value is passed to every getShareUri call, the logcat file included.
        boolean shareFileEnabled = crashDir.startsWith(context.getCacheDir().getAbsolutePath());
        File shareFile = new File(crashDir + "/crash.log");
        Uri uri = getShareUri(context, shareFile, shareFileEnabled, hasStoragePermission);
        if (uri != null) {
            attachments.add(uri);
        }

        shareFile = new File(crashDir + "/data.log");
        uri = getShareUri(context, shareFile, shareFileEnabled, hasStoragePermission);
        if (uri != null) {
            attachments.add(uri);
        }

        // A sync.touch file in the crash directory suppresses sync.log, while crash.log and
        // data.log are added whenever getShareUri yields a URI.
        shareFile = new File(crashDir + "/sync.touch");
        if (!shareFile.exists()) {
            shareFile = new File(crashDir + "/sync.log");
            uri = getShareUri(context, shareFile, shareFileEnabled, hasStoragePermission);
            if (uri != null) {
                attachments.add(uri);
            }
        }

        //添加附件图片
        if (imagePaths != null) {
            // Caller URIs go after the log files as given, with nulls skipped; they bypass
            // getShareUri.
            for (Uri attach : imagePaths) {
                if (attach != null) {
                    attachments.add(attach);
                }
            }
        }

        //add logcat
        if (FeatureFlags.attachLogcat) {
            File logcatFile = CrashLogger.dumpLogcat(context);
            if (logcatFile != null) {
                uri = getShareUri(context, logcatFile, shareFileEnabled, hasStoragePermission);
                if (uri != null) {
                    attachments.add(uri);
                }
            }
        }

        try {
            String configVersion = "";
            {
                Properties properties = new Properties();
                // A missing or unreadable config.properties only prints the stack trace and leaves
                // configVersion empty.
                try (InputStream raw = context.getAssets().open("config.properties"))
                {
                    properties.load(raw);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(properties.containsKey("version")) {
                    configVersion = properties.getProperty("version");
                }
            }

            // For example, versionName 2.1 and config version b give v2.1(84)b.
            versionString = "v" + getPackageInfo_shadow(context.getPackageManager(), context.getPackageName(), 0).versionName + "(84)" + configVersion;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorLogger.reportException(context, "EmailUtils-1", e, false);
            e.printStackTrace();
            versionString = "";
        }

        // Body layout: caller text, a blank line, the feedback text, then one parenthesised device
        // line ending in a colon, e.g. (App v2.1(84)b, Model X, OS v13, Screen 1080x2400, 420Dpi,
        // en _ US, GMT+08:00):.
        text.append(baseString).append("\n\n").append(context.getString(R.string.feedback_mail_text)).append("(App " + versionString);
        text.append(", Model " + Build.MODEL ).append(", OS v" + Build.VERSION.RELEASE);

        //append screen info
        text.append(", Screen ").append(context.getResources().getDisplayMetrics().widthPixels + "x" + context.getResources().getDisplayMetrics().heightPixels);
        text.append(", ").append(context.getResources().getDisplayMetrics().densityDpi + "Dpi");

        //append locale info
        Locale curLocale = context.getResources().getConfiguration().locale;
        text.append(", ").append(curLocale.getLanguage() + " _ " + curLocale.getCountry());

        //append tiemzone
        text.append(", ").append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + ")").append(":");

        System.out.println(text.toString());
        try {
            Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // A generic binary type lets logs and images share one ACTION_SEND_MULTIPLE intent.
            email.setType("application/octet-stream");
            email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});

            String emailTtile = context.getString(R.string.feedback_email_title, context.getString(R.string.app_name));
            email.putExtra(android.content.Intent.EXTRA_SUBJECT, TextUtils.isEmpty(versionName) ? emailTtile : emailTtile + " " + versionName);
            email.putExtra(android.content.Intent.EXTRA_TEXT, text.toString());
            email.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, attachments);
            // Needed because the context used here need not be an Activity.
            email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If neither client is detected no package is set and the system resolves any handler.
            if (InstalledAppChecker.getInstance().hasGmailClient(context)) {
                email.setPackage("com.google.android.gm");
            } else if (InstalledAppChecker.getInstance().hasEmailClient(context)) {
                email.setPackage("com.android.email");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Lets the receiving app read the content URIs; below N, EXTRA_TEXT is only set
                // again with the same text.
                email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                email.putExtra(android.content.Intent.EXTRA_TEXT, text.toString());
            }
            context.startActivity(email);
        } catch (ActivityNotFoundException ex) {
            // A forced package that cannot take the intent lands here; the retry rebuilds the same
            // intent without setPackage.
            ErrorLogger.reportException(context, "EmailUtils-2", ex, false);

            // retry without forcing a specific mail client
            try {
                ex.printStackTrace();
                Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);
                email.setType("application/octet-stream");
                email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});

                String emailTtile = context.getString(R.string.feedback_email_title, context.getString(R.string.app_name));
                email.putExtra(android.content.Intent.EXTRA_SUBJECT, TextUtils.isEmpty(versionName) ? emailTtile : emailTtile + " " + versionName);
                email.putExtra(android.content.Intent.EXTRA_TEXT, text.toString());
                email.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, attachments);

                email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                context.startActivity(email);
            } catch (ActivityNotFoundException ex2) {
                ErrorLogger.reportException(context, "EmailUtils-3", ex2, false);
                ex2.printStackTrace();
            } catch (Exception e) {
                ErrorLogger.reportException(context, "EmailUtils-4", e, false);
            }
        } catch (Exception e) {
            // Any other failure of the first attempt is reported and not retried.
            ErrorLogger.reportException(context, "EmailUtils-5", e, false);
        }
    }

    /**
     * Resolves package info through PackageManagerInvokeRedirect, keyed by this class's class
     * loader; NameNotFoundException propagates, and sendEmailWithAttachments turns it into an
     * empty version string.
     */
    public static PackageInfo getPackageInfo_shadow(PackageManager manager, String packageName, int flag) throws PackageManager.NameNotFoundException {
        return PackageManagerInvokeRedirect.getPackageInfo(EmailUtils.class.getClassLoader(), packageName, flag);
    }
}
