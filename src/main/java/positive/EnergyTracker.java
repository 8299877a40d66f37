package positive;

/**
 * Accumulates the power of fired bullets, refreshing the round state on each shot.
 */
public final class EnergyTracker {
	
	private static Portia robot;
	
	public static void setRobot(Portia bot) {
		robot = bot;
	}
	
	private static double accumulator = 0.0;
	
    /**
     * Adds the given power to the accumulator.
     */
    private static void addEnergy(double power) {
		// Non-positive power is ignored entirely, without a refresh. setRobot must run before the
		// first positive shot.
		if (power > 0) {
			robot.roundState.update();
			// Keeps accumulator in [0, 10); 9.5 plus 1.0 leaves 0.5.
			if ((accumulator+=(power)) >= 10) {
				while (accumulator >= 10) {
					accumulator -= 10;
				}
			}
		}
    }
	
	/**
	 * Adds the given wave's power.
	 */
	public static void recordShot(WaveEntry s) {
		addEnergy(s.power);
	}
	
	/**
	 * Adds the given enemy bullet's power.
	 */
	public static void recordVirtualShot(EnemySnapshot s) {
		addEnergy(s.power);
	}
	
	/**
	 * Refreshes the round state without adding power.
	 */
	public static void tick() {
		robot.roundState.update();
	}
}
