package positive;

/**
 * Angular tolerance for aim points: two bearings agree when they differ by no more than the
 * angle half a robot takes up at the given distance.
 */
public final class Tolerance {

	/**
	 * Half-width angle in degrees of a robot (half-width 18) seen from the given distance.
	 * Within 18, every bearing touches the robot, so the angle is 90.
	 */
	public static double toleranceFor(double distance) {
		// At distance 36, 18/36 is 0.5, giving 30 degrees. At zero the ratio is infinite, and min
		// turns it into 90.
		return MathUtil.asinDeg(Math.min(1.0D, 18.0D / distance));
	}
}
