/*
 * Holds a requested velocity and clamps values into the range maxBack to maxAhead. Reading the
 * prediction freezes the request, since readOnly is never cleared here.
 */
package positive;

public final class VelocityClamp {
   static Portia robot;
   double velocity;
   private double requested = 0.0D;
   double maxAhead;
   double maxBack;
   boolean readOnly;

   VelocityClamp(Portia robot) {
      VelocityClamp.robot = robot;
   }

   /**
    * Stores the requested velocity. Fails once the prediction has been read.
    */
   public final void setVelocity(double velocity) {
      if(this.readOnly) {
         throw new RuntimeException("Trying to change velocity after prediction was read.");
      } else {
         this.requested = velocity;
      }
   }

   public final double getPrediction() {
      this.readOnly = true;
      return this.clamp(this.requested);
   }

   /**
    * With maxAhead 8 and maxBack -2, 10 gives 8 and -5 gives -2.
    */
   public final double clamp(double velocity) {
      return velocity >= this.maxAhead?this.maxAhead:(velocity <= this.maxBack?this.maxBack:velocity);
   }
}
