package positive;

import java.util.ArrayList;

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
		final PathSegment buildPath(double startingVelocity, double startingAngularVelocity)
		{
			double velocity;
			double angularVelocity;
			ArrayList offsets = new ArrayList();
			velocity = startingVelocity;
			angularVelocity = startingAngularVelocity;
			if(startingAngularVelocity < 0.0D)
			{
				angularVelocity = -angularVelocity;
				velocity = -velocity;
			}
			for(; angularVelocity != 0.0D; angularVelocity -= velocity)
			{
				offsets.add(new Double(velocity));
				double angle = BattlefieldGeometry.safeEscapeAngle(angularVelocity);
				double v = velocity;
				// Speed changes by at most 1 per step when speeding up and 2 when slowing down,
				// stays within -8 to 8, and is clamped to the safe escape value.
				if(velocity < angle)
				{
					if(v < 0.0D)
					{
						if((v += 2D) > 0.0D)
							v = 0.0D;
					} else
					{
						if((v += 1.0D) > 8D)
							v = 8D;
					}
					if(v > angle)
						v = angle;
				} else
				{
					if(v > 0.0D)
					{
						if((v -= 2D) < 0.0D)
							v = 0.0D;
					} else
					{
						if((v -= 1.0D) < -8D)
							v = -8D;
					}
					if(v < angle)
						v = angle;
				}
				velocity = v;
				if(v >= angularVelocity)
					break;
			}
			PathSegment res = new PathSegment(0.0D, 0.0D, 0.0D, 0.0D, null);
			if(startingAngularVelocity < 0.0D)
			{
				angularVelocity = -angularVelocity;
				velocity = -velocity;
			}
			res = new PathSegment(velocity, 0.0D, angularVelocity, 0.0D, res);
			double velocityB = velocity;
			// Walking the offsets backward prepends segments, so the returned chain starts with
			// the first offset.
			for(int i = offsets.size() - 1; i >= 0; i--)
			{
				double v = ((Double)offsets.get(i)).doubleValue();
				if(startingAngularVelocity < 0.0D)
					v = -v;
				res = new PathSegment(v, velocityB, velocityB, 0.0D, res);
				velocityB = v;
			}
			return res;
		}
	}
