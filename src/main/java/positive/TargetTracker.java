package positive;

import java.util.HashMap;

/**
 * Tracks the current target, named targets and an 11-dimensional KdTree.
 */
public final class TargetTracker {
    public Wave target;
    public HashMap targetsByName = new HashMap();
    public NeighborIndex index = new KdTree(11, 5000);
    public Interceptor currentScan;

    /**
     * Clears the state but keeps the index contents.
     */
    public final void reset() {
        target = null;
        targetsByName.clear();
        currentScan = null;
    }
}
