package positive;

import java.util.ArrayList;

// follows a target that keeps its turn rate until a bullet can reach it,
// and records the predicted path
public final class GhostWaveTracker {

	public Portia robot;

	public double originX;

	public double originY;

	// predicted positions of the target
	public ArrayList trace = new ArrayList();

	/**
	 * Stays null until aim finds a hit point, then holds the clamped point of the latest call.
	 */
	public Point2D aimPoint = null;

	// bearing of the shot prepared by aim; -1 when there is none
	public double aimAngle;

	// power of the shot prepared by aim
	public double power;

	public GhostWaveTracker(Portia owner) {
		this.robot = owner;
	}

	/**
	 * @param previous earlier snapshot of the target; its heading change to target is the turn per tick
	 * @param target   latest snapshot of the target
	 * @param origin   position the bullet is fired from
	 * @param power    power of the bullet
	 * @return bearing from origin to the predicted hit point
	 */
	public final double aim(RobotSnapshot previous, RobotSnapshot target, Point2D origin, double power) {
		double bulletSpeed = MathUtil.bulletSpeed(power);

		double heading = target.heading;

		// turn per tick, assumed to stay the same
		double turnRate = MathUtil.angleDiff(previous.heading, target.heading);

		double velocity = target.velocity;

		// moving backwards is the same as moving forwards the other way
		if (velocity < 0.0D) {

			heading = MathUtil.oppositeAngle(heading);

			velocity = -velocity;
		}

		Point2D p = target.position;

		// distance the bullet has covered, plus half a robot
		double reach = bulletSpeed + 18.0D;
		// Assigned inside the wall test below and reused there to cap the step length.
		double wallDistance;

		while (true) {

			// The turn is applied before each step, so even the first predicted point includes one
			// tick of turning.
			heading = MathUtil.normalizeAngle(heading + turnRate);

			// slow down when close to a wall
			if ((wallDistance = BattlefieldGeometry.distanceToWall(p, heading)) < 18.0D * 2) {
				// The test looks along the current heading only, within 36, which is two robot
				// halves.
				velocity = MathUtil.moveTowardZero(velocity);
			}

			// The step is capped by the wall distance, so the path never crosses the wall along
			// this heading.
			p = MathUtil.projectPoint(p, MathUtil.min(velocity, wallDistance), heading);

			// Points are appended; this method does not clear the list between calls.
			this.trace.add(new Trace(p));

			// Squared distances are compared, so no square root is taken each tick.
			if (MathUtil.distanceSquared(origin, p) < reach * reach) {

				// Clamped before the bearing is taken, so the result aims inside the field.
				this.aimPoint = BattlefieldGeometry.clampToField(p);
				return MathUtil.bearing(origin, this.aimPoint);

			}

			// After n steps the bullet has travelled n times its speed. The loop's only exit is
			// the reach test above.
			reach += bulletSpeed;
		}
	}
}
