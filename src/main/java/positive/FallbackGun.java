package positive;

import java.util.ArrayList;

import robocode.Rules;

	/**
	 * The 1-vs-1 movement. GunState reports each enemy shot it infers from an energy drop
	 * (onVirtualFire) and each real enemy bullet that hit us or one of our bullets (onVirtualHit).
	 * Each tick move drives the candidate path of ShotPlanner that takes us where the bullets in
	 * flight are least likely to be aimed, as learned from the headings of the bullets that hit.
	 */
	public final class FallbackGun
	{
		/**
		 * Guess factor bins of the hits: bin 15 is the bearing from the shooter to us when it aimed,
		 * bins 0 and 30 the largest escape angle against and along our direction then. Static, so
		 * what is learned carries over to later rounds. It starts out expecting head-on aim.
		 */
		private static double[] hits = new double[31];
		/**
		 * Power of the last inferred shot, used for the shot assumed when none is in flight.
		 */
		private static double lastPower = 2.0D;
		private Portia robot;
		// Enemy bullets in flight, each with {bearing from the shooter to us, our direction} at aim time.
		private ArrayList waves = new ArrayList();
		/**
		 * Kept index-aligned with waves, so every add and remove must touch both lists.
		 */
		private ArrayList aims = new ArrayList();
		// Our last direction around the enemy: 1 is clockwise, -1 anticlockwise.
		private double direction = 1.0D;
		private Candidate lastChosen = null;

		static
		{
			for(int i = 0; i < hits.length; i++)
			{
				// Starts at 1 for bin 15, 0.5 for bins 14 and 16, and 0.2 for bins 13 and 17.
				hits[i] = 1.0D / ((i - 15) * (i - 15) + 1);
			}
		}

		public FallbackGun(Portia gunner)
		{
			robot = gunner;
		}

		/**
		 * Picks the candidate path with the lowest score, made of the learned danger where each
		 * bullet in flight reaches it plus enemy and wall closeness along its first 20 points, and
		 * drives it. Does nothing before the enemy is seen.
		 */
		public final void move()
		{
			if(!robot.enemyState.enemyKnown)
			{
				return;
			}
			long time = robot.roundState.time;
			Point2D position = robot.roundState.position;
			Point2D enemy = robot.enemyState.current.position;

			// Same test as GunState: a bullet is dropped once it has passed us by more than our half
			// diagonal. The index steps back so the next element is not skipped.
			for(int i = 0; i < waves.size(); i++)
			{
				EnemySnapshot wave = (EnemySnapshot)waves.get(i);
				if(MathUtil.distance(wave.position, position) - wave.velocity * (time - wave.time) < -25.4558441D)
				{
					waves.remove(i);
					aims.remove(i);
					i--;
				}
			}

			double bearing = MathUtil.bearing(enemy, position);
			double lateral = robot.roundState.velocity * MathUtil.sinDeg(robot.roundState.heading - bearing);
			// Standing still keeps the last direction.
			if(lateral != 0.0D)
			{
				direction = lateral > 0.0D ? 1.0D : -1.0D;
			}

			ArrayList flying = waves;
			ArrayList flyingAims = aims;
			if(waves.isEmpty())
			{
				// With no bullet in flight, a shot fired now from the enemy's position is dodged, so we
				// never stand on the line the enemy sees us on.
				EnemySnapshot assumed = new EnemySnapshot();
				assumed.position = enemy;
				assumed.time = time;
				assumed.power = lastPower;
				assumed.velocity = MathUtil.bulletSpeed(lastPower);
				flying = new ArrayList();
				flying.add(assumed);
				flyingAims = new ArrayList();
				flyingAims.add(new double[] {bearing, direction});
			}

			// A bullet weighs its damage over the ticks it still needs to reach us, at least 1, so
			// the nearest bullet counts most.
			int waveCount = flying.size();
			double[] weights = new double[waveCount];
			for(int w = 0; w < waveCount; w++)
			{
				EnemySnapshot wave = (EnemySnapshot)flying.get(w);
				double ticks = (MathUtil.distance(wave.position, position) - wave.velocity * (time - wave.time)) / wave.velocity;
				// Bullets that have passed or are arriving count at full damage. Example: damage
				// 12 with 4 ticks to go weighs 3.
				weights[w] = MathUtil.bulletDamage(wave.power) / MathUtil.max(1.0D, ticks);
			}

			double bestScore = Double.POSITIVE_INFINITY;
			Candidate best = null;

			ArrayList candidates = robot.movePlanner.buildCandidates();

			// The previous choice competes again only while its segment still starts at our velocity.
			if(lastChosen != null)
			{
				// This is an exact double comparison, so any change in our speed drops the old
				// choice.
				if(robot.roundState.velocity == lastChosen.segment.startVelocity)
				{
					candidates.add(lastChosen);
				} else
				{
					lastChosen = null;
				}
			}

			int numCandidates = candidates.size();
			for(int i = 0; i < numCandidates; i++)
			{
				Candidate candidate = (Candidate)candidates.get(i);
				ArrayList points;
				// Only candidates that stay in the field for 20 points are scored.
				if((points = robot.movePlanner.simulate(candidate, 20)).size() < 20)
				{
					continue;
				}
				double score = 0.0D;
				for(int w = 0; w < waveCount; w++)
				{
					EnemySnapshot wave = (EnemySnapshot)flying.get(w);
					double[] aim = (double[])flyingAims.get(w);
					// The first point the bullet's circle reaches, or the last point when it reaches
					// none of them.
					Point2D point = null;
					for(int j = 0; j < 20; j++)
					{
						// Point j is where we are j + 1 ticks from now.
						point = ((PositionHolder)points.get(j)).position;
						if(wave.velocity * (time + j + 1L - wave.time) >= MathUtil.distance(wave.position, point))
						{
							break;
						}
					}
					// point is never null here, because points holds at least 20 entries.
					score += hits[bin(aim, MathUtil.bearing(wave.position, point), wave.velocity)] * weights[w];
				}
				// Closer than 400 to the enemy or 80 to a wall adds danger at every point.
				for(int j = 0; j < 20; j++)
				{
					Point2D point = ((PositionHolder)points.get(j)).position;
					// Each point adds at most 0.12. Example: 200 from the enemy and 40 from a wall
					// adds (0.5 + 0.5) * 0.06 = 0.06.
					score += (MathUtil.max(0.0D, 1.0D - MathUtil.distance(point, enemy) / 400.0D) + MathUtil.max(0.0D, 1.0D - BattlefieldGeometry.distanceToNearestWall(point) / 80.0D)) * 0.06D;
				}

				if(score < bestScore)
				{
					best = candidate;
					bestScore = score;
				}
			}

			if(best != null)
			{
				lastChosen = best;
				robot.movePlanner.advance(lastChosen);
			} else
			{
				// Without an eligible candidate, velocity 0 is requested.
				robot.velocityTracker.setVelocity(0.0D);
			}
		}

		/**
		 * Keeps an inferred enemy shot (bullet speed in velocity) with the
		 * bearing from the shooter to us and our direction when it aimed, one tick before it fired.
		 */
		public final void onVirtualFire(EnemySnapshot wave)
		{
			// history is keyed by Long ticks. When our pose at that tick is missing, the current
			// position and direction stand in.
			RobotSnapshot aimed = (RobotSnapshot)robot.roundState.history.get(new Long(wave.time - 1L));
			Point2D target = aimed != null ? aimed.position : robot.roundState.position;
			double bearing = MathUtil.bearing(wave.position, target);
			double aimDirection = direction;
			if(aimed != null)
			{
				double lateral = aimed.velocity * MathUtil.sinDeg(aimed.heading - bearing);
				if(lateral != 0.0D)
				{
					aimDirection = lateral > 0.0D ? 1.0D : -1.0D;
				}
			}
			waves.add(wave);
			aims.add(new double[] {bearing, aimDirection});
			// This is static, so the shot assumed in later rounds uses it too.
			lastPower = wave.power;
		}

		/**
		 * The bin of a bearing from the shooter: its angle off the aim bearing, signed by our
		 * direction then, over the largest escape angle at this bullet speed.
		 */
		private static int bin(double[] aim, double angle, double bulletSpeed)
		{
			// MAX_VELOCITY over bullet speed gives the escape angle. At speed 11 that is
			// asin(8/11), about 46.7 degrees.
			double factor = MathUtil.angleDiff(aim[0], angle) * aim[1] / MathUtil.asinDeg(Rules.MAX_VELOCITY / bulletSpeed);
			// The clamped factor, -1 to 1, maps to bins 0 to 30, and a factor of 0 gives bin 15.
			return (int)Math.round((MathUtil.max(-1.0D, MathUtil.min(1.0D, factor)) + 1.0D) * 15.0D);
		}

		/**
		 * Learns the guess factor of a real bullet from its heading, then forgets the shot: it hit
		 * us or one of our bullets.
		 */
		public final void onVirtualHit(EnemySnapshot wave, double heading)
		{
			int index;
			// A wave already dropped as passed, or never recorded, is ignored.
			if((index = waves.indexOf(wave)) < 0)
			{
				return;
			}
			int bin = bin((double[])aims.get(index), heading, wave.velocity);
			// A rolling average over about 10 hits, spread to the neighbouring bins.
			for(int i = 0; i < hits.length; i++)
			{
				// The hit bin moves 1/11 of the way toward 1, and its direct neighbours move
				// toward 0.5.
				hits[i] = (hits[i] * 10.0D + 1.0D / ((i - bin) * (i - bin) + 1)) / 11.0D;
			}
			waves.remove(index);
			aims.remove(index);
		}
	}
