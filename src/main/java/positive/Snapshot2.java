package positive;

public final class Snapshot2 {

	public static Point2D mirrorPosition(Point2D point) {
		// Mirrors across the horizontal midline: x is kept and y becomes fieldHeight minus y.
		return new Point2D(point.posX, Battlefield.fieldHeight - point.posY);
	}

	public static double mirrorAngle(double angle) {
		// Reflects a heading, then normalizes it; for example, 30 becomes 150.
		return MathUtil.normalizeAngle(180.0 - angle);
	}

	public long time;

	public double speed;

	public Point2D position;

	/**
	 * Stores the fire time and the bullet speed for the given power.
	 */
	public Snapshot2(long fireTime, double power, Point2D position) {
		this.time = fireTime;
		this.speed = MathUtil.bulletSpeed(power);
		this.position = position;
	}

	public Snapshot2() {
	}
}
