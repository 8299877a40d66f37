package positive;

/**
 * Pairs a point with a danger value; danger starts at 0 and is set by callers.
 */
public final class GridCell {
	public Point2D point;
	public double danger;
	public GridCell(Point2D point) {
		this.point = point;
	}
}
