/*
 * Steers the radar heading by passing a turn amount to owner.turnControl.setTertiary. update keeps
 * the active flag, which marks a full sweep, and ends the sweep once the turned distance from its
 * start heading shrinks. finishTurn reads that flag: during a sweep it turns without limit.
 * Otherwise the rule depends on roundState.others: three or more gets a back-and-forth sweep
 * bounded by walls, two gets a turn just past the active enemies, and one gets a turn just past
 * the target. cooldownUntil, which finishTurn lowers, decides when update starts the next full
 * sweep.
 */
package positive;

// chooses the direction and amount of turning that keeps the enemies swept
public final class GunController {

	// direction of the sweep
	public boolean clockwise = true;

	/**
	 * The field is static, so each new GunController replaces the owner seen by all instances.
	 */
	public static Portia owner;

	/**
	 * Positive infinity until the first sweep records a real heading.
	 */
	private double referenceBearing = 1.0D / 0.0;

	private double lastOffset = 0.0;


	/**
	 * update may start a full sweep only at or after this tick. -1 lets the first eligible tick
	 * start one, and 100000 holds it off until finishTurn lowers it.
	 */
	private long cooldownUntil = -1L;

	/**
	 * Tick of the last direction flip in the three-or-more branch of finishTurn. A new flip waits
	 * until each active tracked enemy has been scanned since then.
	 */
	private long lastFlipTick = 0L;

	// true while a full sweep is in progress
	public boolean active = false;

	public GunController(Portia ownerR) {
		owner = ownerR;
	}

	public final void update() {

		// start a full sweep once the cooldown has run out
		if (!this.active && owner.roundState.others > 1L && owner.roundState.time >= this.cooldownUntil) {

			this.active = true;

			// Pushes the next sweep far out; finishTurn lowers it again to 90 ticks ahead when needed.
			this.cooldownUntil = 100000L;

			// heading at the start of the sweep
			this.referenceBearing = owner.roundState.radarHeading;

			this.lastOffset = 0.0;
		}

		EnemyRecord2 enemy;
		// Once every enemy has been seen, the sweep continues only while some tracked enemy is
		// still not active. An empty enemy list stops it here.
		if (this.active && EnemyTracker.allSeen) {

			int enemyCount = EnemyTracker.enemies.size();

			this.active = false;

			// keep sweeping only while a tracked enemy is not marked active
			for (int i = 0; i < enemyCount; ++i) {

				if ((enemy = (EnemyRecord2) EnemyTracker.enemies.get(i)).tracked && !enemy.active) {
					this.active = true;
					break;
				}
			}
		}

		if (this.active) {

			// the sweep ends once the turned distance stops growing
			if (this.clockwise) {
				double turned;

				// lastOffset holds the largest distance from the start heading so far. The first
				// tick the distance comes out smaller ends the sweep.
				if ((turned = MathUtil.counterClockwiseDistance(this.referenceBearing, owner.roundState.radarHeading)) >= this.lastOffset) {
					this.lastOffset = turned;
					return;
				}

				this.active = false;
				return;
			}

			double turned;
			if ((turned = MathUtil.clockwiseDistance(this.referenceBearing, owner.roundState.radarHeading)) >= this.lastOffset) {
				this.lastOffset = turned;
				return;
			}

			this.active = false;
			return;
		}

	}

	public final void finishTurn() {
		// An infinite turn amount in the sweep direction: positive when clockwise, negative
		// otherwise.
		if (this.active) {

			if (this.clockwise) {
				owner.turnControl.setTertiary(Double.POSITIVE_INFINITY);
				return;
			}

			owner.turnControl.setTertiary(Double.NEGATIVE_INFINITY);
			return;
		} else if (owner.roundState.others > 2L) {
			// Starts as 1 until every enemy has been seen, so the cooldown is shortened in that case.
			int needsSweep = EnemyTracker.allSeen ? 0 : 1;
			// Stays at the maximum when no tracked enemy is marked active, which lets the flip check
			// pass.
			long oldestSeen = 9223372036854775807L;

			EnemyRecord2 enemy;
			int i;
			// needsSweep becomes 1 for any tracked enemy that is not active. oldestSeen becomes
			// the earliest lastScanTime among tracked active enemies.
			for (i = 0; i < EnemyTracker.enemies.size(); ++i) {
				if ((enemy = (EnemyRecord2) EnemyTracker.enemies.get(i)).tracked) {
					if (!enemy.active) {
						needsSweep = 1;
					} else if (enemy.lastScanTime < oldestSeen) {
						oldestSeen = enemy.lastScanTime;
					}
				}
			}

			if (needsSweep != 0) {
				// A pending need pulls the next full sweep to at most 90 ticks away, never later
				// than one already set. Otherwise no sweep is scheduled.
				this.cooldownUntil = Math.min(this.cooldownUntil, owner.roundState.time + 90L);
			} else {
				this.cooldownUntil = 100000L;
			}

			double closest;

			// every enemy has been seen since the last flip
			if (oldestSeen >= this.lastFlipTick) {

				// The gap is how far clockwise an active enemy's bearing lies from the radar,
				// raised by 360 while negative. Example: bearing 20 and radar 300 give 80.
				if (this.clockwise) {
					closest = Double.POSITIVE_INFINITY;

					for (i = 0; i < EnemyTracker.enemies.size(); ++i) {
						if ((enemy = (EnemyRecord2) EnemyTracker.enemies.get(i)).active) {

							double gap = enemy.bearing - owner.roundState.radarHeading;
							while (gap < 0.0D) {
								gap += 360.0D;
							}

							if (gap < closest) {
								closest = gap;
							}
						}
					}

					// nothing left ahead in this direction: flip
					if (closest > 170.0D) {
						this.clockwise = false;
						this.lastFlipTick = owner.roundState.time;
					}
				} else {
					closest = 1.0D / 0.0;

					// This direction measures gaps the other way, over tracked enemies, and flips
					// back once the nearest is more than 170 away.
					for (i = 0; i < EnemyTracker.enemies.size(); ++i) {
						if ((enemy = (EnemyRecord2) EnemyTracker.enemies.get(i)).tracked) {
							double gap = owner.roundState.radarHeading - enemy.bearing;

							while (gap < 0.0D) {
								gap += 360.0D;
							}

							if (gap < closest) {
								closest = gap;
							}
						}
					}

					if (closest > 170.0D) {
						this.clockwise = true;
						this.lastFlipTick = owner.roundState.time;
					}
				}
			}


			double wallTurn;

			// near a wall, only turn up to the heading along it
			if (this.clockwise) {
				// 1000 exceeds any turn within a circle, so it means no wall limit. In a corner,
				// min keeps the tighter of the two limits.
				if (owner.roundState.position.posX < 18.0 * 2.0D) {
					wallTurn = MathUtil.counterClockwiseDistance(owner.roundState.radarHeading, 180.05);
				} else if (owner.roundState.position.posX > Battlefield.fieldWidth - 18.0 * 2.0D) {
					wallTurn = MathUtil.counterClockwiseDistance(owner.roundState.radarHeading, 0.05);
				} else {
					wallTurn = 1000.0D;
				}

				if (owner.roundState.position.posY < 18.0 * 2.0D) {
					wallTurn = Math.min(wallTurn, MathUtil.counterClockwiseDistance(owner.roundState.radarHeading, 90.05));
				} else if (owner.roundState.position.posY > Battlefield.fieldHeight - 18.0 * 2.0D) {
					wallTurn = Math.min(wallTurn, MathUtil.counterClockwiseDistance(owner.roundState.radarHeading, 270.05));
				}

				// A limit of 0 or less flips the direction and turns without limit the other way.
				if (wallTurn > 0.0) {
					owner.turnControl.setTertiary(wallTurn);
					return;
				}

				this.clockwise = false;
				owner.turnControl.setTertiary(Double.NEGATIVE_INFINITY);
				return;
			}

			// Mirror of the clockwise case: clockwiseDistance to wall headings shifted by -0.05
			// instead of +0.05, then applied as a negative turn.
			if (owner.roundState.position.posX < 18.0 * 2.0D) {
				wallTurn = MathUtil.clockwiseDistance(owner.roundState.radarHeading, 359.95D);
			} else if (owner.roundState.position.posX > Battlefield.fieldWidth - 18.0 * 2.0D) {
				wallTurn = MathUtil.clockwiseDistance(owner.roundState.radarHeading, 179.95D);
			} else {
				wallTurn = 1000.0D;
			}

			if (owner.roundState.position.posY < 18.0 * 2.0D) {
				wallTurn = Math.min(wallTurn, MathUtil.clockwiseDistance(owner.roundState.radarHeading, 269.95D));
			} else if (owner.roundState.position.posY > Battlefield.fieldHeight - 18.0 * 2.0D) {
				wallTurn = Math.min(wallTurn, MathUtil.clockwiseDistance(owner.roundState.radarHeading, 89.95D));
			}

			if (wallTurn > 0.0) {
				owner.turnControl.setTertiary(-wallTurn);
				return;
			}

			this.clockwise = true;
			owner.turnControl.setTertiary(-Double.NEGATIVE_INFINITY);
			return;
		} else if (owner.roundState.others != 2L) {

			// exactly 1 alive bot
			if (owner.roundState.others == 1L) {

				// the target was scanned recently: turn just past it
				if (owner.enemyState.enemyKnown && owner.roundState.time - owner.enemyState.target.lastScanTime < 3L) {

					// Overshoot the bearing by 10 degrees in the sign of angleDiff. Example: a
					// diff of -25 gives -35, so clockwise becomes false.
					double turn;
					if ((turn = MathUtil.angleDiff(owner.roundState.radarHeading, owner.enemyState.bearing)) > 0.0D) {
						turn += 10.0D;
					} else {
						turn -= 10.0D;
					}

					this.clockwise = turn > 0.0D;
					owner.turnControl.setTertiary(turn);
					return;
				}

				// A stale or unknown target keeps the radar spinning in the current direction.
				if (this.clockwise) {
					owner.turnControl.setTertiary(1.0D / 0.0);
					return;
				}

				owner.turnControl.setTertiary(Double.NEGATIVE_INFINITY);
				return;
			} else {
				// others is 0 or less here, so the turn is zero.
				owner.turnControl.setTertiary(0.0D);
			}
		} else {
			// The loop relies on at most two enemies being marked active.
			EnemyRecord2[] picked = new EnemyRecord2[2];
			byte pickedCount = 0;

			int i;
			EnemyRecord2 enemy;
			for (i = 0; i < EnemyTracker.enemies.size(); ++i) {
				if ((enemy = (EnemyRecord2) EnemyTracker.enemies.get(i)).active) {
					picked[pickedCount] = enemy;
					++pickedCount;
				}
			}

			if (pickedCount < 2) {
				// With no active enemy the radar spins and the next full sweep is pushed back to
				// 100000.
				if (pickedCount == 0) {
					if (this.clockwise) {
						owner.turnControl.setTertiary(Double.POSITIVE_INFINITY);
					} else {
						owner.turnControl.setTertiary(Double.NEGATIVE_INFINITY);
					}

					this.cooldownUntil = 100000L;
					return;
				}

				double turn;
				double diff;


				// one enemy: turn just past it
				if ((diff = MathUtil.angleDiff(owner.roundState.radarHeading, picked[0].bearing)) > 0.0D) {

					turn = diff + 10.0D;

				} else {

					turn = diff - 10.0D;
				}

				this.clockwise = turn > 0.0D;
				owner.turnControl.setTertiary(turn);

				// With one active enemy, a full sweep is due within 50 ticks at most.
				this.cooldownUntil = Math.min(this.cooldownUntil, owner.roundState.time + 50L);
				return;
			}

			// extra margin for how far each enemy may have moved since it was seen
			int ticksFirst = (int) (owner.roundState.time - picked[0].lastScanTime) + 2;
			// The margin is 2 plus angleForTicks for the ticks since the scan plus two. Example: a
			// scan 3 ticks ago gives ticks 5.
			double marginFirst = 2.0 + BattlefieldGeometry.angleForTicks(picked[0].distance, ticksFirst);
			int ticksSecond = (int) (owner.roundState.time - picked[1].lastScanTime) + 2;
			double marginSecond = 2.0 + BattlefieldGeometry.angleForTicks(picked[1].distance, ticksSecond);
			// With both scans at most 16 ticks old, the direction flips when both enemies lie more
			// than 180 degrees ahead in the current direction.
			if (ticksFirst <= 16 && ticksSecond <= 16) {
				if (this.clockwise) {
					double gapFirst;
					if ((gapFirst = picked[0].bearing - owner.roundState.radarHeading) < 0.0D) {
						gapFirst += 360.0D;
					}
					double gapSecond;
					if ((gapSecond = picked[1].bearing - owner.roundState.radarHeading) < 0.0D) {
						gapSecond += 360.0D;
					}
					if (Math.min(gapFirst, gapSecond) > 180.0D) {
						this.clockwise = false;
					}
				} else {
					double gapFirst;
					if ((gapFirst = owner.roundState.radarHeading - picked[0].bearing) < 0.0D) {
						gapFirst += 360.0D;
					}
					double gapSecond;
					if ((gapSecond = owner.roundState.radarHeading - picked[1].bearing) < 0.0D) {
						gapSecond += 360.0D;
					}
					if (Math.min(gapFirst, gapSecond) > 180.0D) {
						this.clockwise = true;
					}
				}
				double turn;
				double smaller;
				double gapSecond;
				if (this.clockwise) {
					double gapFirst;
					if ((gapFirst = picked[0].bearing - owner.roundState.radarHeading) < 0.0D) {
						gapFirst += 360.0D;
					}

					gapFirst += marginFirst;
					if ((gapSecond = picked[1].bearing - owner.roundState.radarHeading) < 0.0D) {
						gapSecond += 360.0D;
					}

					gapSecond += marginSecond;
					// Turn past both enemies and their margins, or only past the nearer if that
					// exceeds 180. Example: gaps 30 and 100 with margins 5 give 105, while gaps 30
					// and 200 give 35.
					turn = Math.max(gapFirst, gapSecond);
					smaller = Math.min(gapFirst, gapSecond);
					if (turn > 180.0D) {
						turn = smaller;
					}

					owner.turnControl.setTertiary(turn);
					return;
				}

				double gapFirst;
				if ((gapFirst = owner.roundState.radarHeading - picked[0].bearing) < 0.0D) {
					gapFirst += 360.0D;
				}

				gapFirst += marginFirst;
				if ((gapSecond = owner.roundState.radarHeading - picked[1].bearing) < 0.0D) {
					gapSecond += 360.0D;
				}

				gapSecond += marginSecond;
				turn = Math.max(gapFirst, gapSecond);
				smaller = Math.min(gapFirst, gapSecond);
				if (turn > 180.0D) {
					turn = smaller;
				}

				// Same rule with gaps measured the other way, applied as a negative turn.
				owner.turnControl.setTertiary(-turn);
				return;
			}

			// With older scans, the radar spins without limit in the current direction.
			if (this.clockwise) {
				owner.turnControl.setTertiary(Double.POSITIVE_INFINITY);
				return;
			}

			owner.turnControl.setTertiary(Double.NEGATIVE_INFINITY);
			return;
		}

	}
}
