package positive;

/**
 * A child node split off parent. Both distance overrides always throw IllegalStateException.
 */
final class FixedStatistics extends NeighborIndex {
	private FixedStatistics(NeighborIndex parent, byte unused) {
		super(parent);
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
    
    FixedStatistics(NeighborIndex parent) {
        this(parent, (byte) 0);
    }
}
