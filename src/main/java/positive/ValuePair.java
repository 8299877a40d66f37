package positive;

/**
 * Immutable pairing of a numeric value with an arbitrary tag.
 */
public final class ValuePair {
    public final double value;
    public final Object tag;
    
    ValuePair(final double val, final Object tag) {
        this.value = val;
        this.tag = tag;
    }
}
