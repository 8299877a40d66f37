package positive;

import java.util.HashMap;

public final class EnemyState {
   Portia robot;
   public boolean continuous = false;
   public boolean enemyKnown = false;
   public long consecutiveScans = 0L;
   public RobotSnapshot current;
   public HashMap snapshots;
   public RobotSnapshot previous;
   public boolean updated = false;
   public double distance;
   public double bearing;
   public boolean disabled = false;
   public boolean bulletWillHit = false;
   public boolean highEnergy = false;
   public Bounds bounds;
   public double lateralVelocity = 0.0D;
   public Point2D position = null;
   /**
    * The target's last non-zero velocity and lateral velocity. They start at tiny positive values,
    * so their sign reads as positive before the first non-zero scan.
    */
   public double lastVelocity = 1.0E-13D;
   public double lastLateralVelocity = 1.0E-16D;
   public EnemyRecord2 target = null;

   /**
    * Only robot is set here; current, previous, snapshots and bounds start null.
    */
   public EnemyState(Portia portia) {
      this.robot = portia;
   }
}
