package positive;

import java.awt.Color;

/**
 * Holds the three most recent sightings, with the matching time of each.
 */
public final class ShotLine {
   public Point2D firstPosition;
   public Point2D secondPosition;
   public Point2D thirdPosition;
   public long firstTime;
   public long secondTime;
   public long thirdTime;
   double value;
   public Color color;
}
