package positive;

/**
 * Pairs a point with an angle; angle starts at 0 and is set by callers.
 */
public final class GridCell {
	public Point2D point;
	public double angle;
	public GridCell(Point2D a) {
		this.point = a;
	}
}
