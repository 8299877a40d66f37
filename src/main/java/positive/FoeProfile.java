package positive;

import java.util.ArrayList;

/**
 * How one enemy shoots at us: its recent inferred shots, counts of its hits on us, and whether
 * it fires head-on.
 */
public final class FoeProfile {

    public EnemyRecord2 enemy;
    public int hitCount = 0;
    public int analyzedHits = 0;
    public ArrayList history = new ArrayList();
    /**
     * Static, so every profile shares the robot assigned most recently.
     */
    public static Portia robot;
    public boolean headOn = false;
    public int offTargetHits = 0;
}
