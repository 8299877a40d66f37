package positive;

import java.util.ArrayList;

import robocode.Rules;

	public final class PathPlanner
	{
		Portia portia;
		
		public PathPlanner(Portia bot) 
		{
			portia = bot;
		}
		
		/**
		 * Builds a chain of PathSegments that slows to a stop. Negative input is mirrored so the
		 * loop works with a positive value, and the sign is restored when the chain is built.
		 */
		final PathSegment buildPath(double startingVelocity, double startingDistance)
		{
			double velocity;
			double remaining;
			ArrayList velocities = new ArrayList();
			velocity = startingVelocity;
			remaining = startingDistance;
			if(startingDistance < 0.0D)
			{
				remaining = -remaining;
				velocity = -velocity;
			}
			for(; remaining != 0.0D; remaining -= velocity)
			{
				velocities.add(new Double(velocity));
				double safeVelocity = BattlefieldGeometry.safeSpeedToStopWithin(remaining);
				double v = velocity;
				// Speed changes by at most 1 per step when speeding up and 2 when slowing down,
				// stays within -8 to 8, and is clamped to the safe stopping speed.
				if(velocity < safeVelocity)
				{
					if(v < 0.0D)
					{
						if((v += Rules.DECELERATION) > 0.0D)
							v = 0.0D;
					} else
					{
						if((v += Rules.ACCELERATION) > Rules.MAX_VELOCITY)
							v = Rules.MAX_VELOCITY;
					}
					if(v > safeVelocity)
						v = safeVelocity;
				} else
				{
					if(v > 0.0D)
					{
						if((v -= Rules.DECELERATION) < 0.0D)
							v = 0.0D;
					} else
					{
						if((v -= Rules.ACCELERATION) < -Rules.MAX_VELOCITY)
							v = -Rules.MAX_VELOCITY;
					}
					if(v < safeVelocity)
						v = safeVelocity;
				}
				velocity = v;
				if(v >= remaining)
					break;
			}
			PathSegment res = new PathSegment(0.0D, 0.0D, 0.0D, 0.0D, null);
			if(startingDistance < 0.0D)
			{
				remaining = -remaining;
				velocity = -velocity;
			}
			res = new PathSegment(velocity, 0.0D, remaining, 0.0D, res);
			double nextVelocity = velocity;
			// Walking the velocities backward prepends segments, so the returned chain starts with
			// the first velocity.
			for(int i = velocities.size() - 1; i >= 0; i--)
			{
				double v = ((Double)velocities.get(i)).doubleValue();
				if(startingDistance < 0.0D)
					v = -v;
				res = new PathSegment(v, nextVelocity, nextVelocity, 0.0D, res);
				nextVelocity = v;
			}
			return res;
		}
	}
