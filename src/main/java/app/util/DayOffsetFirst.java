/*
 * Comparison passed to Kotlin's binarySearch over UsageProfile lists; zero marks the profile whose
 * dayBucket equals the target day key.
 */
package app.util;

import app.model.UsageProfile;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

final class DayOffsetFirst extends Lambda<Integer> implements Function1<UsageProfile, Integer> {
    final Ref.LongRef dayRef;

    DayOffsetFirst(Ref.LongRef dayRef) {
        super(1);
        this.dayRef = dayRef;
    }

    @Override
    public final Integer invoke(UsageProfile it) {
        // dayRef is read on every call, so updating it retargets the search; the long difference
        // is cast to int.
        return (int) (this.dayRef.element - it.dayBucket);
    }
}
