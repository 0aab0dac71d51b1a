/*
 * Draws a view into a bitmap, saves it as a JPEG on a worker thread and, in share mode, opens a
 * share chooser for it, then tells a caller's handler that the work has ended. On API 23 and up,
 * construction first checks storage permission; if it is missing, it asks with request code 4096
 * and captures only once the owner forwards a grant to onPermissionResult. SaveBitmapTask reports
 * to the internal SafeHandler, whose onMessage shows toasts, shares, and sends MSG_PROGRESS_END
 * with the mode in arg1 and any file path in obj. Outside objects are held weakly, and each step
 * stops if one is gone.
 */
package app.ui2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.util.ErrorLogger;
import app.util.PermissionUtil;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import steptracker.stepcounter.pedometer.ShareReportActivity;
import steptracker.stepcounter.pedometer.provider.MyFileProvider;
import app.util2.Logger;

public class ScreenshotSharer implements SafeHandler.MessageListener {

   /**
    * Sent to the caller's handler; mode is compared against MSG_PROGRESS_SHARE to decide whether a
    * saved file is shared.
    */
   private static final int MSG_PROGRESS_END = 8192;
   private static final int MSG_PROGRESS_SHARE = 8193;
   /**
    * Used only on the internal messenger between capture, saving and onMessage.
    */
   private static final int WHAT_SHOT_DONE = 12288;
   private static final int WHAT_SHOT_ERROR = 12289;
   private static final int WHAT_REQ_PERMISSION_DENIED_FOREVER = 12290;
   private static final int WHAT_REQ_PERMISSION_DENIED = 12291;

   private final int mode;
   private final WeakReference<Handler> handlerRef;
   private final WeakReference<View> viewRef;
   private final WeakReference<Object> ownerRef;
   private final WeakReference<Context> contextRef;
   /**
    * Its default looper belongs to the constructing thread, so onMessage runs there and that
    * thread needs a Looper. This object is neither a Context nor a Fragment, so no context is
    * bound, and exceptions in onMessage are logged but not reported.
    */
   private final SafeHandler<ScreenshotSharer> messenger;
   /**
    * Opaque white painted before the view, since JPEG has no alpha and transparent areas would
    * otherwise come out black.
    */
   private int backgroundColor = 0xffffffff;
   private String shareText;

   /**
    * The fragment must be attached, as its activity is used at once for the toast and the
    * permission check; only the application context is kept.
    */
   public ScreenshotSharer(Fragment originHolder, Handler handler,
                           View targetView, String text, int mode) {
      Context context = originHolder.getActivity();
      Context appContext = context.getApplicationContext();
      contextRef = new WeakReference<>(appContext);
      messenger = new SafeHandler<>(this);
      ownerRef = new WeakReference<>(originHolder);
      handlerRef = new WeakReference<>(handler);
      viewRef = new WeakReference<>(targetView);
      shareText = text;
      this.mode = mode;
      if (VERSION.SDK_INT >= VERSION_CODES.M) {

         if (!PermissionUtil.hasStoragePermission(
               context)) {
            Toast.makeText(context, R.string.require_permission,
                  Toast.LENGTH_SHORT)
                 .show();
            originHolder.requestPermissions(
                  new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                  },
                  4096);
            // Capture resumes only when onPermissionResult receives a grant for request 4096.
            return;
         }
      }

      captureScreen();
   }

   /**
    * Same flow with an activity as owner.
    */
   public ScreenshotSharer(ShadowActivity originHolder,
                           Handler handler, View targetView, String text,
                           int mode) {
      Context appContext = originHolder.getApplicationContext();
      contextRef = new WeakReference<>(appContext);
      messenger = new SafeHandler<>(this);
      ownerRef = new WeakReference<>(originHolder);
      handlerRef = new WeakReference<>(handler);
      viewRef = new WeakReference<>(targetView);
      shareText = text;
      this.mode = mode;
      if (VERSION.SDK_INT >= VERSION_CODES.M) {

         if (!PermissionUtil.hasStoragePermission(originHolder)) {
            Toast.makeText(originHolder, R.string.require_permission,
                  Toast.LENGTH_SHORT)
                 .show();
            originHolder.requestPermissions(
                  new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                  },
                  4096);
            return;
         }
      }

      captureScreen();
   }

   /**
    * Returns quietly if the context or view has been collected; otherwise the result arrives later
    * through the messenger.
    */
   private void captureScreen() {
      Context context;
      View target;
      if ((context = contextRef.get()) == null || (target = viewRef.get())
                                                  == null) {
         return;
      }

      Toast.makeText(context, context.getString(R.string.taking_screenshot),
            Toast.LENGTH_SHORT)
           .show();
      Bitmap screenShot = null;
      // Attempts run at scales 2, 1, 0.5 and 0.25, and the next halving to 0.125 gives up. Any
      // other throwable, such as the one a zero-sized view causes, stops at once.
      float factor = 2f;

      // halve the scale on out-of-memory until it gets too small
      do {
         try {
            screenShot = Bitmap.createBitmap(
                  (int) (target.getWidth() * factor),
                  (int) (target.getMeasuredHeight() * factor), Config.ARGB_8888);
            final Canvas canvas = new Canvas(screenShot);
            canvas.setBitmap(screenShot);
            // Scaling the canvas makes the view fill the enlarged bitmap.
            canvas.scale(factor, factor);
            canvas.drawColor(backgroundColor);
            target.draw(canvas);
         } catch (OutOfMemoryError e) {
            factor /= 2;
            if (factor < 0.25f) {
               break;
            }
         } catch (Throwable e) {
            screenShot = null;
            break;
         }
      } while (screenShot == null);

      if (screenShot == null) {
         // Failure goes through the messenger, so onMessage shows the error toast and ends the
         // progress.
         messenger.sendEmptyMessage(WHAT_SHOT_ERROR);
         return;
      }

      new SaveBitmapTask(context, messenger, screenShot).start();
   }

   /**
    * Does nothing without storage permission. Files under the cache directory always get a
    * FileProvider content URI; others use a plain file URI only below API 26. The text is the
    * share text, then a newline only if that text is nonempty, then the chooser subject.
    */
   private void shareImage(final String filePath, Context context,
                           String shareText) {
      context = MyFileProvider.getStorageContext(context);

      if (!PermissionUtil.hasStoragePermission(context)) {
         return;
      }
      boolean useFileProvider =
            filePath.startsWith(context.getCacheDir().getAbsolutePath());
      final File imgFile = new File(filePath);
      final Uri imgUri =
            !useFileProvider && VERSION.SDK_INT < VERSION_CODES.O
            ? Uri.fromFile(imgFile)
            : FileProvider.getUriForFile(context,
                  "com.kaixin.zouzou.fileprovider",
                  imgFile);

      final Intent intent = new Intent();
      intent.setAction(Intent.ACTION_SEND);
      StringBuilder sb = new StringBuilder();
      if (!TextUtils.isEmpty(shareText)) {
         sb.append(shareText);
      }
      if (sb.length() > 0) {
         sb.append("\n");
      }
      sb.append(ShareReportActivity.getChooserSubject());
      final String subject =
            context.getString(R.string.share_title,
                  context.getString(R.string.app_name));
      intent.putExtra(Intent.EXTRA_TEXT,
            sb.toString());
      intent.putExtra(Intent.EXTRA_SUBJECT, subject);
      intent.putExtra(Intent.EXTRA_STREAM, imgUri);
      intent.setType("image/*");
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      try {
         Intent chooser = Intent.createChooser(intent,
               context.getString(R.string.share_with));
         // Needed because the context may be the application context rather than an activity; a
         // failure to start is reported, not thrown.
         chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         context.startActivity(chooser);
      } catch (Exception e) {
         ErrorLogger.reportException(context, "ScreenCapHelper", e, false);

      }
   }

   /**
    * Ignores request codes other than 4096, and a grant starts the capture. On a denial from API
    * 23 up, a false rationale flag is taken as a permanent denial, which shows the settings hint
    * and opens the app's settings; otherwise a plain denial toast follows. Every denial also sends
    * MSG_PROGRESS_END with a null obj.
    */
   public void onPermissionResult(int requestCode, String[] permissions,
                                  int[] grantResults) {
      Handler handler;
      Object owner;
      Context context;
      if ((handler = handlerRef.get()) == null
          || (owner = ownerRef.get()) == null
          || (context = contextRef.get()) == null) {
         return;
      }

      if (requestCode == 4096) {
         if (grantResults.length > 0 && grantResults[0]
                                        == PackageManager.PERMISSION_GRANTED) {
            captureScreen();
         } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
               boolean denied = true;
               if (owner instanceof Fragment) {
                  denied = !((Fragment) owner).shouldShowRequestPermissionRationale(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
               } else if (owner instanceof ShadowActivity) {
                  denied = !ActivityCompat
                        .shouldShowRequestPermissionRationale((ShadowActivity) owner,
                              Manifest.permission.WRITE_EXTERNAL_STORAGE);
               }
               if (denied) {
                  messenger.sendEmptyMessage(
                        WHAT_REQ_PERMISSION_DENIED_FOREVER);
                  Logger.openAppSettings(context);
               } else {
                  messenger.sendEmptyMessage(WHAT_REQ_PERMISSION_DENIED);
               }
            }

            handler.obtainMessage(MSG_PROGRESS_END, mode, 0, null)
                   .sendToTarget();
         }
      }
   }

   /**
    * The two denial cases only show a toast and send nothing, since onPermissionResult has already
    * ended the progress. Unknown codes are ignored.
    */
   @Override
   public void onMessage(Message msg) {
      Context context;
      if ((context = contextRef.get()) == null) {
         return;
      }

      Handler handler;
      if ((handler = handlerRef.get()) == null) {
         return;
      }

      Message newMsg;
      switch (msg.what) {
         case WHAT_SHOT_ERROR:
            Toast.makeText(context, R.string.share_error, Toast.LENGTH_SHORT)
                 .show();
            newMsg = handler.obtainMessage(MSG_PROGRESS_END, mode, 0, null);
            break;
         case WHAT_REQ_PERMISSION_DENIED:
            Toast.makeText(context, R.string.permission_denied,
                  Toast.LENGTH_SHORT)
                 .show();
            return;
         case WHAT_REQ_PERMISSION_DENIED_FOREVER:
            Toast.makeText(context, R.string.guide_to_settings,
                  Toast.LENGTH_SHORT)
                 .show();
            return;
         case WHAT_SHOT_DONE: {
            if (msg.obj instanceof String) {
               // The path is passed on in MSG_PROGRESS_END whatever the mode, so other modes still
               // receive the saved file.
               if (mode == MSG_PROGRESS_SHARE) {
                  shareImage((String) msg.obj, context, shareText);
               }
            }
            newMsg = handler.obtainMessage(MSG_PROGRESS_END, mode, 0, msg.obj);
            break;
         }
         default:
            return;
      }
      newMsg.sendToTarget();
   }

   /**
    * Writes the bitmap on its own thread at JPEG quality 85 under one fixed file name in the
    * images directory, so each capture replaces the last. Without storage permission it returns
    * without posting any message. The bitmap reference is dropped once written, and any failure,
    * including opening the file, posts WHAT_SHOT_ERROR.
    */
   private static class SaveBitmapTask extends Thread {

      final WeakReference<Handler> handlerRef;
      final WeakReference<Context> contextRef;
      Bitmap bitmap;

      SaveBitmapTask(Context context, Handler handler, Bitmap bitmap) {
         this.contextRef = new WeakReference<>(context.getApplicationContext());
         this.handlerRef = new WeakReference<>(handler);
         this.bitmap = bitmap;
      }

      @Override
      public void run() {
         Context context;
         if ((context = contextRef.get()) == null) {
            return;
         }
         if (!PermissionUtil.hasStoragePermission(context)) {
            return;
         }
         String fileName = "screen_shot.jpg";
         String path = PermissionUtil.getImagesDir(context);
         File file = new File(path, fileName);
         try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
               bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
               fos.flush();
            } finally {
               fos.close();
            }
            bitmap = null;
            Handler handler;
            if ((handler = handlerRef.get()) != null) {
               Message msg = Message.obtain(handler, WHAT_SHOT_DONE,
                     file.getAbsolutePath());
               msg.sendToTarget();
            }
         } catch (Throwable e) {
            Handler handler;
            if ((handler = handlerRef.get()) != null) {
               handler.sendEmptyMessage(WHAT_SHOT_ERROR);
            }
            e.printStackTrace();
         }
      }
   }
}
