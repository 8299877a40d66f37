package positive;

public final class Snapshot2 {

	//TODO: move out of class?
	public static Point2D mirrorPosition(Point2D point) {
		// Mirrors across the horizontal midline: x is kept and y becomes fieldHeight minus y.
		return new Point2D(point.posX, Battlefield.fieldHeight - point.posY);
	}

	public static double mirrorAngle(double angle) {
		// Reflects a heading, then normalizes it; for example, 30 becomes 150.
		return MathUtil.normalizeAngle(180.0 - angle);
	}

	public long time;

	public double heading;

	public Point2D position;

	/**
	 * The first argument is stored as time, and the bullet speed for the given power is stored as
	 * heading.
	 */
	public Snapshot2(long nextHeading, double power, Point2D position) {
		this.time = nextHeading;
		this.heading = MathUtil.bulletSpeed(power);
		this.position = position;
	}

	public Snapshot2() {
	}
}
