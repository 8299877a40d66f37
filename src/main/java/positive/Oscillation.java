package positive;

public final class Oscillation {

	long now;
	long priorTime;
	KinematicState latestReading;
	KinematicState priorReading;
	private EnemyRecord2 enemy;
	boolean forward;
	long reversalTick;
	long lastFullSpeedTick;
	long reversalStartTick;
	
	public Oscillation(EnemyRecord2 enemy) {
		this.enemy = enemy;
	}

	MathUtil reversalIntervals = new MathUtil(2);

	/**
	 * Simulates the enemy tick by tick from now. From tick startTime onward, a bullet radius
	 * starting at 16 grows by bulletSpeed each tick. It returns the first position inside that
	 * radius. Neither loop has a cap, so bulletSpeed must be positive.
	 */
	public final Point2D predictAim(Point2D shooterPos, double bulletSpeed, int startTime) {
		if (priorReading!=null) {
			// Uses the reversal model only within 17 ticks of lastFullSpeedTick, and only when the last
			// reversal started within 70 ticks or reversalStartTick is -1000.
			if (now - lastFullSpeedTick <= 17
					&& (reversalStartTick == -1000 || now - reversalStartTick <= 70)) {
				// oscillating movement: reverse after the learned interval or when a wall is ahead
				double turnRate = (MathUtil.angleDiff(priorReading.heading, latestReading.heading)/(now-priorTime));
				long phase = now - reversalStartTick;
				
				// Before any push, peek gives negative infinity, which casts to Long.MIN_VALUE.
				// Either branch then sets 10000, so no timed reversal occurs.
				long reversalInterval = (long)reversalIntervals.peek();
				if (phase > reversalInterval || reversalInterval>160) {
					reversalInterval = 10000;
				}
				double goalSpeed = 8;
				if (MathUtil.approxEqual(latestReading.velocity, priorReading.velocity))
					goalSpeed = Math.abs(latestReading.velocity);
				boolean moveForward;
				if (latestReading.velocity>7)
					moveForward = true;
				else if (latestReading.velocity<-7)
					moveForward = false;
				else
					moveForward = !(latestReading.velocity<priorReading.velocity);

				// Wall look-ahead distance, ahead or behind depending on direction.
				double sweepDelta = enemy.safeDistance+12.0;
				double targetDist = 16.0;
				double curHeading = latestReading.heading;
				double curV = latestReading.velocity;
				Point2D curPos = latestReading.position;
				long curTime=now;
				for (;;) {
					if (++phase>=reversalInterval) {
						phase=0;
						moveForward=!moveForward;
						turnRate=-turnRate;
					} else {
						Point2D pos;
						if (moveForward)
							pos = MathUtil.projectPoint(curPos, sweepDelta, curHeading);
						else
							pos = MathUtil.projectPoint(curPos, -sweepDelta, curHeading);
						if (!Geom.inside(pos, Battlefield.fieldBounds)) {
							phase=0;
							moveForward=!moveForward;
							turnRate=-turnRate;
						}
					}
					double turnMax = MathUtil.maxTurnRate(curV);
					double turn;
					if (turnRate>0)
						turn = Math.min(turnRate, turnMax);
					else
						turn = Math.max(turnRate, -turnMax);

					if (moveForward)
						curV = MathUtil.clampRate(curV, goalSpeed);
					else
						curV = MathUtil.clampRate(curV, -goalSpeed);
					curHeading = MathUtil.normalizeAngle(curHeading+turn);
					curPos = MathUtil.projectPoint(curPos, curV, curHeading);
					if (curTime>=startTime) {
						targetDist +=bulletSpeed;
						if (MathUtil.distanceSquared(shooterPos, curPos)<targetDist*targetDist) {
							// Kept safeDistance + 16 from the walls.
							return BattlefieldGeometry.clampInset(curPos, enemy.safeDistance+18.0-2.0);
						}
					}
					++curTime;
				}
			}
			// otherwise keep turning at the observed rate, reversing when a wall is ahead
			double goalVelocity = latestReading.velocity;
			goalVelocity = Math.abs(goalVelocity);
			if (latestReading.velocity<0)
				goalVelocity = -goalVelocity;
			double sweepDelta = enemy.safeDistance+12.0;
			double targetDist = 16.0;
			double curHeading = latestReading.heading;
			double turnRate = MathUtil.angleDiff(priorReading.heading, latestReading.heading)/(now-priorTime);
			double curV = goalVelocity;
			Point2D curPos = latestReading.position;
			long curTime=now;
			for (;;) {
				Point2D pos;
				if (goalVelocity>0)
					pos = MathUtil.projectPoint(curPos, sweepDelta, curHeading);
				else
					pos = MathUtil.projectPoint(curPos, -sweepDelta, curHeading);
				if (!Geom.inside(pos, Battlefield.fieldBounds)) {
					turnRate=-turnRate;
					goalVelocity=-goalVelocity;
				}
				double turnMax = MathUtil.maxTurnRate(curV);
				double turn;
				if (turnRate>0)
					turn = Math.min(turnRate, turnMax);
				else
					turn = Math.max(turnRate, -turnMax);
				curV = MathUtil.clampRate(curV, goalVelocity);
				curHeading = MathUtil.normalizeAngle(curHeading+turn);
				curPos = MathUtil.projectPoint(curPos, curV, curHeading);
				if (curTime>=startTime) {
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
