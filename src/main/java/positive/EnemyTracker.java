/*
 * Static registry of every enemy seen, shared by the whole robot; initialize must run first each
 * round because every other method uses robot. Each scan goes through onScannedRobot, which
 * updates the enemy record. For an enemy at zero energy, it tests whether a tracked shot path will
 * reach it. It then stores a snapshot and one kinematic state per tick, filling skipped ticks by
 * interpolation. Finally it hands that tick range to updateWaves, which feeds the melee models,
 * the fire tracker and the enemy wave list. onRobotDeath removes an enemy from enemyOrder, and
 * refreshActive rebuilds activeEnemies from what is left.
 */
package positive;

import java.util.ArrayList;
import java.util.HashMap;

import robocode.BulletHitEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;

	public final class EnemyTracker
	{
		/**
		 * Set by initialize; every other method dereferences it.
		 */
		private static Portia robot;
		/**
		 * Every record ever created, in creation order. Records are kept across rounds because
		 * initialize only allocates the lists when this is null.
		 */
		public static ArrayList enemies = null;
		/**
		 * Enemies still alive this round. It is refilled from enemies by initialize and shrunk by
		 * onRobotDeath.
		 */
		public static ArrayList enemyOrder = null;
		/**
		 * Rebuilt from enemyOrder by refreshActive.
		 */
		public static ArrayList activeEnemies = null;
		/**
		 * Name lookup used by getEnemy, so each name maps to one record for the whole battle.
		 */
		public static HashMap enemiesByName = null;
		/**
		 * Number of distinct enemies scanned so far this round.
		 */
		private static long seenCount;
		public static boolean allSeen;
		
		public static void initialize(Portia portia) 
		{			
			robot = portia;
			int size = 0;
			// On later rounds the same records are reused: enemyOrder is refilled with all of
			// them, and each one is reset.
			if(enemies != null) 
			{
				size = enemies.size();
				enemyOrder.clear();
				for(int i = 0; i < size; i++) 
				{
					enemyOrder.add(enemies.get(i));
				}
			} else 
			{
				enemyOrder = new ArrayList();
				enemies = new ArrayList();
				activeEnemies = new ArrayList();
				enemiesByName = new HashMap();
			}
			// On the first call size stays 0, so nothing is reset.
			for(int i = 0; i < size; i++) 
				((EnemyRecord2)enemies.get(i)).reset();
			seenCount = 0;
			allSeen = false;
		}
		
		public static void refreshActive() 
		{
			EnemyRecord2 enemy;
			int size = enemyOrder.size();
			activeEnemies.clear();
			for(int i = 0; i < size; i++) 
			{
				enemy = (EnemyRecord2)enemyOrder.get(i);
				if(enemy.active) 
				{
					// An enemy counts as in range if it was scanned within 16 ticks. At time 100,
					// a last scan at 84 passes (16) but one at 83 does not.
					if(robot.roundState.time - enemy.lastScanTime <= 16) 
					{
						enemy.inRange = true;
						activeEnemies.add(enemy);
					} else 
					{
						enemy.inRange = false;
					}
					// Distance and bearing are refreshed for every active enemy, including those
					// out of range, from their last known position.
					enemy.distance = MathUtil.distance(robot.roundState.position, enemy.position);
					enemy.bearing = MathUtil.bearing(robot.roundState.position, enemy.position);
				}
			}
		}
		
		public static void onScannedRobot(ScannedRobotEvent evt)
		{
			// Refreshes our own position and heading before they are used to place the enemy.
			robot.roundState.update();
			EnemyRecord2 enemy = getEnemy(evt.getName());
			// Records cleared by onRobotDeath are ignored.
			if(!enemy.tracked) return;
			// Read before lastScanTime is overwritten, so a gap since the previous scan can be
			// detected below.
			long lastTime = enemy.lastScanTime;
			long currentTime = evt.getTime();
			enemy.energy = evt.getEnergy();
			// Absolute bearing is the scan bearing plus our heading, projected out by the scan
			// distance.
			enemy.position = MathUtil.projectPoint(
					robot.roundState.position, 
					evt.getDistance(), 
					MathUtil.normalizeAngle(evt.getBearing() + robot.roundState.heading)
				);
			enemy.prevVelocity = enemy.velocity;
			enemy.velocity = evt.getVelocity();
			enemy.heading = evt.getHeading();
			enemy.lastScanTime = currentTime;
			enemy.projected = BattlefieldGeometry.driftAndClamp(enemy.position,
				enemy.heading,
				enemy.velocity);
			// The first scan of each enemy in a round increments seenCount, so allSeen turns true
			// exactly when the last distinct enemy has been seen once.
			if(!enemy.scanned) 
			{
				allSeen = (++seenCount == robot.roundState.others);
				enemy.scanned = true;
				enemy.active = true;
				enemy.inRange = true;
			}
			// Only energy of exactly zero marks the enemy as disabled.
			if(enemy.energy == 0.0D) 
			{
				enemy.disabled = true;
				// Checks whether one of the bullets in flight reaches the box around the disabled enemy.
				WaveManager tracker = robot.bulletTracker;
				// A 36 by 36 box around the enemy's drifted position.
				Bounds box = Geom.boundsAround(enemy.projected, 36.0D, 36.0D);
				long now = tracker.robot.roundState.time;
				int bulletCount = tracker.shots.size();
				boolean willHit = false;
				for(int i = 0; i < bulletCount; i++) 
				{
					BulletPath path = ((WaveEntry)tracker.shots.get(i)).path;
					// p is where the shot is now: path.speed * now along the line from
					// path.origin.
					Point2D p = path.line.project(path.origin, path.speed * now);
					boolean hit;
					// Each branch leaves hit decided. A point inside the box hits. Otherwise the
					// box edge facing the line's direction is chosen; if p is already past it the
					// shot misses, else the line's crossing on that edge must lie within the box.
					// Example: a box with y from 100 to 136, p.y 90 and dy > 0 gives edgeY 100,
					// and a hit if xAtY there falls between minX and maxX.
					test:
					{
						if(p.posX >= box.minX && p.posX <= box.maxX) 
						{
							if(p.posY >= box.minY && p.posY <= box.maxY) 
							{
								hit = true;
							} else 
							{
								double edgeY;
								if(path.line.dy > 0.0D) 
								{
									edgeY = box.minY;
									if(p.posY > edgeY) 
									{
										hit = false;
										break test;
									}
								} else 
								{
									edgeY = box.maxY;
									if(p.posY < edgeY) 
									{
										hit = false;
										break test;
									}
								}
								double crossX = path.line.xAtY(p, edgeY);
								hit = crossX >= box.minX && crossX <= box.maxX;
							}
						} else if(p.posY >= box.minY && p.posY <= box.maxY) 
						{
							double edgeX;
							if(path.line.dx > 0.0D) 
							{
								edgeX = box.minX;
								if(p.posX > edgeX) 
								{
									hit = false;
									break test;
								}
							} else 
							{
								edgeX = box.maxX;
								if(p.posX < edgeX) 
								{
									hit = false;
									break test;
								}
							}
							double crossY = path.line.yAtX(p, edgeX);
							hit = crossY >= box.minY && crossY <= box.maxY;
						} else 
						{
							// p is outside on both axes, so the facing x edge is tried first and
							// the facing y edge second.
							double edgeX;
							if(path.line.dx > 0.0D) 
							{
								edgeX = box.minX;
								if(p.posX > edgeX) 
								{
									hit = false;
									break test;
								}
							} else 
							{
								edgeX = box.maxX;
								if(p.posX < edgeX) 
								{
									hit = false;
									break test;
								}
							}
							double crossY = path.line.yAtX(p, edgeX);
							if(crossY >= box.minY && crossY <= box.maxY) 
							{
								hit = true;
							} else 
							{
								double edgeY;
								if(path.line.dy > 0.0D) 
								{
									edgeY = box.minY;
									if(p.posY > edgeY) 
									{
										hit = false;
										break test;
									}
								} else 
								{
									edgeY = box.maxY;
									if(p.posY < edgeY) 
									{
										hit = false;
										break test;
									}
								}
								double crossX = path.line.xAtY(p, edgeY);
								hit = crossX >= box.minX && crossX <= box.maxX;
							}
						}
					}
					// One shot that reaches the box is enough.
					if(hit) 
					{
						willHit = true;
						break;
					}
				}
				enemy.bulletWillHit = willHit;
			} else 
			{
				enemy.disabled = false;
				enemy.bulletWillHit = false;
			}
			// The raw scan is kept by tick so the next gap can be interpolated from it.
			RobotSnapshot snapshot = new RobotSnapshot();
			snapshot.energy = enemy.energy;
			snapshot.heading = enemy.heading;
			snapshot.position = enemy.position;
			snapshot.name = enemy.name;
			snapshot.velocity = enemy.velocity;
			snapshot.time = enemy.lastScanTime;
			enemy.snapshots.put(new Long(currentTime), snapshot);
			// When a previous scan exists and at least one tick was skipped, the missing ticks are
			// filled in. Example: a scan at tick 10 with x 100, then one at tick 13 with x 130,
			// gives stepX 10 and states at ticks 11, 12 and 13 with x 110, 120 and 130.
			if(lastTime >= 0L && currentTime - lastTime != 1L) 
			{
				RobotSnapshot oldSnapshot = (RobotSnapshot)enemy.snapshots.get(new Long(lastTime));
				// Fills the missed ticks by linear interpolation.
				double span = currentTime - lastTime;
				double stepX = (snapshot.position.posX - oldSnapshot.position.posX) / span;
				double stepY = (snapshot.position.posY - oldSnapshot.position.posY) / span;
				double stepVelocity = (snapshot.velocity - oldSnapshot.velocity) / span;
				// The heading step comes from angleDiff, and the heading is normalized after each
				// add.
				double stepHeading = MathUtil.angleDiff(oldSnapshot.heading, snapshot.heading) / span;
				double x = oldSnapshot.position.posX;
				double y = oldSnapshot.position.posY;
				double velocity = oldSnapshot.velocity;
				double heading = oldSnapshot.heading;
				for(long i = lastTime + 1L; i <= currentTime; i++) 
				{
					x += stepX;
					y += stepY;
					velocity += stepVelocity;
					heading = MathUtil.normalizeAngle(heading + stepHeading);
					KinematicState state = new KinematicState(new Point2D(x, y), heading, velocity);
					enemy.states.put(new Long(i), state);
				}
				// The filled range starts just after the old scan, so each tick gets one state.
				updateWaves(enemy, lastTime + 1L, currentTime);
			} else 
			{
				// With consecutive scans, or with no earlier scan, one state at the current tick
				// is enough.
				KinematicState state = new KinematicState(
					snapshot.position, snapshot.heading, snapshot.velocity
				);
				enemy.states.put(new Long(currentTime), state);
				updateWaves(enemy, currentTime, currentTime);
			}
		}
		
		/**
		 * Runs the melee-only models for the ticks firstTick to currentTime. Every tick in that
		 * range must already have an entry in enemy.states, or the wave loop dereferences null.
		 */
		private static void updateWaves(EnemyRecord2 enemy, long firstTick, long currentTime) 
		{
			// The models below run only while more than one other robot remains. The fire tracker
			// and wave calls at the end run on every update.
			if(RobotHandle.robot.roundState.others > 1L) 
			{
				KinematicState state = new KinematicState(
					enemy.position, enemy.heading, enemy.velocity
				);
				// Shifts the latest reading and time to prior before storing the new ones.
				Oscillation oscillationData = enemy.oscillation;
				oscillationData.priorTime = oscillationData.now;
				oscillationData.now = currentTime;
				oscillationData.priorReading = oscillationData.latestReading;
				oscillationData.latestReading = state;
				double currentSpeed = Math.abs(oscillationData.latestReading.velocity);
				// Reversals are judged only at speeds of at least 6, and only once a prior reading
				// exists.
				if(oscillationData.priorReading != null && currentSpeed >= 6.0D)
				{
					// The velocity sign now disagrees with the stored direction, so the enemy has
					// reversed.
					if((oscillationData.forward && oscillationData.latestReading.velocity < 0.0D)
					|| (!oscillationData.forward && oscillationData.latestReading.velocity > 0.0D))
					{
						// -1000 means no reversal yet; the first one just records the tick. Later
						// ones are dated back by speed: above 7.9 by two ticks, from 7 to 7.9 by
						// one. For example, speed 8 at tick 50 gives 48.
						if(oscillationData.reversalTick != -1000L) 
						{
							if(currentSpeed > 7.9D) 
							{
								oscillationData.reversalTick = currentTime - 2L;
							} else if(currentSpeed >= 7.0D) 
							{
								oscillationData.reversalTick = currentTime - 1L;
							} else 
							{
								oscillationData.reversalTick = currentTime;
							}
							// Once a start tick exists, the gap from it to this reversal is pushed
							// as an interval. The next start becomes the last full-speed tick.
							if(oscillationData.reversalStartTick != -1000L)
							{
								oscillationData.reversalIntervals.push(
									(oscillationData.reversalTick - oscillationData.reversalStartTick)
								);
							}
							oscillationData.reversalStartTick = oscillationData.lastFullSpeedTick;
						} else 
						{
							oscillationData.reversalTick = currentTime;
						}
						oscillationData.forward = oscillationData.latestReading.velocity > 0.0D;
					}
					// At 7.5 or more the full-speed tick is set one tick ahead.
					if(currentSpeed >= 7.5D) 
					{
						oscillationData.lastFullSpeedTick = currentTime + 1L;
					} else 
					{
						oscillationData.lastFullSpeedTick = currentTime;
					}
				}
				Predictor predictorData = enemy.predictor;
				boolean reset = false;
				// stage -1 means the predictor has been disabled, 0 means waiting for the first
				// sample, and 1 means comparing each new sample against the previous one.
				if(predictorData.stage == -1) 
				{
					// Prediction is switched off for this enemy.
					reset = true;
				} else if(predictorData.stage == 0) 
				{
					predictorData.stage = 1;
				} else if(predictorData.stage == 1) 
				{
					// Ticks since the stored sample; the highest speed and highest absolute turn
					// rate so far are kept.
					double ticksDelta = currentTime - predictorData.time;
					double speed = Math.abs(state.velocity);
					if(speed > predictorData.maxSpeed) predictorData.maxSpeed = speed;
					double turnRate = MathUtil.angleDiff(predictorData.heading, state.heading) / ticksDelta;
					double absTurnRate = Math.abs(turnRate);
					if(absTurnRate > predictorData.turnRate) predictorData.turnRate = absTurnRate;
					double prevSpeed = Math.abs(predictorData.velocity);
					// If the enemy slowed down, it must have taken at least 1 + ceil(speed) ticks.
					// For speed 3.5 that is 5; fewer ticks switches the predictor off.
					if(prevSpeed > speed) 
					{
						double ticksNeeded = 1.0D + (int)Math.ceil(speed);
						if(ticksDelta < ticksNeeded)
						{
							predictorData.validAfter = 90L;
							predictorData.valid = false;
							predictorData.stage = -1;
							reset = true;
						}
					} else if(prevSpeed == speed && absTurnRate < Math.min(predictorData.turnRate, 10.0D - speed * 0.75D) - 0.01D)
					{
						predictorData.validAfter = 90L;
						predictorData.valid = false;
						predictorData.stage = -1;
						reset = true;
					}
					if(!reset) 
					{
						// Becomes valid once currentTime passes validAfter, which then drops to
						// 24.
						if(!predictorData.valid && currentTime > predictorData.validAfter) 
						{
							predictorData.validAfter = 24L;
							predictorData.valid = true;
						}
						predictorData.turnDirection = turnRate;
					}
				}
				// After a reset the stored sample is left unchanged.
				if(!reset) 
				{
					predictorData.heading = state.heading;
					predictorData.velocity = state.velocity;
					predictorData.time = currentTime;
					predictorData.position = state.position;
				}
				BattlefieldInfo bf = RobotHandle.robot.battlefieldInfo;
				// The wave chain restarts when none exists, when more than 25 ticks were filled,
				// or when the enemy is disabled.
				if(
					enemy.stats.wave == null || 
					currentTime - firstTick > 25L || 
					enemy.disabled
				) {
					enemy.stats.reset();
					enemy.stats.wave = null;
				}
				for(long i = firstTick; i <= currentTime; i++) 
				{
					KinematicState tickState = (KinematicState)enemy.states.get(i);
					double heading = tickState.heading;
					// Backward motion flips the heading. On the current tick at zero speed, the
					// previous velocity decides: the heading is flipped if it was positive.
					if(i == currentTime && tickState.velocity == 0.0D) 
					{
						if(enemy.prevVelocity > 0.0D) 
							heading = MathUtil.oppositeAngle(heading);
					} else if(tickState.velocity < 0.0D) 
					{
						heading = MathUtil.oppositeAngle(heading);
					}
					Wave w = new Wave(tickState.position, heading);
					// Links the previous tick's wave to the new one, so the chain runs in tick
					// order.
					if(enemy.stats.wave != null) 
						enemy.stats.wave.next = w;
					enemy.stats.wave = w;
					ShotRecord shot;
					// A ShotRecord stored 126 ticks earlier is resolved here, added to the
					// index and then removed so it counts once.
					if((shot = (ShotRecord)enemy.stats.shots.get(new Long(i))) != null) 
					{
						enemy.stats.index.insert(shot.values, shot.path);
						enemy.stats.shots.remove(new Long(i));
					}
				}
				// Eleven features, each scaled to about 0 to 1 and then weighted.
				double features[] = new double[11];
				KinematicState latest = (KinematicState)enemy.states.get(currentTime);
				double direction = MathUtil.scale(8D, MathUtil.sign(latest.velocity));
				double waveHeading = enemy.stats.wave.heading;
				Point2D origin = enemy.stats.wave.position;
				// The state is mirrored into the lower-left quarter. In the right half x is
				// reflected and the heading negated; in the top half y is reflected and the
				// heading becomes 180 minus it; moving backward flips velocity and heading. On an
				// 800-wide field, x 700 becomes 100.
				Mirror mirror = new Mirror(latest);
				double mirrorHeading = latest.heading;
				double mirrorVelocity = latest.velocity;
				double mirrorX = latest.position.posX;
				double mirrorY = latest.position.posY;
				if(mirror.inRightHalf) 
				{
					mirrorX = Battlefield.fieldWidth - mirrorX;
					mirrorHeading = MathUtil.normalizeAngle(-mirrorHeading);
				}
				if(mirror.inTopHalf) 
				{
					mirrorY = Battlefield.fieldHeight - mirrorY;
					mirrorHeading = MathUtil.normalizeAngle(180.0D-mirrorHeading);
				}
				if(mirror.movingBackward) 
				{
					mirrorVelocity = -mirrorVelocity;
					mirrorHeading = MathUtil.oppositeAngle(mirrorHeading);
				}
				KinematicState mirroredState = new KinematicState(
					new Point2D(mirrorX, mirrorY), mirrorHeading, mirrorVelocity
				);
				double lateralDirection = direction / 8.0D;
				KinematicState previous;
				// Features need states 1, 7, 17 and 27 ticks back; without them no shot is
				// recorded this tick.
				if((previous = (KinematicState)enemy.states.get(currentTime - 1L)) != null)
				{
					double velocityChange;
					// Taken relative to the direction of travel, so a positive change means the
					// speed grew. From -5 to -6 gives 1.
					if(latest.velocity > 0.0D) 
					{
						velocityChange = latest.velocity - previous.velocity;
					} else 
					{
						velocityChange = previous.velocity - latest.velocity;
					}
					velocityChange = (MathUtil.max(MathUtil.scale(2.0D, velocityChange), -2D) + 2.0D) / 4D;
					KinematicState state27;
					KinematicState state17;
					KinematicState state7;
					if(
						(state7 = (KinematicState)enemy.states.get(currentTime - 7L)) != null &&
						(state17 = (KinematicState)enemy.states.get(currentTime - 17L)) != null &&
						(state27 = (KinematicState)enemy.states.get(currentTime - 27L)) != null
					) {
						// Each divisor is 8 times the tick gap, so travelling at 8 the whole way
						// gives 1.
						double distance7 = MathUtil.distance(state7.position, latest.position) / 56D;
						double distance17 = MathUtil.distance(state17.position, latest.position) / 136D;
						double distance27 = MathUtil.distance(state27.position, latest.position) / 216D;
						double relativeHeading;
						// The angle between the old heading and the path actually taken, folded
						// into plus or minus 90 using the reversed heading. With no movement it is
						// the heading change. It is then mapped to 0 to 1.
						if(distance7 != 0.0D) 
						{
							double bearing7 = MathUtil.bearing(state7.position, latest.position);
							relativeHeading = MathUtil.angleDiff(state7.heading, bearing7);
							if(Math.abs(relativeHeading) > 90.0D)
								relativeHeading = MathUtil.angleDiff(MathUtil.oppositeAngle(state7.heading), bearing7);
						} else
							relativeHeading = MathUtil.angleDiff(state7.heading, latest.heading);
						relativeHeading = (relativeHeading + 90D) / 180D;
						// Offsets are taken against half the field. xd takes the smaller of the
						// two and yd the larger, and headingFactor uses the heading component that
						// belongs to the smaller one.
						double xoffset = mirroredState.position.posX / (Battlefield.fieldWidth / 2.0D);
						double yoffset = mirroredState.position.posY / (Battlefield.fieldHeight / 2.0D);
						double xd;
						double yd;
						double headingFactor;
						if(xoffset < yoffset) 
						{
							xd = xoffset;
							yd = yoffset;
							headingFactor = (direction * MathUtil.sinDeg(mirroredState.heading - 90D) + 8D) / 16D;
						} else 
						{
							xd = yoffset;
							yd = xoffset;
							headingFactor = (direction * MathUtil.sinDeg(mirroredState.heading) + 8D) / 16D;
						}
						// Starts from our own position, then takes any other in-range enemy whose
						// predicted position is nearer the wave origin.
						Point2D closestEnemyPosition = bf.owner.roundState.position;
						double closestEnemyDistance = MathUtil.distanceSquared(origin, closestEnemyPosition);
						int enemyCount = EnemyTracker.enemies.size();
						for(int i = 0; i < enemyCount; i++) 
						{
							EnemyRecord2 other;
							if((other = (EnemyRecord2)EnemyTracker.enemies.get(i)) != enemy)
							{
								if(other.inRange) 
								{
									Point2D otherPosition = other.predictPosition(currentTime);
									double dist = MathUtil.distanceSquared(origin, otherPosition);
									if(dist < closestEnemyDistance) 
									{
										closestEnemyDistance = dist;
										closestEnemyPosition = otherPosition;
									}
								}
							}
						}
						closestEnemyDistance = Math.sqrt(closestEnemyDistance) / Battlefield.diagonal;
						double angleOffset = MathUtil.angleDiff(waveHeading, MathUtil.bearing(origin, closestEnemyPosition));
						// An offset of 0 maps to 0.5.
						double bearingFactor = (angleOffset + 180D) / 360D;
						features[0] = lateralDirection * 0.99999999D;
						features[1] = velocityChange * 0.7999999999D;
						features[2] = xd * 0.3999999999D;
						features[3] = distance7 * 0.39999999999D;
						features[4] = relativeHeading * 0.39999999999D;
						features[5] = closestEnemyDistance * 0.29999999999D;
						features[6] = bearingFactor * 0.24999999999D;
						features[7] = headingFactor * 0.19999999999D;
						features[8] = distance17 * 0.249999999999D;
						features[9] = distance27 * 0.249999999999D;
						features[10] = yd * 0.09999999999999D;
						ShotRecord shot = new ShotRecord(features, enemy.stats.wave);
						// Stored 126 ticks ahead; the wave loop above resolves it when that tick
						// is reached.
						enemy.stats.shots.put(new Long(currentTime + 126), shot);
						enemy.stats.currentScan = new Interceptor(origin, waveHeading, currentTime, features);
					}
				}
				// One wall distance is pushed per tick covered, all from the current position.
				for(long i = firstTick; i <= currentTime; i++) 
				{
					// Wall distance is never taken below 18; minWallDistance only ever decreases.
					enemy.wallDistance.push(Math.max(18D, BattlefieldGeometry.distanceToNearestWall(enemy.position)));
					enemy.minWallDistance = Math.min(enemy.wallDistance.peek(), enemy.minWallDistance);
				}
				// With no other robots left, safeDistance stays at 18 for the first 150 ticks and
				// then uses minWallDistance.
				if(RobotHandle.robot.roundState.others == 0L)
				{
					if(RobotHandle.robot.roundState.time < 150L)
						enemy.safeDistance = 18D;
					else
						enemy.safeDistance = enemy.minWallDistance;
				} else 
				{
					Ring ring = enemy.pastRounds;
					// Uses the pastRounds value at the cursor, or infinity when no values exist
					// yet.
					double pastMin = ring.values == null ? Double.POSITIVE_INFINITY : ring.values[ring.cursor];
					enemy.safeDistance = Math.min(pastMin, enemy.minWallDistance);
				}
			}
			// Runs whether or not the melee models above ran.
			robot.fireTracker.onEnemyShot(enemy, firstTick, currentTime);
			robot.enemyWaves.clearWavesHitBy(enemy);			
		}
		
		public static void onBulletHit(BulletHitEvent hit)
		{
			// A hit on a name not seen before creates its record through getEnemy.
			EnemyRecord2 enemy = getEnemy(hit.getName());
			enemy.energy = hit.getEnergy();
		}
		
		public static void onRobotDeath(RobotDeathEvent evt)
		{
			EnemyRecord2 enemy = getEnemy(evt.getName());
			// The record stays in enemies and enemiesByName, so initialize brings it back next
			// round.
			enemy.tracked = false;
			enemy.inRange = false;
			enemy.active = false;
			int i = 0;
			while(true) 
			{
				if(enemyOrder.get(i) == enemy) 
				{
					enemyOrder.remove(i);
					return;
				}
				i++;
			}
		}
		
		/**
		 * Returns the record for a name, creating it on first sight. A new record is marked headOn
		 * if a data file named after the enemy with .ho exists. A name such as "Bot (2)" also
		 * checks "Bot.ho". The new record is added to enemies, enemyOrder and enemiesByName.
		 */
		private static EnemyRecord2 getEnemy(String name) 
		{
			EnemyRecord2 enemy;
			if((enemy = (EnemyRecord2)enemiesByName.get(name)) != null) 
			{
				return enemy;
			}
			enemy = new EnemyRecord2(name);
			FoeProfile profile = enemy.profile;
			profile.enemy = enemy;
			try 
			{
				profile.headOn = new java.io.File(FoeProfile.robot.getDataDirectory(), profile.enemy.name + ".ho").exists();
				if(!profile.headOn && profile.enemy.name.contains(" (")) 
				{
					int index = profile.enemy.name.indexOf(" (");
					profile.headOn = new java.io.File(FoeProfile.robot.getDataDirectory(), profile.enemy.name.substring(0, index) + ".ho").exists();
				}
			} catch(Exception e) 
			{
				// A missing data file is ignored.
			}
			enemies.add(enemy);
			enemyOrder.add(enemy);
			enemiesByName.put(name, enemy);
			return enemy;
		}
	}
