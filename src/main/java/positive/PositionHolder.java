/*
 * Holds one Point2D; GunSystem reads simulated positions through it.
 */
package positive;

	public final class PositionHolder
	{
		public Point2D position;
		
		public PositionHolder() {
			
		}
	}
