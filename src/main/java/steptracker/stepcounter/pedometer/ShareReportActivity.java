/*
 * Builds a shareable activity report card and shares it as an image. onCreate reads the intent
 * extras and loads either yesterday's step totals or one workout's figures into string fields. It
 * then fills the on-screen card and decodes its background on a worker thread, which returns the
 * bitmap through the SafeHandler as message 0. Share buttons draw the card into a bitmap; a
 * ScreenshotSaver thread writes it to screen_shot.jpg and posts message 6 with the path, which
 * onMessage passes to targetPackage or a generic chooser. Storage access runs through
 * ensureStoragePermission, local broadcasts and onRequestPermissionsResult, which resume the
 * blocked action.
 */
package steptracker.stepcounter.pedometer;

import android.Manifest;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.kaixin.zouzou.R;

import app.core.DateUtils;
import app.model.TrainingRecord;
import app.ui.DrivePermission3Dialog;
import app.ui2.ActionReceiver;
import app.ui2.SafeHandler;
import app.util.ErrorLogger;
import app.util.PermissionUtil;
import app.util.ShareUtils;
import app.util.StepUtils;
import app.util.UnitConverter;
import app.util.ViewHelper;
import app.util.WorkoutUtils;
import share.BitmapLoader;
import share.ShareHelper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Locale;

import steptracker.stepcounter.pedometer.provider.MyFileProvider;
import steptracker.stepcounter.pedometer.view.BgView;

/**
 * Implements three callbacks: onMessage for the SafeHandler, onClick for the share and cover
 * buttons, and onLocalBroadcast for the two permission actions this class itself broadcasts.
 */
public class ShareReportActivity extends BaseActivity implements SafeHandler.MessageListener,
        View.OnClickListener, ActionReceiver.ActionListener {

    /**
     * Share buttons; onClick sets targetPackage from whichever one was tapped. iconView belongs to
     * the card and is rebound by bindShareViews.
     */
    ImageView fbButton, twitterButton, instagramButton, moreButton, iconView;
    TextView cameraButton, appNameView;
    /**
     * shareArea is the on-screen card container. shareImageLayout is whichever card bindShareViews
     * last bound, either inside shareArea or the off-screen square one, and it is what
     * takeScreenshot captures.
     */
    ConstraintLayout shareImageLayout, shareArea;
    BgView backgroundView;
    /**
     * Image the user picked or shot. It stays null until onActivityResult sets it, and while null
     * fillReport falls back to a default drawable.
     */
    Uri imageUri;
    SafeHandler<ShareReportActivity> handler;
    ActionReceiver<ShareReportActivity> broadcastReceiver;
    /**
     * Report values already formatted for display. loadYesterdayData or loadDataForDate fills them
     * before the views exist, and fillReport copies them in. stepsText stays null for workout
     * reports.
     */
    String dateText, stepsText, distanceText, unitText, kcalText, durationText, timeUnit;
    TextView dateView, stepsView, distanceView, kcalView, timeView, distanceLabelView, stepsLabelView, timeLabelView;
    private ScrollView bottomScroll;
    private TextView titleView;
    private Toolbar toolbar;
    /**
     * True when onCreate had no saved state. On a restore the on-screen default background is not
     * re-rendered, because restoreBitmap reloads the saved one.
     */
    private boolean freshStart = true;
    /**
     * Cache path of the last rendered background. The render thread writes it, and
     * onSaveInstanceState keeps it across recreation.
     */
    private String savedBitmapPath = "";
    DisplayMetrics displayMetrics;
    /**
     * Package of the app to share to; empty means a generic chooser in onMessage case 6.
     * onRequestPermissionsResult also reads it to decide whether to resume the square share.
     */
    String targetPackage = "";

    /**
     * Opens the picker directly if read access is already granted. Otherwise it asks for access
     * with request code 101, whose grant callback calls pickFromGallery.
     */
    private void checkGalleryPermission() {
        int result = ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            pickFromGallery();
        } else {
            requestReadPermission();
        }
    }

    /**
     * Points every card field at the views under parent. It is called with shareArea for the
     * visible card and with the inflated square layout for the square share. After it returns,
     * fillReport, the render callback and takeScreenshot all act on that parent's views.
     */
    private void bindShareViews(View parent) {
        shareImageLayout = parent.findViewById(R.id.cs_share_image);
        backgroundView = shareImageLayout.findViewById(R.id.cs_bv_image);
        dateView = shareImageLayout.findViewById(R.id.cs_tv_date);
        stepsView = shareImageLayout.findViewById(R.id.cs_tv_steps);
        distanceView = shareImageLayout.findViewById(R.id.cs_tv_distance);
        distanceLabelView = shareImageLayout.findViewById(R.id.cs_tv_distance_label);
        kcalView = shareImageLayout.findViewById(R.id.cs_tv_kcal);
        timeView = shareImageLayout.findViewById(R.id.cs_tv_time);
        stepsLabelView = shareImageLayout.findViewById(R.id.cs_tv_steps_label);
        timeLabelView = shareImageLayout.findViewById(R.id.cs_tv_time_label);
        iconView = shareImageLayout.findViewById(R.id.cs_iv_icon);
        appNameView = shareImageLayout.findViewById(R.id.cs_tv_app_name);
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        shareArea = findViewById(R.id.share_area);
        cameraButton = findViewById(R.id.tv_camera);
        fbButton = findViewById(R.id.iv_fb);
        twitterButton = findViewById(R.id.iv_twitter);
        instagramButton = findViewById(R.id.iv_ins);
        moreButton = findViewById(R.id.iv_more);

        bindShareViews(shareArea);

        titleView = findViewById(R.id.tv_title);
        bottomScroll = findViewById(R.id.sv_bottom);
    }

    /**
     * Always resolves the same camera.jpg in the images directory, so onActivityResult can rebuild
     * the URI after the camera returns instead of storing it. From API 23 this is a content URI
     * through the FileProvider authority; below that a plain file URI is used.
     */
    private Uri getCameraImageUri() {
        String baseDir = PermissionUtil.getImagesDir(MyFileProvider.getStorageContext(this));
        File image = new File(baseDir, "camera.jpg");
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? FileProvider.getUriForFile(this, "com.kaixin.zouzou.fileprovider", image)
                : Uri.fromFile(image);
    }

    private String getChooserTitle() {
        return "Select App";
    }

    public static String getChooserSubject() {
        return "";
    }

    private String getShareTitle() {
        return (getString(R.string.share_with_your_friends));
    }

    /**
     * A date of 0, the default when the extra is missing, selects yesterday's step totals; any
     * other value is passed to loadDataForDate. It always returns true, so onCreate continues.
     */
    private boolean loadIntentData() {
        int level = 1;
        int week = 1;
        int day = 1;
        long timestamp = 0L;

        Intent intent = getIntent();
        if (intent != null) {
            level = intent.getIntExtra("key_level", 1);
            week = intent.getIntExtra("key_week", 1);
            day = intent.getIntExtra("key_day", 1);
            timestamp = intent.getLongExtra("key_date", 0L);
        }

        if (timestamp == 0L) {
            loadYesterdayData();
        } else {
            loadDataForDate(level, week, day, timestamp);
        }
        return true;
    }

    /**
     * Copies the formatted report strings into the currently bound card and starts rendering its
     * background. aspectRatio sets the render height from the screen width: 1080 px wide at 0.525
     * gives 567 px, while aspect 1 gives 1080x1080. orientation 2 picks the square default
     * drawable and is carried to the render message, where it later triggers the screenshot.
     */
    private void fillReport(float aspectRatio, int orientation, Uri imageSource) {
        int visibility = View.VISIBLE;
        // Empty or null steps, as in workout reports, hide both the number and its label;
        // INVISIBLE keeps their space in the layout.
        if (TextUtils.isEmpty(stepsText)) {
            visibility = View.INVISIBLE;
        } else {
            stepsView.setText(stepsText);
        }
        stepsView.setVisibility(visibility);
        stepsLabelView.setVisibility(visibility);

        distanceLabelView.setText(unitText);
        timeLabelView.setText(timeUnit);
        distanceView.setText(app.util.StepUtils.localizeDecimal(ShareReportActivity.this, distanceText));
        timeView.setText(durationText);

        kcalView.setText(app.util.StepUtils.localizeDecimal(ShareReportActivity.this, kcalText));

        dateView.setText(dateText);

        iconView.setImageResource(R.mipmap.ic_launcher);
        appNameView.setText(R.string.app_name);

        int width = displayMetrics.widthPixels;
        int height = (int) (width * aspectRatio);

        // A user-chosen image is always rendered. The default drawable is rendered on a fresh start
        // and for the square share; the on-screen card is not re-rendered after recreation, because
        // restoreBitmap reloads the last rendered background from cache.
        boolean needsRender = true;
        if (imageSource == null) {
            int drawableId = orientation == 2
                    ? R.drawable.share_default_img_square
                    : R.drawable.share_default_img;
            imageSource = app.util.StepUtils.getIconUri(this, drawableId);
            needsRender = freshStart || orientation == 2;
        }

        if (needsRender) {
            renderShareImage(this, width, height, imageSource, orientation);
        }
    }

    /**
     * Fills the report fields from the step record dated one day before today, read through
     * StepDao by its date key. Unit type 0 is treated as metric: distance stays in km; otherwise
     * kmToMiles converts it.
     */
    private void loadYesterdayData() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        long dateKey = app.core.DateUtils.dateKey(calendar);
        dateText = app.core.DateUtils.getYearMonthFormat(ShareReportActivity.this).format(calendar.getTime());
        app.model.UsageProfile record = app.core.StepDao.queryByDate(this, dateKey);

        boolean isMetric = app.util.StepUtils.getUnitType(this) == 0;
        unitText = getString(isMetric ? R.string.unit_km : R.string.unit_miles);
        timeUnit = getString(R.string.walking_time);

        if (record != null) {
            stepsText = String.valueOf(record.getTotalCount());
            float value = (float) record.getTotalSecondary();
            float distance = isMetric ? value : UnitConverter.kmToMiles(value);
            // Distance is rounded half-up to two decimals, so 3.456 becomes 3.46; calories are
            // rounded to whole numbers.
            distanceText = new BigDecimal(distance)
                    .setScale(2, RoundingMode.HALF_UP)
                    .toString();
            kcalText = new BigDecimal(record.getTotalPrimary())
                    .setScale(0, RoundingMode.HALF_UP)
                    .toString();

            // Integer division drops leftover seconds, so 3725 s gives 62 minutes before
            // formatting.
            int minutes = record.getTotalSeconds() / 60;
            durationText = app.core.DateUtils.formatMinutesColon(minutes, true);
        } else {
            stepsText = "0";
            distanceText = "0.00";
            kcalText = "0";
            durationText = "0:00";
        }
    }

    /**
     * Must run after initViews, and after onCreate has set displayMetrics and freshStart, because
     * fillReport reads all three.
     */
    private void setupUi() {
        // On small screens the layout params of the title and share area are rewritten. The share
        // area's params are pointed at the title's id and given the share_area_top_spacing top
        // margin.
        if (ViewHelper.isSmallScreen(this)) {
            ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
            titleParams.topToTop = -1;

            ConstraintLayout.LayoutParams areaParams = (ConstraintLayout.LayoutParams) shareArea.getLayoutParams();
            areaParams.topToBottom = titleView.getId();
            areaParams.topMargin = getResources().getDimensionPixelSize(R.dimen.share_area_top_spacing);
        }

        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(0);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow_white);
        }

        ViewHelper.fitTextToWidth(titleView, getString(R.string.share_with_your_friends), 3, 280);

        // The on-screen card uses aspect 0.525 and orientation 1, so its render message never
        // triggers a screenshot.
        Uri source = savedBitmapPath == null ? null : imageUri;
        fillReport(0.525f, 1, source);

        cameraButton.setOnClickListener(this);
        fbButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    /**
     * Fills the report fields from the workout record for level, week and day on dateKey. Distance
     * comes from getRating divided by 1000, so 5230 becomes 5.23 km. The time field holds a pace
     * computed from rating divided by score, using 0 when score is not positive so nothing divides
     * by zero. Its label is min per km or per mile. stepsText is never set here.
     */
    private void loadDataForDate(int level, int week, int day, long dateKey) {
        dateText = DateUtils.getYearMonthFormat(ShareReportActivity.this).format(dateKey);
        TrainingRecord record = WorkoutUtils.getWorkoutRecord(this, level, week, day, dateKey);

        int unitType = StepUtils.getUnitType(this);
        boolean isMetric = unitType == 0;
        unitText = getString(isMetric ? R.string.unit_km : R.string.unit_miles);
        timeUnit = getString(isMetric ? R.string.unit_min_km : R.string.unit_min_miles);

        if (record != null) {
            float rawDistance = record.getRating() / 1000f;
            float distance = isMetric ? rawDistance : UnitConverter.kmToMiles(rawDistance);
            distanceText = new BigDecimal(distance)
                    .setScale(2, RoundingMode.HALF_UP)
                    .toString();
            kcalText = new BigDecimal(record.getAverage())
                    .setScale(0, RoundingMode.HALF_UP)
                    .toString();
            float speed = record.getScore() > 0f ? record.getRating() / record.getScore() : 0f;
            durationText = WorkoutUtils.formatTimeOrReps(
                    (int) WorkoutUtils.computePace(speed, unitType), false);
        } else {
            distanceText = "0.00";
            kcalText = "0";
            durationText = "0:00";
        }
    }

    /**
     * Returns early for a finishing activity, an unbound view, or a failed or recycled decode
     * before showing the restored bitmap.
     */
    private void showBitmap(Bitmap bitmap) {
        if (isFinishing() || backgroundView == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        backgroundView.setImage(bitmap);
    }

    /**
     * Runs on the worker thread started by restoreBitmap, so decoding happens off the UI thread
     * and only the result is posted back. A decode failure yields null, which showBitmap ignores.
     */
    private void loadBitmapAsync(final String path) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Bitmap result = bitmap;
        runOnUiThread(() -> showBitmap(result));
    }

    /**
     * Returns true when the caller must stop because storage permission is missing and a request
     * flow has started; false means go ahead. From API 29 with an external cache directory, no
     * check is made. Otherwise it either shows a DrivePermission3Dialog or broadcasts
     * fallbackAction locally. onLocalBroadcast turns that broadcast into a permission request
     * whose result resumes the action.
     */
    private boolean ensureStoragePermission(String permission, String fallbackAction) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && getExternalCacheDir() != null) {
            return false;
        }
        int state = ContextCompat.checkSelfPermission(this, permission);
        if (state != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DrivePermission3Dialog dialog = new DrivePermission3Dialog(ShareReportActivity.this, false, fallbackAction, false, null);
                dialog.show();
            } else {
                Intent intent = new Intent(fallbackAction);
                LocalBroadcastManager.getInstance(ShareReportActivity.this).sendBroadcast(intent);
            }
            return true;
        }
        return false;
    }

    /**
     * Launches the camera with request code 2 and tells it to write into camera.jpg. Failures are
     * only logged.
     */
    private void openCamera() {
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri imageUri = getCameraImageUri();
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // On API 21 and below, the output URI is also set as clip data so the write grant flag
            // reaches it.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                cameraIntent.setClipData(
                        ClipData.newRawUri("", imageUri));
            }

            cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            startActivityForResult(cameraIntent, 2);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("debuglog", "openCamera error " + ex.toString());
        }
    }

    /**
     * Uses ACTION_PICK on the media store with request code 1. It falls back to the document
     * picker when no app handles the intent or starting it throws.
     */
    private void pickFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 1);
            } else {
                openDocumentPicker();
            }
        } catch (Exception e) {
            e.printStackTrace();
            openDocumentPicker();
        }
    }

    private void openDocumentPicker() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, null), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares a square version of the card. After the permission check it inflates the square
     * layout off screen, rebinds the card fields to it and starts a square render. The screenshot
     * comes later, when message 0 with orientation 2 leads to message 4 and refreshShareView.
     * Until then the card fields refer to the off-screen views.
     */
    private void shareInstagram() {
        if (ensureStoragePermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHARE_START_SCREEN_SHOT")) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        RelativeLayout parent = new RelativeLayout(this);
        View view = inflater.inflate(R.layout.common_share_square, parent, true);
        parent.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int widthMeasure = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST);
        int heightMeasure = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // Carries the on-screen background's current draw matrix over to the off-screen
        // background, so the square card is drawn with the same matrix.
        Matrix matrix = backgroundView.getDrawMatrix();
        bindShareViews(view);
        backgroundView.setDrawMatrix(matrix);

        fillReport(1f, 2, imageUri);

        // The off-screen view is never attached to a window, so it is measured and laid out by
        // hand: at most the screen width wide, with unbounded height. takeScreenshot needs nonzero
        // measured sizes.
        view.measure(widthMeasure, heightMeasure);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Restores the cached background path from saved state and, if one is present, decodes it on a
     * new thread.
     */
    private void restoreBitmap(Bundle savedInstanceState) {
        String path = savedInstanceState.getString("key_save_bmp_path");
        savedBitmapPath = path;
        if (!TextUtils.isEmpty(path)) {
            new Thread(() -> loadBitmapAsync(path)).start();
        }
    }

    private void requestReadPermission() {
        try {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on message 4, after the square background is set. It captures the off-screen square
     * card, then rebinds the card fields to the on-screen shareArea. The capture is drawn
     * synchronously, so rebinding afterwards does not affect it.
     */
    private void refreshShareView() {
        takeScreenshot(shareImageLayout);
        bindShareViews(shareArea);
    }

    /**
     * Entry point for workout reports; a dateKey of 0 makes the page show yesterday's steps
     * instead.
     */
    public static void launch(Context context, int level, int week, int day, long dateKey) {
        Intent intent = new Intent(context, ShareReportActivity.class);
        intent.putExtra("key_level", level);
        intent.putExtra("key_week", week);
        intent.putExtra("key_day", day);
        intent.putExtra("key_date", dateKey);
        app.util.StepUtils.startActivitySafe(context, intent);
    }

    /**
     * Decodes imageUri at width x height on a new thread and caches the result to set
     * savedBitmapPath. It then posts message 0 with the bitmap, carrying orientation in arg1. The
     * context is held weakly, so the thread exits if it is gone. Any failure, including errors
     * since Throwable is caught, is only printed, and no message is sent.
     */
    private void renderShareImage(Context context, int width, int height, Uri imageUri, int orientation) {
        WeakReference<Context> contextRef = new WeakReference<>(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context ctx = contextRef.get();
                if (ctx == null) {
                    return;
                }
                Message message = Message.obtain();
                message.what = 0;
                message.arg1 = orientation;
                try {
                    Bitmap bitmap = BitmapLoader.loadBitmap(ctx, width, height, imageUri, Bitmap.Config.ARGB_8888);
                    savedBitmapPath = PermissionUtil.saveBitmapToCache(ctx, bitmap);
                    message.obj = bitmap;
                    handler.sendMessage(message);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Turns the two actions broadcast by ensureStoragePermission into system permission requests.
     * The screenshot action maps to write access with code 102, and the gallery action to read
     * access with code 101. Other actions are ignored.
     */
    @Override
    public void onLocalBroadcast(Context context, String action, Intent intent) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int requestCode = 102;
        if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHARE_START_SCREEN_SHOT".equals(action)) {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            requestCode = 102;
        } else if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHARE_START_GALLERY".equals(action)) {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
            requestCode = 101;
        } else {
            return;
        }

        try {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getPageName() {
        return "分享页面";
    }

    /**
     * Runs on the UI thread through SafeHandler. 0 carries a rendered background and, for
     * orientation 2, also queues 4. 3 shares to targetPackage. 4 captures the off-screen square
     * card. 6 carries the saved screenshot path from ScreenshotSaver in msg.obj.
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 0:
                Object oo1 = msg.obj;
                if ((oo1 instanceof Bitmap)) {
                    backgroundView.setImage((Bitmap) oo1);
                    if (msg.arg1 == 2) {
                        handler.sendEmptyMessage(4);
                    }
                }
                break;
            case 3:
                ShareHelper.shareToApp(this, targetPackage, "");
                break;
            case 4:
                refreshShareView();
                break;
            case 6:
                // An empty targetPackage, set by the more button, goes to a generic share chooser;
                // otherwise the file is sent to targetPackage.
                if (TextUtils.isEmpty(targetPackage) && (msg.obj instanceof String)) {
                    ShareUtils.shareFile(this, (String) msg.obj, getChooserTitle(),
                            getShareTitle(), getChooserSubject());
                } else {
                    ShareUtils.shareWithApp(this, targetPackage, (String) msg.obj, getChooserTitle(),
                            getShareTitle(), getChooserSubject());
                }
                break;
        }
    }

    /**
     * Request code 2 is the camera; its output is the fixed camera.jpg, so the URI is rebuilt and
     * a media scan broadcast is sent. Code 1 is the gallery, whose URI comes from the result data.
     * The chosen image is rendered at shareArea's current size with orientation 0, which never
     * triggers a screenshot. Cancelled results, a null URI and other codes go to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Uri uri = null;
            if (requestCode == 2) {
                uri = getCameraImageUri();
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                sendBroadcast(intent);
            } else if (requestCode == 1) {
                if (data == null) {
                    return;
                }
                uri = data.getData();
            }
            if (uri != null) {
                imageUri = uri;
                renderShareImage(this, shareArea.getWidth(), shareArea.getHeight(), imageUri, 0);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each share button sets targetPackage before starting the share, because onMessage and
     * onRequestPermissionsResult read it later. The square button goes through shareInstagram, and
     * the others screenshot the on-screen card directly. The cover button opens ShareDialog, and
     * every tap logs a click event.
     */
    @Override
    public void onClick(View v) {
        String label;
        switch (v.getId()) {
            case R.id.iv_fb:
                targetPackage = "com.facebook.katana";
                takeScreenshot(shareImageLayout);
                label = "facebook";
                ErrorLogger.trackEventWithValue(v.getContext(), "点击", getPageName(), label, null);
                break;
            case R.id.iv_ins:
                targetPackage = "com.instagram.android";
                shareInstagram();
                label = "instagram";
                ErrorLogger.trackEventWithValue(v.getContext(), "点击", getPageName(), label, null);
                break;
            case R.id.iv_more:
                targetPackage = "";
                takeScreenshot(shareImageLayout);
                label = "更多";
                ErrorLogger.trackEventWithValue(v.getContext(), "点击", getPageName(), label, null);
                break;
            case R.id.iv_twitter:
                targetPackage = "com.twitter.android";
                takeScreenshot(shareImageLayout);
                label = "twitter";
                ErrorLogger.trackEventWithValue(v.getContext(), "点击", getPageName(), label, null);
                break;
            case R.id.tv_camera:
                new ShareDialog(this).show();
                label = "更换封面";
                ErrorLogger.trackEventWithValue(v.getContext(), "点击", getPageName(), label, null);
                break;
        }
    }

    /**
     * Order matters here. The handler exists before anything can post to it, displayMetrics and
     * freshStart are set before setupUi renders, and restoreBitmap runs after the views are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ErrorLogger.updateCounters(true, true);
        super.onCreate(savedInstanceState);

        handler = new SafeHandler<>(this);
        if (!loadIntentData()) {
            finish();
            return;
        }

        displayMetrics = getResources().getDisplayMetrics();
        setContentView(R.layout.activity_share_report);
        freshStart = savedInstanceState == null;

        initViews();
        setupUi();
        if (!freshStart) {
            restoreBitmap(savedInstanceState);
        }

        // Listens for the two local permission actions until onDestroy unregisters the receiver.
        broadcastReceiver = new ActionReceiver<>(this);
        IntentFilter filter = new IntentFilter("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHARE_START_SCREEN_SHOT");
        filter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHARE_START_GALLERY");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and nulled, so a repeated call skips the unregister.
        super.onDestroy();
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        ErrorLogger.updateCounters(true, false);
    }

    /**
     * 菜单选项点击
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Code 101 (read) resumes the gallery pick. Code 102 (write) resumes whichever share was
     * blocked, chosen by targetPackage. Empty results, as from an interrupted request, are
     * ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length <= 0) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 101:
                    pickFromGallery();
                    break;
                case 102:
                    if ("com.instagram.android".equals(targetPackage)) {
                        shareInstagram();
                    } else {
                        takeScreenshot(shareImageLayout);
                    }
                    break;
            }
        } else {
            // On denial the dialog is built with the matching action. Code 101 falls through to
            // 102 after swapping in the read permission and the gallery action, so both share the
            // rationale check. Unknown codes return without a dialog.
            String action = "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHARE_START_SCREEN_SHOT";
            boolean rationale = false;
            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            switch (requestCode) {
                case 101:
                    action = "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHARE_START_GALLERY";
                    permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                case 102:
                    rationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                    break;
                default:
                    return;
            }
            // The second dialog argument is true when the system would no longer show a rationale
            // and false when it would.
            DrivePermission3Dialog permissionDialog = !rationale
                    ? new DrivePermission3Dialog(this, true, action, false, null)
                    : new DrivePermission3Dialog(this, false, action, false, null);
            permissionDialog.show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the cached background path is saved; onCreate reloads the report fields from the
        // intent.
        super.onSaveInstanceState(outState);
        outState.putString("key_save_bmp_path", savedBitmapPath);
    }

    /**
     * Draws targetView into a bitmap of its measured size and hands it to ScreenshotSaver. Nothing
     * happens if storage permission is missing, since the permission flow resumes it, or if the
     * view has not been measured yet.
     */
    void takeScreenshot(View targetView) {
        if (ensureStoragePermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHARE_START_SCREEN_SHOT")) {
            return;
        }

        if (targetView.getMeasuredWidth() > 0 && targetView.getMeasuredHeight() > 0) {
            Toast.makeText(this, getString(R.string.taking_screenshot), Toast.LENGTH_SHORT).show();
            Log.d("screenShot", String.format(Locale.getDefault(), "w,h (%d,%d), measured w,h (%d,%d)",
                    targetView.getWidth(), targetView.getHeight(),
                    targetView.getMeasuredWidth(), targetView.getMeasuredHeight()));

            Bitmap bitmap = Bitmap.createBitmap(
                    targetView.getMeasuredWidth(),
                    targetView.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.setBitmap(bitmap);
            targetView.draw(canvas);

            new ScreenshotSaver(this, bitmap).start();
        }

    }

    /**
     * Writes a captured card to screen_shot.jpg in the images directory at JPEG quality 85,
     * overwriting any earlier one, then posts message 6 with the absolute path. A write failure
     * posts message 7 instead. The activity is held weakly, so the thread stops without writing if
     * it has been collected.
     */
    private static class ScreenshotSaver extends Thread {
        Bitmap bitmap;
        final WeakReference<ShareReportActivity> activityRef;

        public ScreenshotSaver(ShareReportActivity activity, Bitmap bitmap) {
            this.activityRef = new WeakReference<>(activity);
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            ShareReportActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }

            String baseDir = PermissionUtil.getImagesDir(activity);
            File file = new File(baseDir, "screen_shot.jpg");

            try (FileOutputStream fos = new FileOutputStream(file)) {
                this.bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                fos.flush();
                // Drops the reference so this thread no longer holds the bitmap.
                this.bitmap = null;

                Message message = Message.obtain(activity.handler, 6, file.getAbsolutePath());
                message.sendToTarget();
            } catch (Exception e) {
                activity.handler.sendEmptyMessage(7);
                e.printStackTrace();
            }
        }
    }

    /**
     * Bottom chooser for the card background: camera or gallery. As an inner class it calls the
     * activity's openCamera and checkGalleryPermission directly. chosen records whether any button
     * was tapped, so onDismiss can log dismissals made another way.
     */
    public class ShareDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener, DialogInterface.OnDismissListener {
        TextView browserView, cancelView, captureView;
        boolean chosen = false;

        public ShareDialog(Context context) {
            super(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.dialog_share_select, null);
            bindViews(view);
            setListeners();
            setView(view);
            setOnDismissListener(this);
        }

        private void bindViews(View view) {
            captureView = view.findViewById(R.id.tv_capture);
            browserView = view.findViewById(R.id.tv_browser);
            cancelView = view.findViewById(R.id.tv_cancel);
        }

        private void setListeners() {
            captureView.setOnClickListener(this);
            browserView.setOnClickListener(this);
            cancelView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            String label = null;
            Context ctx = getContext();
            int id = view.getId();
            if (id == R.id.tv_browser) {
                checkGalleryPermission();
                label = "相册选择";
                ErrorLogger.trackEventWithValue(ctx, "点击", getPageName(), label, null);
                ErrorLogger.trackEventWithValue(ctx, "用户统计", "分享选择", label, null);
            } else if (id == R.id.tv_cancel) {
                label = "取消";
                ErrorLogger.trackEventWithValue(ctx, "点击", getPageName(), label, null);
                ErrorLogger.trackEventWithValue(ctx, "用户统计", "分享选择", label, null);
            } else if (id == R.id.tv_capture) {
                openCamera();
                label = "拍摄照片";
                ErrorLogger.trackEventWithValue(ctx, "点击", getPageName(), label, null);
                ErrorLogger.trackEventWithValue(ctx, "用户统计", "分享选择", label, null);
            }
            // Set for every button, cancel included, before dismiss, so onDismiss skips its event.
            chosen = true;
            dismiss();
        }

        /**
         * 对话框消失
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!chosen) {
                ErrorLogger.trackEventWithValue(getContext(), "用户统计", "分享选择", "直接返回", null);
            }
        }

        /**
         * 显示对话框
         */
        @Override
        public void onStart() {
            // Window settings are applied at start, once the window exists: wrap-content size, a
            // fixed gravity and a background from R.color.no_color.
            super.onStart();
            Window dialogWindow = getWindow();
            if (dialogWindow != null) {
                dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                dialogWindow.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
            }

        }

    }
}
