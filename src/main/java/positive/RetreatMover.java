/*
 * Each tick, steers toward a point near the enemy, or asks for speed 0 once no enemies remain, and
 * does nothing before the enemy is known. move reads the current and previous snapshots in
 * enemyState, picks a target point, pulls it in from the walls, then hands the turn to turnControl
 * and the speed cap to movement.
 */
package positive;

import robocode.Rules;

public final class RetreatMover {
   private Portia portia;
   /**
    * Indexed by the enemy's speed rounded up, so speed 2.3 uses index 3, a lead of 4.
    */
   private static final double[] LEAD_DISTANCES = new double[]{0.0D, 2.0D, 3.0D, 4.0D, 6.0D, 8.0D, 10.0D, 16.0D, 24.0D};

   RetreatMover(Portia portia) {
      this.portia = portia;
   }

   /**
    * Steers toward a point near the enemy, kept off the walls, reversing when
    * the turn would exceed 90 degrees, and limits the speed by the size of the
    * turn and the room ahead.
    */
   public final void move() {
      if(this.portia.roundState.noEnemiesLeft) {
         this.portia.movement.setMaxVelocity(0.0D);
      } else {
         if(this.portia.enemyState.enemyKnown) {
            double lead = LEAD_DISTANCES[(int)Math.ceil(Math.abs(this.portia.enemyState.current.velocity))];
            if(this.portia.enemyState.current.velocity < 0.0D) {
               lead = -lead;
            }

            Point2D target;
            // Leads ahead unless the enemy was faster before: current 6 against previous 4 gives
            // 5.5 >= 4 and projects, while 8 against 8 gives 7.5 < 8 and uses driftAndClamp.
            if(Math.abs(this.portia.enemyState.current.velocity - 0.5D) >= Math.abs(this.portia.enemyState.previous.velocity)) {
               target = MathUtil.projectPoint(this.portia.enemyState.current.position, lead, this.portia.enemyState.current.heading);
            } else {
               target = BattlefieldGeometry.driftAndClamp(this.portia.enemyState.current.position, this.portia.enemyState.current.heading, this.portia.enemyState.current.velocity);
            }

            if(!this.portia.gunState.noBulletsInFlight || !this.portia.enemyState.disabled) {
               if(this.portia.enemyState.distance > 100.0D) {
                  // At distance 300 the inset is 216, unless half the smaller field side is less.
                  target = BattlefieldGeometry.clampInset(target, Math.max(35.999D, Math.min(this.portia.enemyState.distance - 84.0D, Math.min(Battlefield.fieldWidth, Battlefield.fieldHeight) / 2.0D)));
               } else {
                  target = BattlefieldGeometry.clampInset(target, 35.999D);
               }
            }

            double bearing = MathUtil.bearing(this.portia.roundState.position, target);
            double turn;
            // Reversing flips movement.heading, so the turn is taken again and stays within 90
            // degrees.
            if(Math.abs(turn = MathUtil.angleDiff(this.portia.movement.heading, bearing)) > 90.0D) {
               this.portia.movement.reverse();
               turn = MathUtil.angleDiff(this.portia.movement.heading, bearing);
            }

            this.portia.turnControl.setPrimary(turn);
            // The speed cap lets the robot stop before the wall ahead.
            double speedLimit = BattlefieldGeometry.speedToStopWithin(BattlefieldGeometry.distanceToWall(this.portia.roundState.position, this.portia.movement.heading));
            if(Math.abs(turn) >= 50.0D) {
               this.portia.movement.setMaxVelocity(0.0D);
            } else if(Math.abs(turn) > 10.0D) {
               this.portia.movement.setMaxVelocity(Math.min(speedLimit, 7.0D));
            } else {
               this.portia.movement.setMaxVelocity(Math.min(speedLimit, Rules.MAX_VELOCITY));
            }
         }

      }
   }
}
