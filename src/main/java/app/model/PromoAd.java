/*
 * Builds cross-promotion entries from a JSON list in app config, keeps those whose app is not
 * installed and that pass per-ad display rules, and sorts them by priority. Each ad's tracking key
 * names a long preference: 0 to 2 counts showings, while 3 or more or a negative value retires the
 * ad. A shared date key written on close or click pauses every ad until a later day.
 * recordImpression starts a showing timer that recordShowOnce turns into a counted showing, and
 * icons load on worker threads through a static bitmap cache guarded by cacheLock.
 */
package app.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import app.core.AppConfig;
import app.core.DateUtils;
import app.install.AppInstallChecker;
import app.util.ErrorLogger;
import app.util.StepUtils;
import config.FeatureFlags;

import com.tencent.shadow.core.runtime.UriConverter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoAd implements Comparable<PromoAd>
{
    /**
     * A lower value sorts first; parseAds sets it from the priority config or from the entry's
     * array index plus 100.
     */
    private int priority;
    /**
     * Serves as the preference key for this ad's counter and as the analytics label.
     */
    private final String trackingKey;
    /**
     * Start of the current showing in wall-clock ms: above 0 while timing, 0 when idle or ignored,
     * and -1 after a showing shorter than 2 s, so the next impression restarts at once.
     */
    public long showStartTime;
    /**
     * Starts at 0, so the first impression always begins timing.
     */
    public long lastShownTime;
    public boolean enabled;
    public final String packageName;
    public final String iconUrl;
    public final String appName;
    public final String description;

    public PromoAd(final String packageName, final String iconUrl, final String appName, final String description) {
        this.packageName = packageName;
        this.iconUrl = iconUrl;
        this.appName = appName;
        this.description = description;
        this.trackingKey = "App-" + packageName;
    }

    /**
     * Reads optional package-to-priority pairs, then each array entry. A parse error keeps
     * whatever was read before it, and an unparsable ads string gives an empty list.
     */
    public static ArrayList<PromoAd> parseAds(final Context ctx, final String adsJson, final String sPriorities) {
        final ArrayList<PromoAd> ads = new ArrayList<PromoAd>();
        final Map<String, Integer> priorities = new HashMap<String, Integer>();
        try
        {
            if (!TextUtils.isEmpty(sPriorities))
            {
                final JSONObject obj = new JSONObject(sPriorities);
                for(final Iterator<String> iter = obj.keys(); iter.hasNext();)
                {
                    final String key = iter.next();
                    priorities.put(key, obj.getInt(key));
                }
            }
        }
        catch (final JSONException e)
        {
            e.printStackTrace();
        }
        try
        {
            final JSONArray arr = new JSONArray(adsJson);
            for(int i = 0; i < arr.length(); ++i)
            {
                final JSONObject obj = arr.getJSONObject(i);
                final String packageName = obj.optString("package", "");
                // Installed apps are skipped, but i still counts them, so fallback priorities
                // follow array positions.
                if (!AppInstallChecker.isInstalled(ctx, packageName))
                {
                    final PromoAd ad = new PromoAd(packageName, obj.optString("app_icon", ""), obj.optString("app_name", ""), obj.optString("app_des", ""));
                    ads.add(ad);
                    final Integer priority = priorities.get(ad.packageName);
                    if (priority != null)
                    {
                        ad.priority = priority;
                    }
                    else
                    {
                        // An entry at index 2 with no configured priority gets 102, so configured
                        // values under 100 sort ahead of unconfigured ones.
                        ad.priority = i + 100;
                    }
                }
            }
        }
        catch (final JSONException e2)
        {
            e2.printStackTrace();
        }
        return ads;
    }

    public static void recycleBitmaps()
    {
        // Recycles each cached bitmap not already recycled and removes every entry, null ones
        // included, leaving the cache empty for the next loader to refill.
        synchronized (cacheLock)
        {
            for(final Iterator<Map.Entry<String, Bitmap>> entryIt = bitmapCache.entrySet().iterator(); entryIt.hasNext(); )
            {
                final Bitmap bmp = entryIt.next().getValue();
                if (bmp != null)
                {
                    try
                    {
                        if (!bmp.isRecycled())
                        {
                            bmp.recycle();
                        }
                    }
                    catch (final Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                entryIt.remove();
            }
        }
    }


    public static boolean isNightTime()
    {
        final int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Local hours 20-23 and 0-7 pass: hour 21 gives true, hour 8 gives false.
        return h >= 20 || h < 8;
    }

    public static boolean isModeAllowed(final Context ctx)
    {

        final int g = StepUtils.getGenderValue(ctx);
        // Only the stored gender value 1 passes.
        return g == 1;
    }

    public static boolean hasEnoughSteps(final Context ctx)
    {
        // Refreshes todaySteps before it is compared against 5000.
        StepUtils.initSteps(ctx);
        return StepUtils.todaySteps >= 5000;
    }

    public boolean isEligible(final Context ctx)
    {
        // Negative values mark a closed or clicked ad; at most three counted showings.
        final long rec = StepUtils.getLongPrefSafe(ctx, this.trackingKey, 0L);
        // A value of 3 or more, or the -1 or -2 written by onClose and openStore, makes the ad
        // ineligible while the preference holds it.
        if (rec >= 0L && rec < 3L)
        {
            long lastOpTimestamp = StepUtils.getLongPrefSafe(ctx, "key_last_op_inner_ads_date", 0L);
            long referenceDate = lastOpTimestamp;
            // Without a recorded close or click date, the value returned by
            // StepUtils.initVersionInfo serves as the reference.
            if (lastOpTimestamp <= 0L)
            {
                referenceDate = StepUtils.initVersionInfo(ctx);
            }
            // The date key is shared by all ads, so closing or clicking any one hides every ad
            // until daysBetweenKeys reports at least one day.
            if ( DateUtils.daysBetweenKeys(referenceDate, DateUtils.todayDateKey()) < 1)
            {
                return false;
            }
            else if (!AppInstallChecker.isInstalled(ctx, this.packageName))
            {
                // Some listed packages add conditions: one shows only at night, four need
                // isModeAllowed, and one needs 5000 steps today; every other uninstalled app
                // passes.
                if ("com.eyefilter.nightmode.bluelightfilter".equals(this.packageName))
                {
                    return isNightTime();
                }
                else if ("com.popularapp.periodcalendar".equals(this.packageName) || "loseweight.weightloss.workout.fitness".equals(this.packageName) || "buttocksworkout.hipsworkouts.forwomen.legworkout".equals(this.packageName) || "absworkout.bellyfatworkout.waistworkout.abdominalworkout".equals(this.packageName))
                {
                    return isModeAllowed(ctx);
                }
                else if ("com.northpark.drinkwater".equals(this.packageName))
                {
                    return hasEnoughSteps(ctx);
                }
                else
                {
                    return true;
                }
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    public static ArrayList<PromoAd> loadAds(final Context ctx)
    {
        ArrayList<PromoAd> ads = new ArrayList<PromoAd>();
        final String adsJson = AppConfig.getSelfadCode(ctx);
        final String sPriorities = AppConfig.getStringRaw(ctx, "self_ads_priority");
        // An empty config string skips parsing and leaves an empty list.
        if (!adsJson.equals(""))
        {
            ads = parseAds(ctx, adsJson, sPriorities);
        }
        // isEligible re-checks install state and adds the counter, date and per-app rules on top
        // of parseAds' filter.
        for(final ListIterator<PromoAd> it = ads.listIterator(); it.hasNext();)
        {
            if (!it.next().isEligible(ctx))
            {
                it.remove();
            }
        }
        Collections.sort(ads);
        return ads;
    }

    public void recordShowOnce(final Context ctx)
    {
        final long now = System.currentTimeMillis();
        // Does nothing unless recordImpression started a timer (showStartTime > 0).
        if (this.showStartTime > 0L)
        {
            // Being visible for more than 2000 ms counts as a showing: with a start of 1000, now
            // 3500 counts, but now 2500 does not and sets -1.
            if (this.showStartTime + 2000L < now)
            {
                this.lastShownTime = now;
                this.showStartTime = 0L;
                final long rec = StepUtils.getLongPrefSafe(ctx, this.trackingKey, 0L);
                // Only counts 0 to 2 are raised, so the third counted showing stores 3 and the ad
                // stops being eligible.
                if (rec >= 0L && rec < 3L)
                {
                    StepUtils.setLongPref(ctx, this.trackingKey, (rec + 1L));
                    ErrorLogger.trackEventSample1(ctx, "内推", this.trackingKey, "有效" + (rec + 1L), null);
                }
                if (FeatureFlags.debugMode && rec < 3L)
                {
                    Toast.makeText(ctx, "show once! time " + rec, Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                // -1 lets the next recordImpression restart the timer without waiting out the
                // 10-minute gap.
                this.showStartTime = -1L;
            }
        }
    }

    public void recordImpression(final Context ctx)
    {
        final long now = System.currentTimeMillis();
        // Timing starts when a short showing was abandoned (-1) or when more than 600000 ms (10
        // minutes) have passed since lastShownTime; otherwise the impression is ignored and
        // showStartTime becomes 0.
        if (this.showStartTime < 0L)
        {
            this.showStartTime = now;
        }
        else if (this.lastShownTime + 600000L < now)
        {
            this.showStartTime = now;
            this.lastShownTime = now;
        }
        else
        {
            this.showStartTime = 0L;
        }
        // Logs the number the counter would reach, rec + 1, for each impression that starts
        // timing.
        if (this.showStartTime != 0L)
        {
            final long rec = StepUtils.getLongPrefSafe(ctx, this.trackingKey, 0L);
            ErrorLogger.trackEventSample1(ctx, "内推", this.trackingKey, "展示" + (rec + 1L), null);
        }
    }

    @Override
    public int compareTo(final PromoAd another)
    {
        return this.priority - another.priority;
    }

    public void onClose(final Context ctx)
    {
        ErrorLogger.trackEventSample1(ctx, "内推", this.trackingKey, "close", null);
        StepUtils.setLongPref(ctx, this.trackingKey, -1L);
        StepUtils.setLongPref(ctx, "key_last_op_inner_ads_date", DateUtils.todayDateKey());
    }

    public void openStore(final Context ctx)
    {
        ErrorLogger.trackEventSample1(ctx, "内推", this.trackingKey, "click", null);
        StepUtils.setLongPref(ctx, this.trackingKey, -2L);
        StepUtils.setLongPref(ctx, "key_last_op_inner_ads_date", DateUtils.todayDateKey());
        final String uriStr = "https://play.google.com/store/apps/details?id=" + this.packageName + "&referrer=utm_source%3DPedometer1%26utm_medium%3Dtext1";
        try
        {
            final Intent intent = new Intent(Intent.ACTION_VIEW, UriConverter.parse(uriStr));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The first attempt is pinned to the store app's package. If starting it throws, for
            // example because no activity handles the intent, the catch retries without a package
            // through StepUtils.startActivitySafe, so any app that handles the URL can open it.
            intent.setPackage("com.android.vending");
            ctx.startActivity(intent);
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            final Intent intent = new Intent(Intent.ACTION_VIEW, UriConverter.parse(uriStr));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            StepUtils.startActivitySafe(ctx, intent);
        }
    }

    /**
     * Maps an image path to its decoded bitmap; every access in this class holds cacheLock, and a
     * null value is stored when a decode returns null.
     */
    public static Map<String, Bitmap> bitmapCache;
    private static final byte[] cacheLock;

    public void loadImageInto(final ImageView ivIcon)
    {
        // iconUrl is handed to BitmapFactory.decodeFile, so it must be a local file path; each
        // call starts a new thread.
        new AdImageLoader(ivIcon, this.iconUrl).start();
    }


    static
    {
        PromoAd.bitmapCache = new HashMap<String, Bitmap>();
        cacheLock = new byte[0];
    }

    public static class AdImageLoader extends Thread
    {
        final WeakReference<ImageView> viewRef;
        final String imagePath;
        final boolean fromCache;

        public AdImageLoader(final ImageView view, final String path) {
            this.viewRef = new WeakReference<ImageView>(view);
            // The tag records which path the view currently wants, so a view rebound to another ad
            // before this load finishes will not get this bitmap.
            view.setTag(path);
            this.imagePath = path;
            boolean res = false;
            // A usable cached bitmap is applied right here on the calling thread, which must
            // therefore be the view's UI thread, and run() then does nothing.
            synchronized (PromoAd.cacheLock)
            {
                final Bitmap bitmap = PromoAd.bitmapCache.get(path);
                if (bitmap != null && !bitmap.isRecycled())
                {
                    view.setImageBitmap(bitmap);
                    res = true;
                }
            }
            this.fromCache = res;
        }

        @Override
        public void run() {
            if (this.fromCache)
            {
                return;
            }
            // Decoding happens while the lock is held, so other loaders and recycleBitmaps wait
            // for it; a null or recycled entry is decoded again.
            synchronized (PromoAd.cacheLock)
            {
                Bitmap bm = PromoAd.bitmapCache.get(this.imagePath);
                if (bm == null || bm.isRecycled())
                {
                    bm = null;
                }
                if (bm == null)
                {
                    try
                    {
                        final Bitmap newBm = BitmapFactory.decodeFile(this.imagePath);
                        PromoAd.bitmapCache.put(this.imagePath, newBm);
                    }
                    catch (final Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            final ImageView view = this.viewRef.get();
            if (view != null)
            {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        final ImageView view = AdImageLoader.this.viewRef.get();
                        if (view != null) {
                            if (AdImageLoader.this.imagePath.equals(view.getTag())) {
                                try {
                                    synchronized (PromoAd.cacheLock) {
                                        // Re-read under the lock because recycleBitmaps may have
                                        // emptied the cache since the decode; a missing or null
                                        // bitmap leaves the view as it was.
                                        final Bitmap bm = PromoAd.bitmapCache.get(AdImageLoader.this.imagePath);
                                        if (bm != null) {
                                            view.setImageBitmap(bm);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        }
    }
}
