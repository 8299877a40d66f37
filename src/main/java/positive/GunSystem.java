/*
 * Chooses our movement each tick. Candidates come from movePlanner, and the previous choice is
 * added while its start velocity matches ours. Each is simulated for 20 ticks and scored by the
 * damage of enemy bullets passing a 38-unit box around each point, counting each wave once. Grid
 * danger at each point, times 0.12, is added. The lowest total is passed to movePlanner.advance;
 * if none qualifies, velocity is set to 0.
 */
package positive;

import java.util.ArrayList;

	public final class GunSystem
	{
		public Portia robot;
		public EnergyGrid grid;
		private Candidate lastChosen = null;
		
		public GunSystem(Portia gunner)
		{
			robot = gunner;
			grid = new EnergyGrid();
		}

		public final void move() 
		{
			// Skips the first 4 ticks, and up to tick 20 while the radar controller is active.
			if(robot.roundState.time <= 20L && (robot.radarController.active || robot.roundState.time <= 4L)) 
			{
				return;
			}

			double bestScore = Double.POSITIVE_INFINITY;
			Candidate best = null;

			ArrayList candidates = robot.movePlanner.buildCandidates();

			if(lastChosen != null) 
			{
				// The previous choice competes again only while its segment still starts at our
				// velocity.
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
				// Candidates whose simulation yields fewer than 20 points are dropped.
				if((points = robot.movePlanner.simulate(candidate, 20)).size() >= 20) 
				{
					BulletHistory bh = FireTracker.robot.enemyWaves;
					double score = 0.0D;
					int pointCount = points.size();

					ArrayList cleared = new ArrayList();
					Bounds bounds = Geom.boundsAround(((PositionHolder)points.get(0)).position, 38.0D, 38.0D);
					ArrayList shots;
					// getBulletsIn also removes zero-damage bullets from the bucket as it scans.
					int shotCount = (shots = bh.getWaveBucket(bh.owner.roundState.time + 1L).getBulletsIn(bounds)).size();
					for(int j = 0; j < shotCount; j++)
					{
						Weight weight = ((TimedBullet)shots.get(j)).wave;
						score += weight.getDamage();
						cleared.add(weight);
					}
					for(int j = 1; j < pointCount; j++)
					{
						BulletCollection collection;
						{
							collection = bh.getWaveBucket(bh.owner.roundState.time + j + 1L);
						}
						ArrayList section;
						shotCount = (section = collection.getBulletsIn(Geom.boundsAround(((PositionHolder)points.get(j)).position, 38.0D, 38.0D))).size();
						for(int k = 0; k < shotCount; k++)
						{
							Weight weight;
							if(!cleared.contains(weight = ((TimedBullet)section.get(k)).wave))
							{
								cleared.add(weight);
								score += weight.getDamage();
							}
						}
						// Checks the previous point against this tick's bucket too, catching
						// bullets that pass between two points.
						shotCount = (section = collection.getBulletsIn(Geom.boundsAround(((PositionHolder)points.get(j - 1)).position, 38.0D, 38.0D))).size();
						for(int k = 0; k < shotCount; k++)
						{
							Weight weight;
							if(!cleared.contains(weight = ((TimedBullet)section.get(k)).wave))
							{
								cleared.add(weight);
								score += weight.getDamage();
							}
						}
					}

					double totalScore = score;
					for(int j = 0; j < 20; j++)
					{
						Point2D point2d;
						{
							point2d = ((PositionHolder)points.get(j)).position;
						}
						// Cell index is round(x / width - 0.5). With x 75 and width 50 that gives
						// round(1.0) = 1.
						totalScore += grid.grid[(int)Math.round(point2d.posX / grid.cellWidth - 0.5D)][(int)Math.round(point2d.posY / grid.cellHeight - 0.5D)].danger * 0.12D;
					}

					if(totalScore < bestScore)
					{
						best = candidate;
						bestScore = totalScore;
					}
				}
			}

			if(best != null)
			{
				lastChosen = best;
				robot.movePlanner.advance(lastChosen);
			} else
			{
				robot.velocityTracker.setVelocity(0.0D);
			}
		}
	}
