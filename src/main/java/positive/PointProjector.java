/*
 * Fixes two reference frames at construction and never changes them, so one instance maps any
 * number of points between the same frames.
 */
package positive;

public final class PointProjector {
   private final double originHeading;
   private final double targetHeading;
   private final Point2D origin;
   private final Point2D target;

   /**
    * Maps points around origin onto target, keeping distance and shifting bearing by targetHeading
    * relative to originHeading.
    */
   public PointProjector(final Point2D origin, final double originHeading, final Point2D target, final double targetHeading) {
       this.originHeading = originHeading;
       this.targetHeading = targetHeading;
       this.origin = origin;
       this.target = target;
   }

   public final Point2D project(final Point2D point) {
       // Distance from origin is kept exactly, while the bearing is taken relative to
       // originHeading and re-added to targetHeading; a point straight ahead of the origin
       // therefore lands straight ahead of the target.
       final double distance = MathUtil.distance(this.origin, point);
       final double bearing = MathUtil.bearing(this.origin, point);
       final double relativeBearing = MathUtil.angleDiff(this.originHeading, bearing);
       
       final double projectionAngle = MathUtil.normalizeAngle(this.targetHeading+relativeBearing);
       return MathUtil.projectPoint(this.target, distance, projectionAngle);
   }
}
