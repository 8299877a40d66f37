package positive;

public final class Trace {
    /**
     * Keeps the caller's point reference as given.
     */
    public final Point2D position;
    /**
     * One predicted position of the target, painted by onPaint.
     */
    public Trace(Point2D pos) { this.position = pos; }
}
