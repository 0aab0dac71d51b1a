/*
 * Turns one hardware step-counter reading into a count of new steps, checked against the baseline
 * (elapsed realtime, wall-clock time and counter value) stored on the CounterService.
 * calculateSteps accepts a reading if time moved forward, or else if the step rate stays under one
 * step per 100 ms. It then trims the duration with adjustStepTiming and with an optional one-shot
 * cap set through setMaxStepValue. The result goes to the service or to the saved day's record.
 * Each call that gets past the early returns stores the new reading as the next baseline.
 */
package steptracker.stepcounter.pedometer.service;

import android.os.SystemClock;
import android.util.Log;

import app.model.UsageProfile;

import app.core.StepDao;
import app.core.DateUtils;

import calc.StepProcessor;

public class StepCalculator {

    /**
     * Used as a duration in ms by the next accepted reading, then reset to -1; -1 means none is
     * pending.
     */
    private long maxStepValue = -1;

    int calculateSteps(StepProcessor.StepSample step, CounterService service) {
        long dbNow = SystemClock.elapsedRealtime();
        long date = System.currentTimeMillis();
        long curDay = DateUtils.dateKeyOf(date);
        long dbDay = service.lastHardTime;
        long saveDate = service.lastHardDate;
        int saveStep = service.lastHardStep;
        long cacheDate = DateUtils.dateKeyOf(saveDate);
        Log.d("TEST", "step " + step.counterValue
                + ", last "
                + saveStep + ", ms " + step.elapsedMs
                + ", e now " + dbNow + ", e saved " + dbDay + ", t now " + date + ", t save " + saveDate + ", max " + this.maxStepValue);
        service.logMessage("step " + step.counterValue
                + ", last "
                + saveStep + ", ms " + step.elapsedMs
                + ", e now " + dbNow + ", e saved " + dbDay + ", t now " + date + ", t save " + saveDate + ", max " + this.maxStepValue);
        // Long.MAX_VALUE in lastHardTime marks that no reading is stored yet, so the first reading
        // fails every check below, counts 0 and only sets the baseline.
        boolean isFirst = dbDay == Long.MAX_VALUE;
        boolean valid = false;
        // The reading is taken at face value only if elapsed realtime has advanced since the last
        // save, or is unchanged but the sample carries its own duration.
        if (dbNow > dbDay || (dbNow == dbDay && step.elapsedMs > 0)) {
            valid = true;
        }
        // A stale clock or a counter that did not rise sends the reading through the fallback
        // checks; a negative stepDelta drops it with -1 and leaves the baseline untouched.
        if (!valid || step.counterValue <= saveStep) {
            if (step.stepDelta < 0) {
                service.logMessage("drop " + step.stepDelta);
                return -1;
            }
            valid = false;
            if (step.counterValue != saveStep && !isFirst) {
                // the counter went backwards: count from zero
                if (step.counterValue < saveStep) {
                    // Zeroing dbDay makes the later fallback dbNow - dbDay the whole time since
                    // boot. E.g. saved 5000 and counter now 200: mm is 200, so more than 20000 ms
                    // must have passed.
                    dbDay = 0;
                    saveStep = 0;
                }
                int mm = step.counterValue - saveStep;
                // accept only if the elapsed time allows at least 100 ms per step
                if (step.elapsedMs <= 0) {
                    // With no duration in the sample, wall-clock time since the last save is used.
                    // For example, 50 steps need more than 5000 ms. The assignment stores that
                    // duration in step.elapsedMs.
                    if (saveDate < date && mm * 100 < (step.elapsedMs = (int) (date - saveDate))) {
                        valid = true;
                    } else {
                        valid = false;
                    }
                    if (!valid) {
                        // When rejected, step.elapsedMs is overwritten with elapsed realtime, so the
                        // check below can still accept it against the time since boot.
                        step.elapsedMs = (int) dbNow;
                    }
                }
                // A sample with a positive duration is judged by it alone, e.g. 30 steps pass once
                // elapsedMs exceeds 3000.
                if (!valid && step.elapsedMs > 0 && mm * 100 < step.elapsedMs) {
                    valid = true;
                }
            }
        }
        int pedometerCount = 0;
        if (valid) {
            int count = step.counterValue - saveStep;
            // The duration is the sample's own if positive, else elapsed realtime since the last
            // save.
            long ms = step.elapsedMs > 0 ? step.elapsedMs : dbNow - dbDay;
            long mms = maxStepValue;
            if (mms > 0) {
                // The pending cap replaces ms only when it lies between count * 100 and ms. A cap
                // above 450000 is first limited to cacheSpeed times stepDelta, e.g. cap 600000,
                // stepDelta 100 and cacheSpeed 2000 give 200000.
                if (mms > count * 100 && mms < ms) {
                    if (mms > 450000.0) {
                        float p = service.cacheSpeed;
                        if (mms > step.stepDelta * p) {
                            this.maxStepValue = (long) (p * step.stepDelta);
                        }
                    }
                    ms = this.maxStepValue;
                }
                // Reset whether or not the cap was used, so it affects one reading at most.
                this.maxStepValue = -1;
            }
            CounterService.StepResult r = new CounterService.StepResult(count, ms, step);
            // A rejection returns -2 before the baseline is saved, so the next reading is measured
            // from the same baseline.
            if (!service.adjustStepTiming(r, "硬件计步")) {
                return -2;
            }
            pedometerCount = (int) r.steps;
            ms = r.ms;
            // In hard mode, processScreenOffSteps may take the steps itself; the service is then
            // told of zero steps.
            if (!service.hardMode || service.screenOffSoftDone || !service.processScreenOffSteps(pedometerCount, (int) ms)
            ) {
                service.logMessage("step " + pedometerCount + ", ms " + ms);
                // When the last save has a different day key than now and that day is not the
                // service's stepInfo bucket, the steps are filed by day gap. A gap of 1 adds them
                // to the saved day's UsageProfile, creating one if none is stored. A gap of -1
                // sends them to the service. Any other gap records nothing.
                if (curDay != cacheDate && service.stepInfo.dayBucket != cacheDate) {
                    int ii = DateUtils.daysBetweenKeys(cacheDate, curDay);
                    if (ii == 1) {
                        UsageProfile m = StepDao.queryByDate(service, cacheDate);
                        if (m == null) {
                            m = new UsageProfile(service, saveDate);
                        }
                        m.recordUsage(service, saveDate, pedometerCount, (int) ms);
                        StepDao.saveStepInfo(service, m);
                    } else if (ii == -1) {
                        service.stopAndUpdateSteps(pedometerCount, (int) ms);
                    }
                } else {
                    service.stopAndUpdateSteps(pedometerCount, (int) ms);
                }
            } else {
                service.stopAndUpdateSteps(0, 0);
            }
        }
        // The baseline moves even when the reading was not accepted and counted 0.
        service.lastHardTime = dbNow;
        service.lastHardDate = date;
        service.lastHardStep = step.counterValue;

        // Returns the accepted count, 0 when the reading was not accepted, or -1 / -2 from the
        // early exits.
        return pedometerCount;
    }

    void setMaxStepValue(long mx) {
        maxStepValue = mx;
    }

}
