package positive;

public final class Oscillation {

	long now;
	long fireTime;
	KinematicState latestReading;
	KinematicState priorReading;
	private EnemyRecord2 robot;
	boolean hit;
	long reversalTick;
	long lastFireTime;
	long lastHitTick;
	
	public Oscillation(EnemyRecord2 enemyState) {
		this.robot = enemyState;
	}

	MathUtil shotHistory = new MathUtil(2);

	/**
	 * Simulates the enemy tick by tick from now. From tick flightTime onward, a bullet radius
	 * starting at 16 grows by bulletSpeed each tick. It returns the first position inside that
	 * radius. Neither loop has a cap, so bulletSpeed must be positive.
	 */
	public final Point2D predictAim(Point2D shooterPos, double bulletSpeed, int flightTime) {
		if (priorReading!=null) {
			// Uses the reversal model only within 17 ticks of lastFireTime, and only when the last
			// hit is within 70 ticks or lastHitTick is -1000.
			if (now - lastFireTime <= 17
					&& (lastHitTick == -1000 || now - lastHitTick <= 70)) {
				// oscillating movement: reverse after the learned interval or when a wall is ahead
				double heading = (MathUtil.angleDiff(priorReading.heading, latestReading.heading)/(now-fireTime));
				long phase = now - lastHitTick;
				
				// Before any push, peek gives negative infinity, which casts to Long.MIN_VALUE.
				// Either branch then sets 10000, so no timed reversal occurs.
				long hitIntervalBest = (long)shotHistory.peek();
				if (phase > hitIntervalBest || hitIntervalBest>160) {
					hitIntervalBest = 10000;
				}
				double edv = 8;
				if (MathUtil.approxEqual(latestReading.velocity, priorReading.velocity))
					edv = Math.abs(latestReading.velocity);
				boolean moveForward;
				if (latestReading.velocity>7)
					moveForward = true;
				else if (latestReading.velocity<-7)
					moveForward = false;
				else
					moveForward = !(latestReading.velocity<priorReading.velocity);

				// Wall look-ahead distance, ahead or behind depending on direction.
				double sweepDelta = robot.safeDistance+12.0;
				double targetDist = 16.0;
				double curT = latestReading.heading;
				double curV = latestReading.velocity;
				Point2D curPos = latestReading.position;
				long curTime=now;
				for (;;) {
					if (++phase>=hitIntervalBest) {
						phase=0;
						moveForward=!moveForward;
						heading=-heading;
					} else {
						Point2D pos;
						if (moveForward)
							pos = MathUtil.projectPoint(curPos, sweepDelta, curT);
						else
							pos = MathUtil.projectPoint(curPos, -sweepDelta, curT);
						if (!Geom.inside(pos, Battlefield.fieldBounds)) {
							phase=0;
							moveForward=!moveForward;
							heading=-heading;
						}
					}
					double turnMax = MathUtil.maxTurnRate(curV);
					double turn;
					if (heading>0)
						turn = Math.min(heading, turnMax);
					else
						turn = Math.max(heading, -turnMax);

					if (moveForward)
						curV = MathUtil.clampRate(curV, edv);
					else
						curV = MathUtil.clampRate(curV, -edv);
					curT = MathUtil.normalizeAngle(curT+turn);
					curPos = MathUtil.projectPoint(curPos, curV, curT);
					if (curTime>=flightTime) {
						targetDist +=bulletSpeed;
						if (MathUtil.distanceSquared(shooterPos, curPos)<targetDist*targetDist) {
							// Pulled inward by stepSize + 16.
							return BattlefieldGeometry.clampInset(curPos, robot.safeDistance+18.0-2.0);
						}
					}
					++curTime;
				}
			}
			// otherwise keep turning at the observed rate, reversing when a wall is ahead
			double edv = latestReading.velocity;
			edv = Math.abs(edv);
			if (latestReading.velocity<0)
				edv = -edv;
			double sweepDelta = robot.safeDistance+12.0;
			double targetDist = 16.0;
			double curHeading = latestReading.heading;
			double curT = ((double)MathUtil.angleDiff(priorReading.heading, latestReading.heading))/((double)(now-fireTime));
			double curV = edv;
			Point2D curPos = latestReading.position;
			long curTime=now;
			for (;;) {
				Point2D pos;
				if (edv>0)
					pos = MathUtil.projectPoint(curPos, sweepDelta, curHeading);
				else
					pos = MathUtil.projectPoint(curPos, -sweepDelta, curHeading);
				if (!Geom.inside(pos, Battlefield.fieldBounds)) {
					curT=-curT;
					edv=-edv;
				}
				double turnMax = MathUtil.maxTurnRate(curV);
				double turn;
				if (curT>0)
					turn = Math.min(curT, turnMax);
				else
					turn = Math.max(curT, -turnMax);
				curV = MathUtil.clampRate(curV, edv);
				curHeading = MathUtil.normalizeAngle(curHeading+turn);
				curPos = MathUtil.projectPoint(curPos, curV, curHeading);
				if (curTime>=flightTime) {
					targetDist +=bulletSpeed;
					if (MathUtil.distanceSquared(shooterPos, curPos)<targetDist*targetDist) {
						return curPos;
					}
				}
				++curTime;
			}
		}
		// With a single reading there is no turn rate, so the last position is returned.
		return latestReading.position;
	}
}
