package positive;

/**
 * The flag is set once from the sign of the velocity, so every state passed to toLocal gets the
 * same treatment.
 */
public final class Mirror2 {
   private final boolean mirrored;

   public Mirror2(KinematicState state) {
      this.mirrored = state.velocity < 0.0D;
   }

   public Mirror2(double velocity) {
      this.mirrored = velocity < 0.0D;
   }

   /**
    * Returns the state unchanged, or, when built from a negative velocity,
    * a copy with the opposite heading and the velocity negated.
    */
   public final KinematicState toLocal(KinematicState state) {
      // Flipping the heading and the velocity together leaves the motion the same while making the
      // stored velocity non-negative.
      return this.mirrored?new KinematicState(state.position, MathUtil.oppositeAngle(state.heading), -state.velocity):state;
   }
}
