package positive;

/**
 * A movement step that turns by a heading change and moves a given speed, rejected when it,
 * or a look-ahead point at a given distance and angle offset, leaves the battlefield.
 * @see MathUtil#projectPoint(Point2D, double, double)
 */
public final class Geom {
	private double speed;
	private double headingDelta;
	private double distance;
	private double angleOffset;

	public Geom(double speed, double headingDelta, double distance, double angleOffset) {
		this.speed = speed;
		this.headingDelta = headingDelta;
		this.distance = distance;
		this.angleOffset = angleOffset;
	}

	/**
	 * @param from the state to project
	 * @return the next state, or null if it or the look-ahead point is out of bounds
	 */
	public final KinematicState projectNext(KinematicState from) {
		// The look-ahead point is tested first; either test failing returns null. The new state's
		// velocity is speed.
		double prevHeading = from.heading;
		double lookAheadHeading = MathUtil.normalizeAngle(prevHeading + angleOffset);
		Point2D lookAheadPoint = MathUtil.projectPoint(from.position, distance, lookAheadHeading);
		if (!lookAheadPoint.isInBounds()) {
			return null;
		}
		double postHeading = MathUtil.normalizeAngle(prevHeading + headingDelta);
		KinematicState next = new KinematicState(MathUtil.projectPoint(from.position, speed, postHeading), postHeading, speed);
		if (!next.position.isInBounds())
			return null;
		return next;
	}

	public Geom() {}

	/**
	 * @param bounds the area outside of which points are treated as out-of-bounds
	 * @return whether this point is within bounds
	 */
	public static boolean inside(Point2D pt, Bounds bounds) {
		// Edges count as inside. NaN coordinates also count as inside, since every comparison is
		// false.
		if (!(pt.posX>bounds.maxX||pt.posX<bounds.minX||pt.posY>bounds.maxY||pt.posY<bounds.minY))
			return true;
		else
			return false;
	}

	/**
	 * length spans x and height spans y, both centred on center.
	 */
	public static Bounds boundsAround(Point2D center, double length, double height) {
		Bounds area = new Bounds();
		area.minX = center.posX-length/2.0;
		area.maxX = center.posX+length/2.0;
		area.maxY = center.posY+height/2.0;
		area.minY = center.posY-height/2.0;
		return area;
	}
}
