package util.range;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

class RangesKt extends RangesBase {
    /**
     * Returns this value if it is within the specified [range], or the range's bound closest to this value otherwise.
     *
     * @throws IllegalArgumentException if this range is empty.
     */
    public static int coerceIn(int $this$coerceIn, final int minimumValue, final int maximumValue) {
        // The empty-range check runs first, so a reversed bound pair throws even if the value
        // would fit; e.g. coerceIn(5, 3, 10) gives 5 and coerceIn(1, 3, 10) gives 3.
        if (minimumValue > maximumValue) throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        if ($this$coerceIn < minimumValue) return minimumValue;
        if ($this$coerceIn > maximumValue) return maximumValue;
        return $this$coerceIn;
    }

    /**
     * Returns this value if it is within the specified [range], or the range's bound closest to this value otherwise.
     *
     * @throws IllegalArgumentException if this range is empty.
     */
    public static long coerceIn(long $this$coerceIn, final long minimumValue, final long maximumValue) {
        // The same rules as the int version; e.g. coerceIn(12L, 3L, 10L) gives 10.
        if (minimumValue > maximumValue) throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        if ($this$coerceIn < minimumValue) return minimumValue;
        if ($this$coerceIn > maximumValue) return maximumValue;
        return $this$coerceIn;
    }

    /**
     * Returns an [IntProgression] that goes from this value down to the [to] value with a step of -1.
     */
    public static IntProgression downTo(final int from, final int to) {
        // Includes both ends; e.g. downTo(5, 2) yields 5, 4, 3, 2.
        return IntProgression.Companion.fromClosedRange(from, to, -1);
    }

    /**
     * Returns a range from this value up to but excluding the specified [to] value.
     *
     * If the [to] value is less than or equal to `this` value, then the returned range is empty.
     */
    public static IntRange until(final int from, final int to) {
        // to - 1 would wrap to Integer.MAX_VALUE when to is MIN_VALUE, so that case returns the
        // empty range; e.g. until(2, 5) covers 2..4.
        if (to <= Integer.MIN_VALUE) return IntRange.Companion.getEMPTY();
        return new IntRange(from, to - 1);
    }

    /**
     * Returns this value if it is greater than or equal to the specified [minimumValue], or the [minimumValue] otherwise.
     */
    public static int coerceAtLeast(final int $this$coerceAtLeast, final int minimumValue) {
        // A lower bound only, so no empty-range check is needed; e.g. coerceAtLeast(-4, 0) gives
        // 0.
        return ($this$coerceAtLeast < minimumValue) ? minimumValue : $this$coerceAtLeast;
    }

    /**
     * Returns this value if it is greater than or equal to the specified [minimumValue], or the [minimumValue] otherwise.
     */
    public static long coerceAtLeast(final long $this$coerceAtLeast, final long minimumValue) {
        return ($this$coerceAtLeast < minimumValue) ? minimumValue : $this$coerceAtLeast;
    }

    /**
     * Returns this value if it is less than or equal to the specified [maximumValue], or the [maximumValue] otherwise.
     */
    public static int coerceAtMost(final int $this$coerceAtMost, final int maximumValue) {
        // An upper bound only; e.g. coerceAtMost(12, 10) gives 10 and coerceAtMost(7, 10) gives 7.
        return ($this$coerceAtMost > maximumValue) ? maximumValue : $this$coerceAtMost;
    }

    /**
     * Returns this value if it is less than or equal to the specified [maximumValue], or the [maximumValue] otherwise.
     */
    public static long coerceAtMost(final long $this$coerceAtMost, final long maximumValue) {
        return ($this$coerceAtMost > maximumValue) ? maximumValue : $this$coerceAtMost;
    }
}
