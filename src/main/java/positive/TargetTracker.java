package positive;

import java.util.HashMap;

/**
 * One enemy's path as a chain of waves, the shot records waiting 126 ticks to be resolved, the
 * 11-dimensional KdTree they are then added to, and the scan made at the latest tick.
 */
public final class TargetTracker {
    public Wave wave;
    public HashMap shots = new HashMap();
    public NeighborIndex index = new KdTree(11, 5000);
    public Interceptor currentScan;

    /**
     * Clears the state but keeps the index contents.
     */
    public final void reset() {
        wave = null;
        shots.clear();
        currentScan = null;
    }
}
