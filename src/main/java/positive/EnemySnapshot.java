package positive;

	/**
	 * One enemy bullet: where and when it was fired, its power, and its speed in velocity.
	 */
	public final class EnemySnapshot
	{
		public Point2D position;
		public long time;
		public double power;
		public double velocity;
		
		public EnemySnapshot() {
			// Nothing to do.
		}
	}
