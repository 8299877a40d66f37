package positive;

public final class Predictor {
   double heading;
   long time;
   double velocity;
   double maxSpeed;
   double turnRate;
   Point2D position;
   double turnDirection;
   int stage;
   long validAfter = 50L;
   boolean valid;

   /**
    * Simulates the movement tick by tick from the stored state, stopping at
    * the walls, and from the given tick on returns the first position within a
    * radius of the target that starts at 18 and grows by the speed each tick.
    */
   public final Point2D predict(Point2D target, double speed, int startTime) {
      // A velocity of exactly zero aims in reverse.
      double goalVelocity;
      if(this.velocity > 0.0D) {
         goalVelocity = this.maxSpeed;
      } else {
         goalVelocity = -this.maxSpeed;
      }

      double radius = 18.0D;
      double currentVelocity = this.velocity;
      double currentHeading = this.heading;
      Point2D currentPosition = this.position;
      double turn = this.turnRate;
      if(this.turnDirection < 0.0D) {
         turn = -turn;
      }

      long tick = this.time;

      // The loop has no tick limit. It ends only when a position falls inside the growing radius,
      // and since the radius keeps growing, a positive speed eventually ends it.
      while(true) {
         double maxTurn = MathUtil.maxTurnRate(currentVelocity);
         // The requested turn is limited by the turn rate allowed at the velocity from before this
         // tick's change.
         double appliedTurn = Math.max(Math.min(turn, maxTurn), -maxTurn);
         currentVelocity = MathUtil.clampRate(currentVelocity, goalVelocity);
         currentHeading = MathUtil.normalizeAngle(currentHeading + appliedTurn);
         if(!BattlefieldGeometry.isInField(currentPosition = MathUtil.projectPoint(currentPosition, currentVelocity, currentHeading))) {
            // Hitting a wall moves the position back to the wall and stops the robot, as a wall collision does.
            currentPosition = BattlefieldGeometry.stopAtWall(currentPosition, currentHeading);
            currentVelocity = 0.0D;
         }

         // Ticks before startTime still move the robot but neither grow the radius nor test for a
         // hit.
         if(tick >= startTime) {
            radius += speed;
            if(MathUtil.distanceSquared(target, currentPosition) < radius * radius) {
               return currentPosition;
            }
         }

         ++tick;
      }
   }
}
