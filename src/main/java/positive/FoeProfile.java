package positive;

import java.util.ArrayList;

/**
 * Counters start at zero and history starts empty; robot is shared statically.
 */
public final class FoeProfile {

    public EnemyRecord2 enemy;
    public int hitCount = 0;
    public int analyzedHits = 0;
    public ArrayList history = new ArrayList();
    public static Portia robot;
    public boolean headOn = false;
    public int offTargetHits = 0;
}
