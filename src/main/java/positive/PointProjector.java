package positive;

public final class PointProjector {
   private final double rate;
   private final double offset;
   private final Point2D origin;
   private final Point2D target;

   /**
    * Maps points around the bot onto the enemy, keeping distance and shifting bearing by headDelta
    * relative to angle.
    */
   public PointProjector(final Point2D bot, final double angle, final Point2D enemyPosition, final double headDelta) {
       this.rate = angle;
       this.offset = headDelta;
       this.origin = bot;
       this.target = enemyPosition;
   }

   public final Point2D project(final Point2D point2) {
       // Despite its name, alpha is a distance and distance is a bearing.
       final double alpha = MathUtil.distance(this.origin, point2);
       final double distance = MathUtil.bearing(this.origin, point2);
       final double beta = MathUtil.angleDiff(this.rate, distance);
       
       final double projectionAngle = MathUtil.normalizeAngle(this.offset+beta);
       return MathUtil.projectPoint(this.target, alpha, projectionAngle);
   }
}
