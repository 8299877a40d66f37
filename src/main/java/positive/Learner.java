package positive;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;

import robocode.Rules;

/**
 * The 1-vs-1 path-matching gun. Portia.run fills the path chains, the records and the features
 * every tick; tryFire replays the recorded paths nearest to the current features from the enemy's
 * current node and aims where most of them meet the bullet.
 */
public final class Learner {

	// recorded paths replayed for each aim
	private static final int NEIGHBOURS = 13;

	public Portia robot;

	// newest node of the enemy's path, and of the same path mirrored across the horizontal midline
	public Wave path;

	public Wave mirroredPath;

	public ShotRecord previousRecord;

	// this tick's features with the path node they start from; null while nothing is learned
	public ShotRecord currentRecord;

	// records of fired shots, keyed by the tick they are trained at
	public HashMap records = new HashMap();

	public Kinematics frame;

	public KinematicState state;

	public Point2D selfPosition;

	public double[] features;

	// whether currentRecord holds the mirrored path
	public boolean mirrored;

	// aim chosen last tick; a null point means there is no aim to fire at
	private Point2D aimPoint;

	private double aimAngle;

	// bullet power chosen last tick
	private double power;

	public Learner(Portia owner) {
		this.robot = owner;
	}

	/**
	 * Fires last tick's aim when the gun is cool and on it, then aims for the next shot. Returns
	 * false, leaving the aim to the other guns, while there are no features or too few samples.
	 */
	public final boolean tryFire() {
		NeighborIndex model;
		// model is assigned inside the condition, so it is read only after features and
		// currentRecord are known to be non-null.
		if (this.features == null || this.currentRecord == null || (model = this.robot.enemyState.target.learning.neighbours).size < NEIGHBOURS) {
			return false;
		}

		RoundState self = this.robot.roundState;

		// As for the displacement gun, a power under the 0.1 minimum fires nothing.
		if (RobotRef.ticksUntilGunCool == 0L && this.aimPoint != null && this.power >= Rules.MIN_BULLET_POWER && MathUtil.approxEqual(self.gunHeading, this.aimAngle)) {
			// A null from fire means no bullet left the gun, and nothing is painted.
			if (this.robot.bulletTracker.fire(this.power) != null) {
				BulletPainter.queueShot(self.position, this.aimPoint, this.power, Color.cyan);
			}
		}

		// A shot fired above has set the cooling ticks, so the next shot is planned after them.
		long fireTime = self.time + MathUtil.atLeastOne(RobotRef.ticksUntilGunCool);

		// Capped by our energy less a margin, just under 3, and the power that kills the enemy.
		this.power = MathUtil.min(self.energy - 0.01001D, MathUtil.min(2.9999888756412325D, MathUtil.powerToKill(this.robot.enemyState.current.energy - 0.009999999999994D)));

		Point2D origin = self.predictPosition();
		double bulletSpeed = MathUtil.bulletSpeed(this.power);
		Wave now = this.currentRecord.path;

		// The recorded paths are laid onto the current node in the frame they were stored in, so
		// with a mirrored node our position goes in mirrored and each aim point comes out mirrored.
		Point2D firePosition = this.mirrored ? Snapshot2.mirrorPosition(origin) : origin;
		// The replay starts from the current node's position and heading at this tick.
		Interceptor replay = new Interceptor(now.position, now.heading, self.time, this.features);

		List matches = model.nearest(this.features, NEIGHBOURS, true);
		int count = matches.size();
		Point2D[] points = new Point2D[count];
		double[] bearings = new double[count];

		for (int k = 0; k < count; k++) {
			// Each match's tag is the recorded path to replay; a null point means that path gives
			// no intercept.
			Point2D point = replay.findInterceptPoint((Wave) ((ValuePair) matches.get(k)).tag, firePosition, bulletSpeed, fireTime);

			if (point != null && this.mirrored) {
				point = Snapshot2.mirrorPosition(point);
			}

			// skip paths that end first or aim points outside the field
			if (point != null && !point.isOutOfBounds()) {
				points[k] = point;
				// Bearings are taken from the unmirrored origin after the point is mirrored back,
				// so they are field bearings.
				bearings[k] = MathUtil.bearing(origin, point);
			}
		}

		// The aim point whose bearing most others agree with wins; on a tie the nearer match.
		int best = -1;
		int bestVotes = 0;
		for (int k = 0; k < count; k++) {
			if (points[k] != null) {
				// The tolerance widens as this candidate's own aim point comes closer.
				double tolerance = Tolerance.toleranceFor(MathUtil.distance(origin, points[k]));
				int votes = 0;

				for (int other = 0; other < count; other++) {
					// A point always agrees with itself, so any usable point has at least one vote
					// and beats the starting 0.
					if (points[other] != null && MathUtil.absAngleDiff(bearings[k], bearings[other]) <= tolerance) {
						votes++;
					}
				}

				if (votes > bestVotes) {
					bestVotes = votes;
					best = k;
				}
			}
		}

		if (best < 0) {
			// no path reaches the bullet: nothing to fire at, the gun follows the enemy
			this.aimPoint = null;
			// With no aim point set, next tick's fire check skips the shot even if the gun is
			// cool.
			this.robot.turnControl.turnGunTo(this.robot.enemyState.bearing);
		} else {
			this.aimPoint = points[best];
			this.aimAngle = bearings[best];
			this.robot.turnControl.turnGunTo(this.aimAngle);
		}
		// True whenever features and samples exist, whether or not an aim was found.
		return true;
	}
}
