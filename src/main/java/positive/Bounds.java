package positive;

/**
 * A representation of an axis-aligned rectangular area.
 * 
 * @see Geom#inside(Point2D, Bounds)
 * @see Geom#boundsAround(Point2D, double, double)
 */
public final class Bounds {
	/**
	 * Edges count as inside for Geom.inside; min/max ordering is never checked.
	 */
	public double minX;
	public double maxX;
	public double maxY;
	public double minY;
}
