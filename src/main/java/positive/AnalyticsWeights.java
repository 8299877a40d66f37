package positive;

// distances covered from a starting speed, averaged over accelerating and decelerating
public final class AnalyticsWeights {

	// [speed][ticks - 1]
	private static double[][] table;

	/**
	 * Builds the table once; later calls do nothing. Calling lookup before this throws
	 * NullPointerException, since table is still null.
	 */
	public static void init() {
		if (table == null) {
			// Rows are whole speeds 0 to 8; columns are 1 to 12 ticks ahead.
			table = new double[9][12];

			for (int speed = 0; speed <= 8; speed++) {
				double accelerating = speed;
				double decelerating = speed;
				double acceleratedDistance = 0.0D;
				double deceleratedDistance = 0.0D;

				for (int tick = 0; tick < 12; ++tick) {
					accelerating = MathUtil.accelerate(accelerating);
					decelerating = MathUtil.decelerate(decelerating);
					acceleratedDistance += accelerating;
					deceleratedDistance += decelerating;
					// Column tick holds the distance after tick + 1 ticks, because each speed is
					// updated before it is added.
					table[speed][tick] = (deceleratedDistance + acceleratedDistance) / 2.0;
				}
			}
		}

	}

	// get the distance covered in the given ticks from the current velocity
	public static double lookup(double velocity, int time) {
		// Turns a tick count into a column: 1 tick reads column 0, and 12 ticks read column 11.
		--time;
		if (time < 0) {
			// Zero or negative ticks cover no distance.
			return 0;
		} else {
			// Times past 12 ticks use the 12-tick distance.
			if (time > 11) {
				time = 11;
			}

			if (velocity >= 0) {

				// Speed rounds up to the next row, so 3.2 reads row 4; velocity must be within -8
				// to 8.
				return table[(int) (velocity + 0.99)][time];
			} else {
				// A negative velocity reads the row of its magnitude, negated, so -3.2 gives minus
				// row 4.
				return -table[(int) (-velocity + 0.99)][time];
			}
		}
	}
}
