package positive;

import java.util.ArrayList;

public final class ShotPlanner {
   private Portia portia;
   private PathPlanner pathPlanner;

   public ShotPlanner(Portia portia) {
      this.portia = portia;
      this.pathPlanner = new PathPlanner(portia);
   }

   /**
    * Build the candidate list: the precomputed segments for the current
    * velocity, plus paths toward the wall ahead and behind when either is
    * closer than 160.
    */
   public final ArrayList buildCandidates() {
      // Binning uses the current velocity, so candidates come from the bin matching that speed.
      double velocity = this.portia.roundState.velocity;
      ArrayList candidates = new ArrayList();
      ArrayList bin = BinTable.getBin(velocity);

      for(int i = 0; i < bin.size(); ++i) {
         candidates.add(new Candidate((PathSegment)bin.get(i)));
      }

      PathPlanner planner = this.pathPlanner;
      ArrayList paths = new ArrayList();
      double ahead = BattlefieldGeometry.distanceToWall(planner.portia.roundState.position, planner.portia.roundState.heading);
      // behind is the negated wall distance, so a path built from it runs in reverse. The test
      // against -160 mirrors the test on ahead.
      double behind = -BattlefieldGeometry.distanceToWall(planner.portia.roundState.position, MathUtil.oppositeAngle(planner.portia.roundState.heading));
      if(ahead < 160.0D) {
         paths.add(planner.buildPath(planner.portia.roundState.velocity, ahead));
      }

      if(behind > -160.0D) {
         paths.add(planner.buildPath(planner.portia.roundState.velocity, behind));
      }

      for(int i = 0; i < paths.size(); ++i) {
         candidates.add(new Candidate((PathSegment)paths.get(i)));
      }

      return candidates;
   }

   /**
    * Provide an ArrayList where each element holds the projected battlefield
    * position of the next tick in the candidate's path, for up to 20 ticks,
    * stopping when the path leaves the field.
    */
   public final ArrayList simulate(Candidate candidate, int steps) {
      ArrayList positions = new ArrayList();
      double heading = this.portia.roundState.heading;
      // Starting from a position clamped into the field keeps the first step from leaving the
      // field.
      Point2D position = BattlefieldGeometry.clampToField(this.portia.roundState.position);
      PathSegment segment = candidate.segment;

      for(int step = 0; step < 20; ++step) {
         heading = MathUtil.normalizeAngle(heading + segment.turn);
         // The turn is applied before moving, the same order as in advance.
         if(!BattlefieldGeometry.isInField(position = MathUtil.projectPoint(position, segment.distance, heading))) {
            break;
         }

         PositionHolder holder;
         (holder = new PositionHolder()).position = position;
         positions.add(holder);
         // The loop relies on next returning a usable segment for all 20 steps.
         segment = segment.next();
      }

      return positions;
   }

   /**
    * Apply the velocity and turn of the candidate's current segment, then
    * advance the candidate to the next segment. Does nothing while the
    * energy is zero.
    */
   public final void advance(Candidate candidate) {
      // At zero energy the robot cannot move, so the candidate is not advanced, keeping it in step
      // with the robot.
      if(this.portia.roundState.energy != 0.0D) {
         this.portia.velocityTracker.setVelocity(candidate.segment.velocity);
         this.portia.turnControl.setPrimary(candidate.segment.turn);
         candidate.segment = candidate.segment.next();
      }
   }
}
