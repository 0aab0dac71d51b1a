/*
 * Keeps a small list of per-day usage profiles and moves them between a packed comma-separated
 * string and storage. parse and serialize use alternating day keys and encoded profiles.
 * recordUsage routes a sample to the profile of its day and creates one when none matches.
 * syncWith adds each held profile into the stored row of the same day, saves it through StepDao
 * and returns the profile for today.
 */
package app.model;

import android.content.Context;
import android.text.TextUtils;

import app.core.DateUtils;
import app.core.StepDao;

import java.util.ArrayList;

public class ProfileStore
{
    /**
     * Initial capacity 2; the context passed to the constructors is not kept.
     */
    ArrayList<UsageProfile> profiles = null;

    public ProfileStore(Context context) {
        profiles = new ArrayList<UsageProfile>(2);
    }

    /**
     * Starts with one empty profile for the day that dateKey falls in.
     */
    public ProfileStore(Context context, long dateKey) {
        profiles = new ArrayList<UsageProfile>(2);
        profiles.add(new UsageProfile(context, dateKey));
    }

    public static ProfileStore parse(Context context, String packedProfiles) {
        ProfileStore ps = new ProfileStore(context);
        if (!TextUtils.isEmpty(packedProfiles)) {
            String[] arr = packedProfiles.split(",");
            try {
                // Entries are read as pairs of day key and encoded profile; an odd last entry is
                // ignored, so five entries give two profiles.
                int count = arr.length / 2;
                UsageProfile profile;
                for (int i = 0; i < count; i++) {
                    long dateformat = Long.parseLong(arr[i * 2]);
                    profile = UsageProfile.decode(context, arr[i * 2 + 1], dateformat);
                    // A profile that fails to decode ends parsing, keeping the profiles already
                    // added; an unparsable day key is caught below with the same result.
                    if (profile == null) {
                        return ps;
                    }
                    ps.profiles.add(profile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ps;
    }

    public void recordUsage(Context context, long dateKey, int steps, int costSeconds) {
        long dateformat = DateUtils.dateKeyOf(dateKey);
        boolean recorded = false;
        // Every held profile whose day matches records the usage; a new profile is created only
        // when none matches.
        for (UsageProfile profile :profiles) {
            if (dateformat == profile.dayBucket) {
                recorded = profile.recordUsage(context, dateKey, steps, costSeconds);
            }
        }
        if (!recorded) {
            UsageProfile newProfile = new UsageProfile(context, dateKey);
            newProfile.recordUsage(context, dateKey, steps, costSeconds);
            profiles.add(newProfile);
        }
    }

    public UsageProfile syncWith(Context context, UsageProfile context_profile) {
        UsageProfile stored;
        long timeMs = System.currentTimeMillis();
        UsageProfile latest = null;
        long todayDateKey = DateUtils.dateKeyOf(timeMs);
        for (UsageProfile profile1 :profiles) {
            // The caller's profile takes the place of the stored row for its own day, so addCounts
            // adds into it and it is the object that gets saved and possibly returned.
            if (profile1.dayBucket == context_profile.dayBucket) {
                stored = context_profile;
            } else {
                stored = StepDao.queryByDate(context, profile1.dayBucket);
            }
            if (stored != null) {
                stored.addCounts(context, profile1);
                // Reassigning the loop variable only changes what is saved and returned below; the
                // held list keeps its original profile.
                profile1 = stored;
            }
            StepDao.saveStepInfo(context, profile1);
            if (todayDateKey == profile1.dayBucket) {
                latest = profile1;
            }
        }
        // When no held profile is for today, today's stored row is returned, or a new empty
        // profile if no row exists.
        if (latest == null) {
            latest = StepDao.queryByDate(context, todayDateKey);
            if (latest == null) {
                latest = new UsageProfile(context, timeMs);
            }
        }
        return latest;
    }

    public int getTotalCount() {
        int result = 0;
        for (UsageProfile profile :profiles) {
            result += profile.getTotalCount();
        }
        return result;
    }

    public String serialize() {
        StringBuilder result = new StringBuilder(1024);
        for (UsageProfile profile :profiles) {
            result.append(profile.dayBucket);
            result.append(',');
            result.append(profile.encode());
            result.append(',');
        }
        if (result.length() > 0) {
            // Drops the trailing comma; an empty list gives a zero-length result.
            result.setLength(result.length() - 1);
        }
        return result.toString();
    }
}
