/*
 * Same comparison as DayOffsetFirst, used by the averaging pass: the shared day key minus each
 * profile's dayBucket, zero on a match.
 */
package app.util;

import app.model.UsageProfile;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

final class DayOffsetLast extends Lambda<Integer> implements Function1<UsageProfile, Integer> {
    final Ref.LongRef dayRef;

    DayOffsetLast(Ref.LongRef dayRef) {
        super(1);
        this.dayRef = dayRef;
    }

    @Override
    public final Integer invoke(UsageProfile it) {
        // Positive for smaller buckets and negative for larger ones, which fits a list with
        // descending dayBucket.
        return (int) (this.dayRef.element - it.dayBucket);
    }
}
