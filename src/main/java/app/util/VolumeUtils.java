/*
 * Derives an effect volume from the music stream's level and the local time: 0 in quiet hours, at
 * most 0.10 in Monday-to-Saturday working hours, otherwise the current level, returned as a
 * multiplier of the stream volume or as an absolute level.
 */
package app.util;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import java.util.Calendar;

import kotlin.jvm.internal.Intrinsics;

public final class VolumeUtils {

    public static final VolumeUtils instance = new VolumeUtils();

    private VolumeUtils(){}

    public final static float getVolume(Context context){
        Intrinsics.checkNotNullParameter(context, "context");
        return getAdjustedVolume(context, true);
    }

    public final static float getAdjustedVolume(Context context, boolean adjust){
        Intrinsics.checkNotNullParameter(context, "context");

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Fraction of the stream's maximum, e.g. 6 of 15 gives 0.4.
            float volume = (float) currentVolume / maxVolume;
            Log.d("getVolume", "currentVolume: " + volume);

            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);


            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this gives 0 for Sunday
            // through 6 for Saturday, and the range 1 to 6 below covers Monday to Saturday.
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            float ret =0f;
            float quietVolume;

            // 休息时段
            if (hour == 23 || (hour >= 0 && hour < 8) || (hour >= 13 && hour < 15)) {
                // Quiet means 0 from 23:00 to 07:00 and from 13:00 to 14:00; minutes past 07:00
                // and 14:00 keep the current volume.
                if((hour != 14 && hour != 7) || minute <= 0){
                    quietVolume = 0f;
                }else{
                    Log.d("getVolume", "getVolume: 关闭音效时间段 不满足条件");
                    quietVolume = volume;
                }
            }else {
                quietVolume = volume;
            }


            if(dayOfWeek >= 1 && dayOfWeek < 7 ){//上班时间
                if((hour>=8 && hour < 18 )){
                    // Within 08:00 to 17:59 the volume is capped at 0.10, except that from 17:01
                    // the quiet result applies (the current volume at that hour), and 13:xx and
                    // exactly 14:00 match neither branch, leaving ret at 0.
                    if((hour == 17 && minute > 0)){
                        Log.d("getVolume", "getVolume: 下午5点以后，不满足");
                        ret = quietVolume;
                    }else if(hour != 13 && (hour !=14 || minute != 0)){
                        if(volume < 0.10f){
                            ret = volume;
                        }else{
                            ret = 0.10f;
                        }
                    }
                }else{
                    ret= quietVolume;
                }
            }else{
                ret= quietVolume;
            }

            Log.d("getVolume", "hour: " + hour + ":" + minute + " -dayOfWeek " + dayOfWeek + " ret: " + ret);


            // With adjust, ret becomes the factor that scales the stream to the target: volume 0.4
            // and ret 0.10 give 0.25, and a target at or above the current level gives 1.0.
            // Without adjust the smaller of volume and ret is returned.
            if(adjust){
                if(volume > ret){
                    ret /= volume;
                } else {
                    ret = 1.0f;
                }

            }else{
                if(volume > ret){
                    ret = ret;
                }else{
                    ret = volume;
                }
            }
            return ret;
        }
        return 0.7f;
    }
}
