/*
 * Sends pictures and text from the app to other apps through Android intents and opens store pages
 * for apps. shareToApp is the main path: it checks with isAppEnabled that the target package is
 * usable, wraps the image file in a FileProvider content Uri on API 24 and above or a file Uri
 * below, and starts the send for a result. When the target is unusable or no activity takes the
 * intent, it shows a dialog offering the store page through openAppStore or a send to any app.
 * shareImage, shareImageForResult and openFile make the same Uri choice with fewer or different
 * fallbacks, and openStorePage falls back from the store app to the web page.
 */
package share;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.font.FontManager;
import app.image.ProviderConfig;

import com.tencent.shadow.core.runtime.ShadowActivity;
import com.tencent.shadow.core.runtime.UriConverter;

import java.io.File;

import com.kaixin.zouzou.R;

import res.ShareDialogIds;
import res.ShareDialogLayout;
import res.ShareStrings;

public class ShareHelper {
    /**
     * Single shared instance, created on the first getInstance call; only getShareText and
     * register need it, as every other method is static.
     */
    private static ShareHelper instance;

    /**
     * Synchronized so two threads calling at once cannot each build their own instance.
     */
    public static synchronized ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    /**
     * Text sent with a shared picture: a line about the app and its store link, whose referrer
     * tells where it was shared (2 other apps, 3 Facebook, 4 Instagram, 5 Twitter).
     */
    public String getShareText(Context context, int target) {
        // The referrer is percent-encoded so it stays one parameter of the store URL; for target 3
        // it decodes to utm_source=share&utm_medium=3.
        return context.getString(R.string.step1_share_text) + "\nhttps://play.google.com/store/apps/details?id="
                + context.getPackageName() + "&referrer=utm_source%3Dshare%26utm_medium%3D" + target;
    }

    /**
     * Makes sure five folders under the external storage's Android/data/com.instagram.android path
     * exist, creating missing parents too; the mkdirs results are ignored, so a folder that cannot
     * be made is skipped without notice. shareToApp calls it only when the target is that package.
     */
    public static void createAppDirectories(){
        String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.instagram.android";
        File targetFile = new File(basePath + "/files/videos");
        if (!targetFile.exists()) targetFile.mkdirs();
        targetFile = new File(basePath + "/files/covers");
        if (!targetFile.exists()) targetFile.mkdirs();
        targetFile = new File(basePath + "/files/music");
        if (!targetFile.exists()) targetFile.mkdirs();
        targetFile = new File(basePath + "/files/rendered_videos");
        if (!targetFile.exists()) targetFile.mkdirs();
        targetFile = new File(basePath + "/caches");
        if (!targetFile.exists()) targetFile.mkdirs();
    }


    /**
     * Opens the store page with no referrer; the shareToApp dialog's action button uses it.
     */
    public static void openAppStore(Context context, String packageName) {
        openStorePage(context, packageName, null);
    }

    public static void openStorePage(Context context, String packageName, String referrer) {
        String marketUrl = "market://details?id=" + packageName;
        String browserUrl = "https://play.google.com/store/apps/details?id=" + packageName;
        if (null != referrer) {
            marketUrl = marketUrl + referrer;
            browserUrl = browserUrl + referrer;
        }
        if (isAppEnabled(context, "com.android.vending")) {
            try {
                Uri uri = UriConverter.parse(marketUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // FLAG_ACTIVITY_NEW_TASK lets the start work when context is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // An explicit component throws ActivityNotFoundException if that activity is
                // absent, which moves on to the web URL.
                intent.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Exception storeAppError) {
                storeAppError.printStackTrace();
                Log.e("Utils", "download app1");
                try {
                    Uri uri = UriConverter.parse(browserUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.android.vending");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(uri);
                    context.startActivity(intent);
                } catch (Exception storeWebError) {
                    storeWebError.printStackTrace();
                    Log.e("Utils", "download app2");
                    try {
                        Uri uri = UriConverter.parse(browserUrl);
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(uri);
                        context.startActivity(intent);
                    } catch (Exception webError) {
                        webError.printStackTrace();
                        Log.e("Utils", "download app3");
                    }
                }
            }
        } else
            try {
                Uri uri = UriConverter.parse(browserUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Exception webError) {
                webError.printStackTrace();
                Log.e("Utils", "download app4");
            }
    }

    /**
     * True only for the default or enabled states, so a package the user has disabled gives false,
     * and so does a null context or name.
     */
    public static boolean isAppEnabled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        boolean result = false;

        PackageManager packageManager = context.getPackageManager();
        try {
            int setting = packageManager.getApplicationEnabledSetting(packageName);
            if (setting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    || setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                result = true;
            } else {
                result = false;
            }
        } catch (IllegalArgumentException e) {
            // 没找到对应包名
            result = false;
            e.printStackTrace();
        } catch (Throwable e) {
            // Any other failure also leaves result false.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Gives a text view of a shared screen part the app's font (medium or regular) and tags it with
     * the part's name.
     */
    public void register(TextView view, String name, boolean medium) {
        FontManager fonts = FontManager.getInstance();
        view.setTypeface(medium ? fonts.getMediumTypeface(view.getContext()) : fonts.getRegularTypeface(view.getContext()));
        view.setTag(name);
    }

    /**
     * Opens file in a viewer, trying three intents in turn, each only after the one before throws:
     * a file Uri with the given package and extras, then a FileProvider content Uri with read
     * permission granted plus the share-self flag and the absolute path as extras, then a chooser
     * over a plain file Uri with no package or extras. type is the MIME type given to each; errors
     * of the last try are only printed.
     */
    public static void openFile(Context context, File file, String packageName, Bundle extras, String type) {

        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(Uri.fromFile(file), type);

        if (packageName != null) {
            intent.setPackage(packageName);
        }

        if (extras != null) {
            intent.putExtras(extras);
        }

        try {
            context.startActivity(intent);

        } catch (Exception e) {

            e.printStackTrace();

            try {
                // The authority is this app's package name plus ProviderConfig.authoritySuffix and
                // must match a declared FileProvider; getUriForFile throws
                // IllegalArgumentException for a file outside its configured paths, which leads to
                // the chooser try.
                Uri contentUri = FileProvider.getUriForFile(context,context.getPackageName()+ ProviderConfig.authoritySuffix, file);
                Intent shareIntent = new Intent(Intent.ACTION_VIEW);
                shareIntent.setDataAndType(contentUri, type);

                if (packageName != null) {
                    shareIntent.setPackage(packageName);
                }
                if (extras != null) {
                    shareIntent.putExtras(extras);
                }
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra("EXTRA_KEY_SHARE_SELF",true);
                shareIntent.putExtra("EXTRA_KEY_IMAGE_FILE_PATH",file.getAbsolutePath());
                context.startActivity(shareIntent);
            } catch (Exception e2) {

                e2.printStackTrace();
                Intent genericShareIntent = new Intent(Intent.ACTION_VIEW);
                genericShareIntent.setDataAndType(Uri.fromFile(file), type);
                try {
                    // A null title leaves the chooser's title to the system.
                    context.startActivity(Intent.createChooser(genericShareIntent, null));
                } catch (Exception e3) {

                    e3.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the image at path result with ACTION_SEND directly, without a chooser, and awaits no
     * result. On API 24 and above (above M) the file is wrapped in a content Uri with read
     * permission granted; below, a file Uri is used. If the provider rejects the file the method
     * returns without sending. The share-self flag and the path are added in both branches.
     */
    public static void shareImage(ShadowActivity activity, String result) {
        Intent shareIntent = new Intent(
                Intent.ACTION_SEND);
        Uri uri;
        File imageFileToShare = new File(result);
        Log.e("File Selector", "包名"+activity.getApplicationContext().getPackageName());
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            try {
               uri = FileProvider.getUriForFile(activity, activity.getPackageName()+ ProviderConfig.authoritySuffix, imageFileToShare);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(uri, "image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } catch (IllegalArgumentException e) {
                Log.e("File Selector", "The selected file can't be shared: " + imageFileToShare.toString(), e);
                return;
            }
        } else {
            uri = Uri.fromFile(imageFileToShare);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        }
        shareIntent.putExtra("EXTRA_KEY_SHARE_SELF", true);
        shareIntent.putExtra("EXTRA_KEY_IMAGE_FILE_PATH", result);

        try {
            activity.startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a chooser titled title for plain text made of text, a newline and a fixed store link;
     * any failure is printed and logged with an empty tag.
     */
    public static void shareText(Context activity, String title, String text) {
        Intent sendIntent = null;
        try {
            sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, text + "\n" + "https://play.google.com/store/apps/details?id=com.example.sharer");
            activity.startActivity(Intent.createChooser(sendIntent, title));
        } catch (Exception e ) {
            e.printStackTrace();
            Log.d("", e.toString());
        }
    }

    /**
     * Like shareImage but started for a result with request code 4, so the outcome comes back to
     * the activity's onActivityResult. The share-self flag and path extras are added only on the
     * content Uri branch, and a rejected file ends the method without sending.
     */
    public static void shareImageForResult(ShadowActivity activity, String result) {
        Intent shareIntent = new Intent(
                Intent.ACTION_SEND);
        Uri uri;
        File imageFileToShare = new File(result);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            try {
                uri = FileProvider.getUriForFile(activity,activity.getPackageName()+ ProviderConfig.authoritySuffix, imageFileToShare);
                Log.e("File Selector", "The selected file shared: " + uri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(uri, "image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra("EXTRA_KEY_SHARE_SELF", true);
                shareIntent.putExtra("EXTRA_KEY_IMAGE_FILE_PATH", result);
            } catch (IllegalArgumentException e) {
                Log.e("File Selector", "The selected file can't be shared: " + imageFileToShare.toString(), e);
                return;
            }

        } else {
            uri = Uri.fromFile(imageFileToShare);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        }
        try {
            activity.startActivityForResult(shareIntent, 4);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the image at path result straight to packageName, falling back to a dialog when that
     * cannot be done. The direct send happens only if the package is enabled and result is not
     * empty; it starts for a result with request code 5 for com.instagram.android, after
     * createAppDirectories runs, and 4 otherwise. If the package is unusable or no activity takes
     * the intent, and result is not empty, a dialog offers the package's store page, a send to any
     * app, or cancel. An empty or null result does nothing at all.
     */
    public static void shareToApp(final ShadowActivity activity, final String packageName, String result) {
        boolean isInstagram = TextUtils.equals(packageName, "com.instagram.android");
        Intent shareIntent = new Intent(
                Intent.ACTION_SEND);
        boolean shareSucceed;
        if ((!isAppEnabled(activity, packageName)) ||
                TextUtils.isEmpty(result)) {
            shareSucceed = false;
        } else {

            shareIntent.setPackage(packageName);

            Uri uri = null;
            File imageFileToShare = new File(result);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                try {
                    uri = FileProvider.getUriForFile(activity, activity.getPackageName()+ProviderConfig.authoritySuffix, imageFileToShare);
                    Log.e("File Selector", "The selected file shared: " + uri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setDataAndType(uri, "image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (IllegalArgumentException e) {
                    // Unlike the other share methods the send still goes ahead after this, with
                    // the package set but no data or stream attached.
                    Log.e("File Selector", "The selected file can't be shared: " + imageFileToShare.toString(), e);
                }
            } else {
                uri = Uri.fromFile(imageFileToShare);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/*");
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }
            // Means the intent is ready, not that it was delivered; the start below can still
            // clear it.
            shareSucceed = true;
            if (isInstagram) createAppDirectories();
        }
        if (shareSucceed) {

            int requestCode = 4;
            if (isInstagram) requestCode = 5;
            try {
                activity.startActivityForResult(shareIntent, requestCode);
            } catch (ActivityNotFoundException e) {
                shareSucceed = false;
            }
        }

        // Reached when the target is unusable or refused the intent; an empty result skips the
        // dialog as well.
        if (shareSucceed == false && TextUtils.isEmpty(result) == false) {
            final File imageFileToShare = new File(result);
            Uri uri;
            // No package is set on this intent, so any app that takes image sends can receive it
            // when the dialog's share button is pressed.
            final Intent shareIntent2 = new Intent(
                    Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                try {
                    uri = FileProvider.getUriForFile(activity, ((Context) activity).getPackageName() + ProviderConfig.authoritySuffix, imageFileToShare);
                    shareIntent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent2.setDataAndType(uri, "image/*");
                    shareIntent2.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (IllegalArgumentException e) {
                    Log.e("File Selector", "The selected file can't be shared: " + imageFileToShare.toString());
                }
            } else {
                uri = Uri.fromFile(imageFileToShare);
                shareIntent2.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent2.setType("image/*");
                shareIntent2.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }


            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ShareDialogLayout.dialog);

            Window dialogWindow = dialog.getWindow();
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Stays empty for a package not in the list below, so the formatted texts then carry
            // an empty name.
            String appName = "";

            if ((packageName.equals("com.instagram.android"))) {
                appName = "Instagram";
            }else if((packageName.equals("com.facebook.katana"))){
                appName = "Facebook";
            }else if((packageName.equals("com.twitter.android"))){
                appName = "Twitter";
            }else if((packageName.equals("com.whatsapp"))){
                appName = "Whatsapp";
            }else if((packageName.equals("com.facebook.orca"))){
                appName = "Messenger";
            }
            // Each format string takes the app name; the action button gets it upper-cased, for
            // example INSTAGRAM.
            String title = String.format(activity.getString(ShareStrings.titleFormat), appName);
            String content = String.format(activity.getString(ShareStrings.contentFormat), appName);
            String actionButton = String.format(activity.getString(ShareStrings.actionFormat), appName.toUpperCase());

            TextView titleText = (TextView) dialog.findViewById(ShareDialogIds.title);
            TextView contentText = (TextView) dialog.findViewById(ShareDialogIds.content);
            TextView actionText = (TextView) dialog.findViewById(ShareDialogIds.action);
            TextView cancelText = (TextView) dialog.findViewById(ShareDialogIds.cancel);

            // The cancel label keeps its layout text and is only upper-cased with the device
            // locale.
            toUpperCaseText(cancelText,activity);

            titleText.setText(title);
            contentText.setText(content);
            actionText.setText(actionButton);

            // The views exist since setContentView, so the listeners can be attached after show.
            dialog.show();

            dialog.findViewById(ShareDialogIds.action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Opens the store page of the target that could not be used.
                    openAppStore(activity, packageName);
                }
            });
            dialog.findViewById(ShareDialogIds.share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts shareIntent2 directly, without a chooser; the dialog is dismissed
                    // even if no app took it.
                    try {
                        ((Context) activity).startActivity(shareIntent2);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });
            dialog.findViewById(ShareDialogIds.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

        }
    }

    /**
     * Upper-cases the view's current text with the locale of the context's configuration; does
     * nothing when either argument is null.
     */
    public static void toUpperCaseText(TextView text, Context context) {
        if (text != null && context != null) {
            text.setText(text.getText().toString().toUpperCase(context.getResources().getConfiguration().locale));
        }
    }

}
