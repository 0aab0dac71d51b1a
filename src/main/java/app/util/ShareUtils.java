/*
 * Shares a file or text with a chosen app package and falls back when that fails. shareWithApp
 * either uploads the file first for one package, keeping a progress dialog up until ShareCallback
 * continues, or calls shareToPackage directly. shareToPackage builds a targeted ACTION_SEND intent
 * and starts it for a result; when the target is missing, the file URI cannot be built or the
 * start fails, it shows a dialog offering the store page through openAppStore, a generic chooser
 * through shareFile, or cancel.
 */
package app.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;
import com.tencent.shadow.core.runtime.UriConverter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Locale;

import app.install.AppInstallChecker;
import steptracker.stepcounter.pedometer.provider.MyFileProvider;

public class ShareUtils {
    /**
     * Makes sure five folders exist in the external-storage data directory of the package that
     * shareToPackage flags as isIns; shareToPackage calls this when it prepares a file share to
     * that package. Existing folders are left alone and mkdirs results are not checked.
     */
    public static void createAppDataDirs() {
        final String instagramBase = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.instagram.android";
        File videosDir = new File(instagramBase + "/files/videos");
        if (!videosDir.exists()) {
            videosDir.mkdirs();
        }

        File coversDir = new File(instagramBase + "/files/covers");
        if (!coversDir.exists()) {
            coversDir.mkdirs();
        }

        File musicDir = new File(instagramBase + "/files/music");
        if (!musicDir.exists()) {
            musicDir.mkdirs();
        }

        File renderedDir = new File(instagramBase + "/files/rendered_videos");
        if (!renderedDir.exists()) {
            renderedDir.mkdirs();
        }

        File cacheDir = new File(instagramBase + "/caches");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public static void openAppStore(Context context, String packageName) {
        openAppStorePage(context, packageName, null);
    }

    /**
     * Tries at most three intents when the store app is installed, each only if the previous
     * attempt threw: the store's main activity with a market URI, the web details URL restricted
     * to the store package, then the web URL for any handler. Without the store app only the last
     * is tried. Every intent gets FLAG_ACTIVITY_NEW_TASK so a non-activity context can start it,
     * and failures are only logged.
     */
    public static void openAppStorePage(Context context, String packageName, String referrer) {
        String url = "market://details?id="+packageName;
        String webUrl = "https://play.google.com/store/apps/details?id="+packageName;
        // The referrer is appended verbatim after the id, so it must carry its own separator: a
        // referrer of &ref=a for package p gives id=p&ref=a.
        if (referrer != null) {
            url += referrer;
            webUrl += referrer;
        }
        if(isAppInstalled(context, "com.android.vending")) {
            try {
                Uri uri = UriConverter.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Utils", "download app1");

                try {
                    Uri uri = UriConverter.parse(webUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.android.vending");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(uri);
                    context.startActivity(intent);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Log.e("Utils", "download app2");

                    try {
                        Uri uri = UriConverter.parse(webUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(uri);
                        context.startActivity(intent);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        Log.e("Utils", "download app3");
                    }
                }
            }
        } else {
            try {
                Uri uri = UriConverter.parse(webUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Utils", "download app4");
            }
        }
    }

    /**
     * Fills the template by position: %1$s takes the image URL as given, %2$s and %3$s take the
     * URL-encoded title and description. lan is language-country in lower case, so an en_US locale
     * gives en-us and a locale with no country gives en-; pkg is this app's own package.
     */
    private static String buildShareUrl(Context context, String imageUrl,String title, String description) {
        Locale locale = context.getResources().getConfiguration().locale;
        String lan = locale.getLanguage() + "-" + locale.getCountry();
        String temp = "https://pages.example/post.html?title=%2$s&description=%3$s&lan="
                +lan.toLowerCase() + "&pkg="+context.getPackageName()+"&imgUrl=%1$s";
        String result = String.format(temp, imageUrl, URLEncoder.encode(title), URLEncoder.encode(description));
        Log.e("--result url=", result);
        return result;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return AppInstallChecker.isInstalled(context, packageName);
    }

    public static void shareFile(
            ShadowActivity activity,
            String filePath,
            String chooserTitle,
            String title,
            String message) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        File path = new File(filePath);
        if (path.exists()) {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                uri = FileProvider.getUriForFile(MyFileProvider.getStorageContext(activity),
                        "com.kaixin.zouzou.fileprovider", path);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else   {
                uri =  Uri.fromFile(path);;
            }
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            shareIntent.setType("text/plain");
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        activity.startActivity(Intent.createChooser(shareIntent, chooserTitle));
    }

    /**
     * @param activity 分享的Activity
     * @param packageName 分享到的App的包名
     * @param filePath 分享文件
     * @param chooserTitle 选择器标题
     * @param title 分享文字标题
     * @param message 分享文字内容
     */
    public static void shareWithApp(
            ShadowActivity activity,
            String packageName,
            String filePath,
            String chooserTitle,
            String title,
            String message) {
        // For this one package the file is uploaded first while a progress dialog shows;
        // ShareCallback later dismisses it and calls shareToPackage with the link on success or an
        // empty url on failure. Every other package is shared at once with an empty url.
        if (TextUtils.equals(packageName, "com.facebook.katana")) {
            final ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.drive_loading));
            progressDialog.show();

            final WeakReference<ShadowActivity> activityRef = new WeakReference<>(activity);

            ImageUploader uploader = new ImageUploader(filePath, new ShareCallback(activityRef, progressDialog,
                    packageName, filePath, chooserTitle, title, message));

            uploader.startUpload();
        } else {
            shareToPackage(activity, packageName, filePath, "", chooserTitle, title, message);
        }
    }

    /**
     * Targets packageName only when it is installed and filePath is non-empty; otherwise
     * shareSuccess is false and the intent is never started. A targeted intent is started for a
     * result, and any failure with a non-empty filePath leads to the no-app dialog. Example: an
     * empty filePath skips both the start and the dialog, so nothing is shown.
     */
    static void shareToPackage(final ShadowActivity activity,
                               final String packageName,
                               String filePath,
                               String url,
                               String chooserTitle,
                               String title,
                               String message) {
        boolean isIns = TextUtils.equals(packageName, "com.instagram.android");
        boolean isFb = TextUtils.equals(packageName, "com.facebook.katana");
        boolean shareSuccess = true;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (isAppInstalled(activity, packageName) && !TextUtils.isEmpty(filePath)) {
            shareIntent.setPackage(packageName);

            File newFile = new File(filePath);
            // For the isFb target with a link, the file is not attached: the text becomes a page
            // URL built from the link, with newlines in the message turned into spaces first, so a
            // message of a, newline, b is sent as the description a b.
            if (isFb && !TextUtils.isEmpty(url)) {
                shareIntent.setType("text/plain");
                message = buildShareUrl(activity, url, title, message.replace("\n", " "));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // getUriForFile throws IllegalArgumentException when the file lies outside the
                    // provider's configured paths; that case skips the start and shows the dialog.
                    Uri uri = FileProvider.getUriForFile(MyFileProvider.getStorageContext(activity),
                            "com.kaixin.zouzou.fileprovider", newFile);
                    Log.e("File Selector", "The selected file shared: " + uri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setDataAndType(uri, "image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (IllegalArgumentException e) {
                    Log.e("File Selector", "The selected file can't be shared: " + newFile.toString(), e);
                    shareSuccess = false;
                }
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(newFile));
                shareIntent.setType("image/*");
                // setFlags replaces all flags, which loses nothing here since none were set
                // earlier on this path.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            }

            if (isIns) {
                createAppDataDirs();
            }
        } else {
            // This intent is never started, since shareSuccess is false; for the isIns target it
            // is left without a type.
            if (!isIns) {
                shareIntent.setType("text/plain");
            }
            shareSuccess = false;
        }
        // Set on every path; on the isFb link path the text is the built page URL.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        if (shareSuccess) {
            // Request code 5 marks the isIns target and 4 every other package.
            int resultCode = isIns ? 5 : 4;
            try {
                activity.startActivityForResult(shareIntent, resultCode);
            } catch (ActivityNotFoundException e) {
                shareSuccess = false;
            }
        }
        if (!shareSuccess && !TextUtils.isEmpty(filePath)) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.share_no_app_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            // Any package not listed here leaves name empty, so the formatted title, content and
            // download label get an empty name.
            String name = "";
            if (packageName.equals("com.instagram.android")) {
                name = "Instagram";
            } else if (packageName.equals("com.facebook.katana")) {
                name = "Facebook";
            } else if (packageName.equals("com.twitter.android")) {
                name = "Twitter";
            } else if (packageName.equals("com.whatsapp")) {
                name = "Whatsapp";
            } else if (packageName.equals("com.facebook.orca")) {
                name = "Messenger";
            }
            String titleStr = String.format(activity.getString(R.string.app_not_installed_title), name);
            String content = String.format(activity.getString(R.string.app_not_installed_content), name);
            String downloadStr = String.format(activity.getString(R.string.app_not_installed_download_app), name.toUpperCase());

            TextView titleView = (TextView) dialog.findViewById(R.id.no_app_dialog_title);
            TextView contentView = (TextView) dialog.findViewById(R.id.no_app_dialog_content);
            TextView downloadView = (TextView) dialog.findViewById(R.id.btn_download_app);
            TextView cancelView = (TextView) dialog.findViewById(R.id.btn_cancel);

            // The cancel label from the layout is upper-cased using the current locale.
            setUpperCaseText(cancelView, activity);
            titleView.setText(titleStr);
            contentView.setText(content);
            downloadView.setText(downloadStr);

            // Any Throwable while showing the dialog or wiring its buttons is swallowed, so the
            // method does not throw from here.
            try {
                final WeakReference<ShadowActivity> activityRef = new WeakReference<>(activity);
                // message may have been reassigned on the link path, so it is not effectively
                // final; these copies let the anonymous listeners capture the values, including
                // the built URL.
                final String finalTitle = title;
                final String finalMessage = message;
                dialog.show();
                dialog.findViewById(R.id.btn_download_app).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        openAppStore(v.getContext(), packageName);
                    }
                });

                dialog.findViewById(R.id.btn_share_with_other_app).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity may be gone by the time the button is tapped; then only the
                        // dialog is closed.
                        ShadowActivity activity = activityRef.get();
                        if (activity != null) {
                            shareFile(activity, filePath, chooserTitle, finalTitle, finalMessage);
                        }
                        dialog.dismiss();
                    }
                });

                dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Upper-cases the view's current text with the context's configured locale, so locale-specific
     * rules apply, such as the Turkish dotted capital I; a null view or context leaves it
     * unchanged.
     */
    public static void setUpperCaseText(TextView textView, Context appContext) {
        if (textView != null && appContext != null) {
            textView.setText(textView.getText().toString().toUpperCase(appContext.getResources().getConfiguration().locale));
        }
    }
}
