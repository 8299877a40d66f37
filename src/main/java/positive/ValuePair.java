package positive;

/**
 * Immutable pairing of a neighbour's distance from the query with the item stored at it (tag).
 */
public final class ValuePair {
    public final double distance;
    public final Object tag;
    
    ValuePair(final double distance, final Object tag) {
        this.distance = distance;
        this.tag = tag;
    }
}
