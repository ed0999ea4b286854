package util.range;

/**
 * Base of the {@link RangesKt} facade; the range helpers themselves are declared in RangesKt.
 */
class RangesBase {
}
