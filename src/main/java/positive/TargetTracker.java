package positive;

import java.util.HashMap;

/**
 * Tracks the current target, named targets and an 11-dimensional KdTree.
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
