package positive;

/**
 * Refreshes the round state after an enemy dies, so the lower others count is seen at once.
 */
public final class Cleanup {

	/**
	 * Null until prepare runs, so cleanup throws NullPointerException before then.
	 */
	private static Portia robot;

	/**
	 * Must run at the start of each round, before the first cleanup.
	 */
	public static void prepare(Portia bot) {
		robot = bot;
	}

	public static void cleanup() {
		robot.roundState.update();
	}
}
