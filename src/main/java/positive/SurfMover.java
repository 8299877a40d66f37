package positive;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import robocode.Rules;

public final class SurfMover {

	private Portia owner;

	// gun bearing chosen last tick
	private double lastBearing = Double.NaN;

	// bullet power chosen last tick
	public double firePower;

	/**
	 * Null when the last aim found no intercept; a fired shot is then not painted.
	 */
	private Point2D aimPoint;

	/**
	 * Null until the first aim, and while it is null the fire check is skipped.
	 */
	private EnemyRecord2 target;

	public SurfMover(Portia ourOwner) {
		this.owner = ourOwner;
	}

	/**
	 * Ready only when every enemy that none of our bullets is about to hit has a current scan and
	 * at least 13 samples, and the closest of them has more than 32.
	 */
	public static boolean shouldSurf() {
		// sample count of the closest usable enemy
		int closestSamples = 0;

		// Positive infinity, so the first usable enemy always counts as closer.
		double closestDistance = 1.0D / 0.0;
		for (Iterator enemyIterator = EnemyTracker.activeEnemies.iterator(); enemyIterator.hasNext(); ) {
			EnemyRecord2 enemy = (EnemyRecord2) enemyIterator.next();
			// Enemies that one of our bullets is about to hit neither block the result nor count
			// as closest.
			if (!enemy.bulletWillHit) {

				if (enemy.stats.currentScan == null) {
					return false;
				}

				int samples;
				if ((samples = enemy.stats.index.size) < 13) {
					return false;
				}

				if (enemy.distance < closestDistance) {
					closestDistance = enemy.distance;
					closestSamples = samples;
				}
			}
		}

		// With no usable enemy, closestSamples stays 0 and this is false.
		return closestSamples > 16 * 2;
	}

	// chooses the bullet power and the target, and turns the gun towards the aim point
	public final void surf() {
		// Before Battlefield.cutoffTick, nothing is fired or aimed.
		if (this.owner.roundState.time < Battlefield.cutoffTick) {
			return;
		}

		long coolingTicks;
		long ticksToFire;
		Point2D origin;
		long fireTime;

		// coolingTicks is replaced below when a shot is fired this tick.
		if ((coolingTicks = RobotRef.ticksUntilGunCool) == 0L) {

			// the gun is ready: check whether last tick's planned shot was fired
			if (this.firePower >= Rules.MIN_BULLET_POWER && this.firePower < this.owner.roundState.energy && this.target != null) {

				// A gun that did not reach the planned bearing, or a lost target, counts as a
				// missed chance.
				if (!MathUtil.approxEqual(this.lastBearing, this.owner.roundState.gunHeading) || !this.target.tracked) {

					ShotStats.missedOpportunities++;

				} else if (this.owner.bulletTracker.fire(this.firePower) != null) {

					// After a fired shot, the wait becomes the time the power needs, which moves
					// fireTime below.
					coolingTicks = MathUtil.ticksForPower(this.firePower);
					if (this.aimPoint != null) {
						BulletPainter.queueShot(this.owner.roundState.position, this.aimPoint, this.firePower, Color.GREEN);
					}
				}
			}
		}

		ticksToFire = MathUtil.atLeastOne(coolingTicks);

		// The shot is planned for ticksToFire ticks after this one.
		fireTime = this.owner.roundState.time + ticksToFire;

		origin = this.owner.roundState.predictPosition();

		int enemyCount = EnemyTracker.activeEnemies.size();

		EnemyRecord2 closeEnemy = null;

		double closeDistance = 1.0D / 0.0;

		Iterator enemyIterator = EnemyTracker.activeEnemies.iterator();
		EnemyRecord2 currentEnemy = null;
		while (enemyIterator.hasNext()) {
			double d = (currentEnemy = (EnemyRecord2) enemyIterator.next()).distance;

			if (currentEnemy.disabled) {
				// skip far disabled enemies that one of our bullets will already hit
				if (d > 200.0D && currentEnemy.bulletWillHit) {
					continue;
				}

				// disabled enemies count as farther away
				d += 180.0D;
			}

			if (d < closeDistance) {
				closeDistance = d;
				closeEnemy = currentEnemy;
			}
		}

		if (closeEnemy == null) {
			return;
		} else {
			currentEnemy = closeEnemy;

			// The real distance replaces the ranking distance, dropping the 180 added for disabled
			// enemies.
			closeDistance = currentEnemy.distance;

			// Kept just under energy so that next tick's check, power below energy, can hold.
			double power = MathUtil.min(this.owner.roundState.energy - 0.01001D, 2.999817285216);

			// A disabled target skips the power caps and the pattern search and is aimed at its
			// projected position.
			if (!currentEnemy.disabled) {

				// lower the power for distant targets
				if ((this.owner.roundState.time > 80L || enemyCount <= 7) && this.owner.roundState.energy < 133.0D && closeDistance > 170.0D) {

					// An invalid predictor or an enemy under 26 energy caps the power just under
					// 2.5.
					if (!currentEnemy.predictor.valid || currentEnemy.energy < 26.0D) {
						power = MathUtil.min(power, 2.499981275218125);
					}

					// Beyond 400, or with three or fewer others left, the cap drops to just under
					// 2.
					if (closeDistance > 400.0D || this.owner.roundState.others <= 3L) {

						power = MathUtil.min(power, 1.99995613154);
						if (this.owner.roundState.energy < 25.0D) {

							// Under 25 energy, the cap is about 1 within 620 and the 0.1 minimum
							// beyond.
							if (closeDistance < 620.0D) {
								power = MathUtil.min(power, 0.9999999978435129);
							} else {
								power = MathUtil.min(power, Rules.MIN_BULLET_POWER);
							}
						}

						if (this.owner.roundState.others <= 3L && closeDistance > 600.0D) {
							power = MathUtil.min(power, 0.9999999978435129);
						}
					}
				}

				// Remembered for next tick's check of whether the shot was fired.
				this.firePower = power;

				ArrayList candidates = new ArrayList();
				Iterator candidateIterator = EnemyTracker.activeEnemies.iterator();

				while (candidateIterator.hasNext()) {
					EnemyRecord2 enemy;

					if (!(enemy = (EnemyRecord2) candidateIterator.next()).disabled) {
						// Every live enemy is a candidate, including those our bullets are about
						// to hit.
						candidates.add(new TargetSnapshot(enemy, enemy.stats.currentScan, enemy.distance));
					}
				}

				if (candidates.size() == 0) {
					return;
				}

				// The last argument allows 18 degrees per tick of waiting; 3 ticks gives 54
				// degrees before aim points weigh less.
				Snapshot best = SurfMover.findBestShot(candidates, MathUtil.bulletSpeed(this.firePower), origin, fireTime, this.owner.roundState.gunHeading, ticksToFire * 18.0D);

				this.target = best.enemy;
				// A null enemy means no aim point summed above zero weight; the gun is not turned.
				if (this.target == null) {
					return;
				} else if (best.agreements <= 0 && !(best.enemy.distance < 200.0D)) {
					// no other enemy's patterns agree and the target is not close:
					// cap the power and aim at the best wave with the resulting speed
					this.firePower = MathUtil.max(Rules.MIN_BULLET_POWER, MathUtil.min(this.firePower, MathUtil.powerToKill(best.enemy.energy)));

					// Recomputed because the power may have dropped above.
					double bulletSpeed = MathUtil.bulletSpeed(this.firePower);

					// The chosen wave is replayed at the new speed; a null result returns below
					// without turning.
					this.aimPoint = best.enemy.stats.currentScan.findInterceptPoint(best.path, origin, bulletSpeed, fireTime);
				} else {
					// With agreement or a close target, the point found at the original power is
					// kept.
					this.aimPoint = best.position;
				}
			} else {
				this.target = currentEnemy;
				this.aimPoint = currentEnemy.projected;
			}

			if (this.aimPoint == null) {
				return;
			} else {
				// Clamped so the bearing points inside the field.
				this.aimPoint = BattlefieldGeometry.clampToField(this.aimPoint);
				this.lastBearing = MathUtil.bearing(origin, this.aimPoint);
				// lastBearing ends up holding the smoothed value, which next tick's fire check
				// compares with the gun heading.
				this.lastBearing = RobotHandle.smoothWallAngle(origin, this.lastBearing);
				this.owner.turnControl.turnGunTo(this.lastBearing);
			}
		}
	}

	/**
	 * Picks the aim point whose bearing agrees with the most weight of all candidate aim points.
	 *
	 * @param candidates the targets to consider
	 * @param bulletSpeed speed of the bullet
	 */
	private static Snapshot findBestShot(ArrayList candidates, double bulletSpeed, Point2D origin, long fireTick, double gunHeading, double maxSpreadAngle) {
		int enemyCount;
		// 13 matches per candidate, matching shouldSurf's minimum sample count.
		Point2D[][] hitpoint = new Point2D[enemyCount = candidates.size()][13];
		// bearing to each aim point
		double[][] bearings = new double[enemyCount][13];

		// Zero weight marks a slot with no usable aim point.
		double[][] weight = new double[enemyCount][13];

		// distance to each aim point
		double[][] distances = new double[enemyCount][13];

		Wave[][] wave = new Wave[enemyCount][13];

		for (int i1 = 0; i1 < enemyCount; i1++) {

			TargetSnapshot scanEntry = (TargetSnapshot) candidates.get(i1);

			EnemyRecord2 target = scanEntry.enemy;
			int patternCount = 13;

			double[] features = scanEntry.scan.features;

			// Exactly 13 matches are read, so the model must return at least 13.
			List candidateMatches = target.stats.index.nearest(features, patternCount, true);

			for (int k = 0; k < patternCount; k++) {

				Wave currentWave = (Wave) ((ValuePair) candidateMatches.get(k)).tag;
				Point2D point;

				// skip aim points that are missing or outside the field
				if ((point = scanEntry.scan.findInterceptPoint(currentWave, origin, bulletSpeed, fireTick)) != null && !point.isOutOfBounds()) {
					wave[i1][k] = currentWave;
					hitpoint[i1][k] = point;

					double absoluteBearingD = MathUtil.bearing(origin, point);

					bearings[i1][k] = absoluteBearingD;

					distances[i1][k] = MathUtil.distance(origin, point);

					// closer targets weigh more
					weight[i1][k] = 1200.0D - scanEntry.distance;

					// points far from the current gun heading weigh less
					if (MathUtil.absAngleDiff(gunHeading, absoluteBearingD) > maxSpreadAngle) {
						// An enemy 400 away weighs 800, or 560 outside maxSpreadAngle. At 1200
						// away the weight is zero and the slot is skipped like an empty one.
						weight[i1][k] *= 0.7D;
					}
				}
			}
		}

		// Smallest positive double, so a total of zero or less never wins and the result may hold
		// null fields.
		double maxWeight = Double.MIN_VALUE;
		Point2D bestPoint = null;
		EnemyRecord2 bestTarget = null;
		Wave bestMatch = null;
		// matches with other enemies' aim points
		int agreeing = 0;

		for (int i1 = 0; i1 < enemyCount; i1++) {

			for (int k = 0; k < 13; k++) {

				// zero means there is no usable aim point
				if (weight[i1][k] != 0.0D) {

					// The tolerance comes from the distance to this slot's own aim point.
					double tolerance = Tolerance.toleranceFor(distances[i1][k]);
					double absoluteBearing = bearings[i1][k];
					double totalWeight = 0.0D;

					// sum the weight of all aim points within the tolerance of this bearing
					for (int other = 0; other < enemyCount; other++) {
						for (int l = 0; l < 13; l++) {
							// Empty slots keep bearing 0 and weight 0, so they add nothing to the
							// total.
							if (MathUtil.absAngleDiff(absoluteBearing, bearings[other][l]) <= tolerance) {
								// The slot's own weight is always included, since its bearing
								// differs from itself by zero.
								totalWeight += weight[other][l];

								if (other != i1) {
									// Summed over the whole search, not per candidate.
									agreeing++;
								}
							}
						}
					}

					// Strict > keeps the first of equal totals, in candidate order and then match
					// order.
					if (totalWeight > maxWeight) {
						maxWeight = totalWeight;
						bestPoint = hitpoint[i1][k];
						bestTarget = ((TargetSnapshot) candidates.get(i1)).enemy;
						bestMatch = wave[i1][k];
					}
				}
			}
		}

		return new Snapshot(bestTarget, bestPoint, bestMatch, agreeing);
	}
}
