package positive;

import java.util.HashMap;

public final class EnemyState {
   Portia portia;
   public boolean ready = false;
   public boolean enemyKnown = false;
   public long lastSeen = 0L;
   public RobotSnapshot current;
   public HashMap history;
   public RobotSnapshot previous;
   public boolean updated = false;
   public double distance;
   public double offset;
   public boolean engaged = false;
   public boolean finished = false;
   public boolean locked = false;
   public Bounds bounds;
   public double weight = 0.0D;
   public Point2D target = null;
   /**
    * These are small thresholds for floating-point comparisons. Their use is outside these fields.
    */
   public double epsilon = 1.0E-13D;
   public double tolerance = 1.0E-16D;
   public EnemyRecord2 enemy = null;

   public EnemyState(Portia portia) {
      this.portia = portia;
   }
}
