/*
 * Constructing one stores the robot in a static field shared by all.
 */
package positive;

	public final class RobotRef
	{
		static Portia portia;
		public static long ticksUntilGunCool;
		
		RobotRef(Portia bot) {
			portia = bot;
		}
	}
