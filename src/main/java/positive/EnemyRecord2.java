package positive;

import java.util.HashMap;

/**
 * Everything known about one enemy. EnemyTracker keeps one record per name for the whole
 * battle, so the learned models and the profile carry over, while reset clears the per-round
 * state at the start of each round.
 */
public final class EnemyRecord2 {
	public final String name;

	// false once the enemy has died this round; onScannedRobot then ignores it
	public boolean tracked;
	// true from the first scan of the round until death
	public boolean active;
	// scanned within the last 16 ticks
	public boolean inRange;
	// seen at least once this round
	public boolean scanned;
	// the enemy is disabled, energy exactly 0
	public boolean disabled;
	// one of our bullets in flight will reach the disabled enemy
	public boolean bulletWillHit;

	// tick of the last scan, negative until the first scan of the round
	public long lastScanTime;
	public Point2D position;
	// where the enemy stops if it brakes now
	public Point2D projected;
	public double heading;
	public double velocity;
	// velocity at the scan before the last
	public double prevVelocity;
	public double energy;
	// distance and absolute bearing from us
	public double distance;
	public double bearing;

	// RobotSnapshot per scan tick
	public final HashMap snapshots = new HashMap();
	// KinematicState per tick, the ticks between scans interpolated
	public final HashMap states = new HashMap();

	public final TargetTracker stats = new TargetTracker();
	public final NeighbourStore learning = new NeighbourStore();
	public final Oscillation oscillation = new Oscillation(this);
	public Predictor predictor;
	// keeps the largest recent wall distance
	public MathUtil wallDistance;
	// minWallDistance of past rounds
	public final Ring pastRounds = new Ring();
	// lowest windowed wall distance this round
	public double minWallDistance;
	// how close to the walls the enemy is expected to go, at least 18
	public double safeDistance;
	public final EnergyModel energyModel = new EnergyModel();
	// null until the first inferred shot
	public Marker marker;
	public final FoeProfile profile = new FoeProfile();

	public EnemyRecord2(String name) {
		this.name = name;
		// The constructor runs reset, so a new record starts in the same state as a reset one.
		reset();
	}

	/**
	 * Clears the per-round state. Game ticks restart every round, so everything keyed by tick
	 * goes; the neighbour indexes, the reversal intervals and the profile stay.
	 */
	public final void reset() {
		// Fields not set here, such as position, velocity, energy, energyModel, marker and
		// safeDistance, keep last round's values.
		tracked = true;
		active = false;
		inRange = false;
		scanned = false;
		disabled = false;
		bulletWillHit = false;
		lastScanTime = -1L;
		snapshots.clear();
		states.clear();
		stats.reset();
		// -1000 marks that no reversal has been seen yet
		oscillation.reversalStartTick = -1000L;
		oscillation.reversalTick = -1000L;
		// A fresh Predictor each round, so nothing learned in it carries over.
		predictor = new Predictor();
		wallDistance = new MathUtil(2);
		// Starts at infinity so the first wall distance of the round becomes the minimum.
		minWallDistance = Double.POSITIVE_INFINITY;
	}

	/**
	 * Where the enemy was at the tick: interpolated between scans, the last scanned position
	 * after the last scan, or null before the first scan of the round.
	 */
	public final Point2D positionAt(long time) {
		// states is keyed by Long, so a key of another type would never match.
		KinematicState state = (KinematicState) states.get(new Long(time));
		if (state != null) {
			return state.position;
		}
		return time > lastScanTime ? position : null;
	}

	/**
	 * The position scanned at the tick, or null when there was no scan then.
	 */
	public final Point2D recordedPositionAt(long time) {
		RobotSnapshot snapshot = (RobotSnapshot) snapshots.get(new Long(time));
		return snapshot == null ? null : snapshot.position;
	}

	/**
	 * The position at a tick that has a state. A tick without one throws NullPointerException.
	 */
	public final Point2D positionAtTick(Long tick) {
		return ((KinematicState) states.get(tick)).position;
	}

	/**
	 * The last scanned position moved on in a straight line at the last heading and velocity to
	 * the tick, kept inside the field.
	 */
	public final Point2D predictPosition(long time) {
		// Example: velocity 8 with 5 ticks since the last scan moves 40 along heading. A negative
		// velocity moves backwards.
		return BattlefieldGeometry.clampToField(
				MathUtil.projectPoint(position, velocity * (time - lastScanTime), heading));
	}
}
