package positive;

public final class PositionHolder2 {
    public final Point2D position;
    /**
     * Holds one point; the field is final and may be null.
     */
    public PositionHolder2(Point2D pos) { this.position = pos; }
}
