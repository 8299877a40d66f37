package positive;

import java.awt.Color;

/**
 * A painted shot: where it starts and the point it aims at, its per-tick step, the tick it starts,
 * the tick it reaches the point and the tick it leaves the field, and its speed.
 */
public final class ShotLine {
   /**
    * Until set, the points and color are null and the ticks are zero.
    */
   public Point2D origin;
   public Point2D step;
   public Point2D target;
   public long time;
   public long arrivalTime;
   public long exitTime;
   double speed;
   public Color color;
}
