package positive;

	/**
	 * Holds one enemy's position, heading and velocity at a given time.
	 */
	public final class EnemySnapshot
	{
		public Point2D position;
		public long time;
		public double heading;
		public double velocity;
		
		public EnemySnapshot() {
			// Nothing to do.
		}
	}
