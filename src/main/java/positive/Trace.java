package positive;

public final class Trace {
    public final Point2D position;
    /**
     * Holds one point; the field is final and may be null.
     */
    public Trace(Point2D pos) { this.position = pos; }
}
