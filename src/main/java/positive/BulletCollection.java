/*
 * Keeps timed bullets and returns those inside given bounds whose wave still has damage.
 * Zero-damage bullets found inside are removed at once. bulletCount follows the list only through
 * these two methods.
 */
package positive;

import java.util.ArrayList;

	public final class BulletCollection
	{
		public ArrayList bullets = new ArrayList();
		private int bulletCount = 0;
		
		public final void addBullet(TimedBullet bullet) 
		{
			bullets.add(bullet);
			bulletCount++;
		}
		
		public final ArrayList getBulletsIn(Bounds bounds) 
		{
			ArrayList eligible = new ArrayList();
			for(int i = 0; i < bulletCount; i++) 
			{
				TimedBullet bullet = (TimedBullet)bullets.get(i);
				if(
					Geom.inside(bullet.position, bounds)
				) {
					if(bullet.wave.getDamage() != 0) 
					{
						eligible.add(bullet);
					} else 
					{
						bullets.remove(i);
						bulletCount--;
						// The removal shifts the next bullet into index i, so the index steps back
						// to check it.
						i--;
					}
				}
			}	
			return eligible;
		}
	}
