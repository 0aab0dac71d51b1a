package timer;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** A timer with neither a duration nor a count cap keeps running. */
public class IntervalTimerTest {

    @Test
    public void aTimerWithoutLimitsIsNotDone() {
        IntervalTimer timer = new IntervalTimer().configure(20, 0L, -1);
        timer.advance(1f);
        assertFalse(timer.isDone());
    }
}
