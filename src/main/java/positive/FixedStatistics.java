package positive;

/**
 * Wraps goal. Both distance overrides always throw IllegalStateException.
 */
final class FixedStatistics extends NeighborIndex {
	private FixedStatistics(NeighborIndex goal, byte unused) {
		super(goal);
	}

	@Override
	protected final double distance(double[] x, double[] y) {
		throw new IllegalStateException();
	}

	@Override
	protected final double distanceToBox(double[] point, double[] min,
			double[] max) {
		throw new IllegalStateException();
	}
    
    FixedStatistics(NeighborIndex goal) {
        this(goal, (byte) 0);
    }
}
