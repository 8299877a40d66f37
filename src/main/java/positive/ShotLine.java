package positive;

import java.awt.Color;

/**
 * Holds the three most recent sightings, with the matching time of each.
 */
public final class ShotLine {
   public Point2D position;
   public Point2D prevPosition;
   public Point2D lastPosition;
   public long time;
   public long prevTime;
   public long lastTime;
   double velocity;
   public Color color;
}
