package positive;

/**
 * The straight line one of our bullets follows. origin is back-projected to tick 0, so at any
 * tick t the bullet is at line.project(origin, speed * t).
 */
public final class BulletPath {
	public final Point2D origin;
	public final double speed;
	public final HeadingVector line;

	/**
	 * time must be the tick at which position was read, since speed times time is the distance
	 * covered since tick 0.
	 */
	public BulletPath(Point2D position, long time, double heading, double speed) {
		this.line = new HeadingVector(heading);
		this.speed = speed;
		// Fired at tick 10 from (100,100) heading 90 at speed 11, the origin is (-10,100).
		this.origin = this.line.project(position, -speed * time);
	}
}
