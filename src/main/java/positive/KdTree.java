package positive;

/**
 * NeighborIndex with the squared Euclidean distance. The callers weight each feature before
 * inserting, so all dimensions count alike here. Only the root is a KdTree; the children it
 * splits into are FixedStatistics.
 */
public final class KdTree extends NeighborIndex {

	/**
	 * sizeLimit is the number of points kept; past it the oldest point is dropped on each insert.
	 */
	public KdTree(int dims, int sizeLimit) {
		super(dims, Integer.valueOf(sizeLimit));
	}

	@Override
	protected final double distance(double[] point, double[] query) {
		// Returns the squared distance with no root. The nearest-first order is the same, and
		// distanceToBox works on the same squared scale.
		double sum = 0;
		for (int i = 0; i < point.length; i++) {
			double d = point[i] - query[i];
			sum += d * d;
		}
		return sum;
	}

	/**
	 * Sums the squared gaps by which the query lies outside the box on each axis, so it never
	 * exceeds the distance to a point inside. NaN bounds compare false and add nothing.
	 */
	@Override
	protected final double distanceToBox(double[] query, double[] min, double[] max) {
		double sum = 0;
		for (int i = 0; i < query.length; i++) {
			double d;
			if (query[i] < min[i]) {
				d = min[i] - query[i];
			} else if (query[i] > max[i]) {
				d = query[i] - max[i];
			} else {
				// An axis where the query lies within the box adds nothing.
				continue;
			}
			sum += d * d;
		}
		return sum;
	}
}
