package positive;

import java.util.ArrayList;

public final class Interceptor {
   private final Point2D origin;
   private final double heading;
   private long time;
   public final double[] features;

   public Interceptor(Point2D origin, double heading, long time, double[] features) {
      this.origin = origin;
      this.heading = heading;
      this.time = time;
      this.features = features;
   }

   /**
    * Walks the path from the given time on, with a radius starting at 18 and
    * growing by the speed each step, and returns the first path point within
    * that radius of the target, mapped into this origin's frame. Returns null
    * when the path ends first.
    */
   public final Point2D findInterceptPoint(Wave path, Point2D target, double speed, long time) {
      // The path is advanced one node per tick elapsed since this interceptor's time. A negative
      // difference would keep counting down without stopping at zero.
      long elapsed = time - this.time;
      PointProjector toPath = new PointProjector(this.origin, this.heading, path.position, path.heading);
      PointProjector fromPath = new PointProjector(path.position, path.heading, this.origin, this.heading);
      // The target is mapped into the path's frame once, so each path point is compared without
      // converting it.
      Point2D projected = toPath.project(target);

      for(long remaining = elapsed; remaining != 0L; --remaining) {
         if((path = path.next) == null) {
            return null;
         }
      }

      double radius = 18.0D;

      while(true) {
         // The radius grows before the first test, so the first check already uses 18 plus the
         // speed.
         radius += speed;
         if(MathUtil.distanceSquared(projected, path.position) < radius * radius) {
            return fromPath.project(path.position);
         }

         if(!path.hasNext()) {
            return null;
         }

         path = path.next;
      }
   }

   /**
    * Like findInterceptPoint, but collects every visited path point, mapped
    * into this origin's frame, up to and including the intercept or the end
    * of the path.
    */
   public final ArrayList findInterceptPoints(Wave path, Point2D target, double speed, long time) {
      // Unlike findInterceptPoint, this maps each path point out and compares it with the target
      // as given, untransformed.
      long elapsed = time - this.time;
      PointProjector fromPath = new PointProjector(path.position, path.heading, this.origin, this.heading);

      for(long remaining = elapsed; remaining != 0L; --remaining) {
         if((path = path.next) == null) {
            return null;
         }
      }

      double radius = 18.0D;
      ArrayList points = new ArrayList();

      while(true) {
         radius += speed;
         Point2D point = fromPath.project(path.position);
         points.add(point);
         // The intercept point or the last point is included before returning, so a non-null
         // result is never empty.
         if(MathUtil.distanceSquared(target, point) < radius * radius || !path.hasNext()) {
            return points;
         }

         path = path.next;
      }
   }
}
