/*
 * Estimates walking speed from a rolling window of step samples held in a static list. Each call
 * stamps the current second, clears everything if the newest sample is more than 10 seconds old,
 * and folds the new steps into the last sample or appends a new one. Samples with zero duration
 * count steps only; timed samples carry steps, milliseconds and a count of merged reports. Stale
 * samples are then dropped and the timed ones summed. The speed is recomputed through
 * UnitConverter only when at least five timed reports are in the window; otherwise the previous
 * speed is returned.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;

public class SpeedMeter {

    static LinkedList<SpeedSample> samples = new LinkedList<>();
    public static double lastSpeed;

    public static double recordAndGetSpeed(Context context, int step, int timeMills) {
        int nowSecond = (int) (System.currentTimeMillis() / 1000);
        SpeedSample lastSample = samples.peekLast();
        // A gap over 10 s clears the window: with the last sample at second 100 and now at 111,
        // the list is emptied and lastSpeed goes to 0.
        if (lastSample != null && (lastSample.time + 10) < nowSecond) {
            //最后记录的样本超时了
            reset();
            lastSample = null;
        }

        if (step != 0) {
            // Untimed steps merge into the last sample only when that sample is also untimed, so
            // timed and untimed steps are never mixed in one sample.
            if (timeMills == 0) {
                if (lastSample != null) {
                    if (lastSample.cost == 0) {
                        lastSample.step+=step;
                        lastSample.time=nowSecond;
                    } else {
                        samples.add(new SpeedSample(step, 0, nowSecond));
                    }
                } else {
                    samples.add(new SpeedSample(step, 0, nowSecond));
                }
            } else {// cost != 0
                // Timed steps merge only into a timed last sample from the same second. Each merge
                // increments count, so count is the number of reports summed in that sample.
                if (lastSample == null || lastSample.cost == 0 || lastSample.time != nowSecond) {
                    samples.add(new SpeedSample(step, timeMills, nowSecond));
                } else {
                    lastSample.step+=step;
                    lastSample.cost+=timeMills;
                    lastSample.count+=1;
                    lastSample.time=nowSecond;
                }
            }
        }
        int count = 0;
        int totalTimeMills = 0;
        int totalStep = 0;
        int totalCountTimes = 0;
        Iterator<SpeedSample> iterator = samples.iterator();
        boolean meetEnd = false;
        while (iterator.hasNext()) {
            count++;
            SpeedSample next = iterator.next();
            // The same 10-second window, applied to every sample, so old entries leave the list
            // here.
            if ((next.time + 10) < nowSecond) {
                //超时了
                iterator.remove();
            } else {
                if(meetEnd && count!=1){
                    Log.d("SpeedUtils","meet End at count "+count);
                }
                // Untimed samples are left out of the sums; they only set meetEnd, which feeds the
                // log line.
                if(next.cost == 0){
                    meetEnd = true;
                }else{
                    totalStep += next.step;
                    totalTimeMills += next.cost;
                    totalCountTimes+=next.count;
                }
            }
        }

        Log.d("SpeedUtils", "step " + totalStep + ", cost " + totalTimeMills+" countTimes "+totalCountTimes +" size "+count);
        // Milliseconds are truncated to whole seconds. For example, five timed reports adding 10
        // steps over 2500 ms call calculate(10, 2).
        if(totalCountTimes>=5){
            double calculateSpeed = UnitConverter.getInstance(context).calculate(totalStep, totalTimeMills / 1000).speed;
            // A new value is accepted when the window covers at least 3000 ms, or, for shorter
            // windows, only when it is below 10. Otherwise the old lastSpeed stays.
            if(totalTimeMills>=3000 || calculateSpeed<10) {
                lastSpeed = calculateSpeed;
            }
        }

        return lastSpeed;
    }

    public static void reset() {
        samples.clear();
        lastSpeed = 0;
    }

    /**
     * One window entry: the step total, the summed milliseconds in cost (0 when untimed), the
     * epoch second of its last update in time, and the number of merged reports.
     */
    static class SpeedSample {
        int step;
        int cost;
        int time;
        int count;

        public SpeedSample(int step, int cost, int time) {
            this.step = step;
            this.cost = cost;
            this.time = time;
            this.count = 1;
        }
    }
}
