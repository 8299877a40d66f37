package positive;

import robocode.Rules;

/**
 * Three linked turn bands. Fixing one band narrows its neighbours: the
 * primary and secondary bands stay within 20 degrees of each other, the
 * secondary and tertiary bands within 45 degrees.
 */
public final class AngleBands {
   /**
    * Portia.run opens the bands to the full turn range at the start of each tick; the setters
    * below only narrow them from there.
    */
   public Portia portia;
   double primaryMax;
   double primaryMin;
   double secondaryMax;
   double secondaryMin;
   double tertiaryMax;
   double tertiaryMin;

   AngleBands(Portia portia) {
      this.portia = portia;
   }

   /**
    * Clamps the value into the primary band and fixes the band to it, then
    * narrows the secondary band to within 20 of it and the tertiary band to
    * within 45 of the secondary band.
    */
   public final void setPrimary(double value) {
      double clamped;
      // Clamping first means a value outside the band fixes the band at its nearest edge rather
      // than widening it.
      if(value > this.primaryMax) {
         clamped = this.primaryMax;
      } else if(value < this.primaryMin) {
         clamped = this.primaryMin;
      } else {
         clamped = value;
      }

      value = clamped;
      this.primaryMax = value;
      this.primaryMin = value;
      // Secondary is narrowed before tertiary because the tertiary limits are taken from the new
      // secondary limits. For example, primary 30 gives secondary at most 50 and tertiary at most
      // 95.
      this.secondaryMax = smaller(this.secondaryMax, value + Rules.GUN_TURN_RATE);
      this.secondaryMin = larger(this.secondaryMin, value - Rules.GUN_TURN_RATE);
      // A band is only ever narrowed, never widened, so calling the setters in any order keeps
      // every earlier limit.
      this.tertiaryMax = smaller(this.tertiaryMax, this.secondaryMax + Rules.RADAR_TURN_RATE);
      this.tertiaryMin = larger(this.tertiaryMin, this.secondaryMin - Rules.RADAR_TURN_RATE);
   }

   /**
    * Clamps the value into the secondary band and fixes the band to it, then
    * narrows the primary band to within 20 and the tertiary band to within 45
    * of it.
    */
   public final void setSecondary(double value) {
      double clamped;
      if(value > this.secondaryMax) {
         clamped = this.secondaryMax;
      } else if(value < this.secondaryMin) {
         clamped = this.secondaryMin;
      } else {
         clamped = value;
      }

      value = clamped;
      // Secondary sits between the other two bands, so both neighbours are narrowed straight from
      // the fixed value.
      this.primaryMax = smaller(this.primaryMax, value + Rules.GUN_TURN_RATE);
      this.primaryMin = larger(this.primaryMin, value - Rules.GUN_TURN_RATE);
      this.secondaryMax = value;
      this.secondaryMin = value;
      this.tertiaryMax = smaller(this.tertiaryMax, value + Rules.RADAR_TURN_RATE);
      this.tertiaryMin = larger(this.tertiaryMin, value - Rules.RADAR_TURN_RATE);
   }

   /**
    * Clamps the value into the tertiary band and fixes the band to it, then
    * narrows the secondary band to within 45 of it and the primary band to
    * within 20 of the secondary band.
    */
   public final void setTertiary(double value) {
      double clamped;
      if(value > this.tertiaryMax) {
         clamped = this.tertiaryMax;
      } else if(value < this.tertiaryMin) {
         clamped = this.tertiaryMin;
      } else {
         clamped = value;
      }

      value = clamped;
      this.tertiaryMax = value;
      this.tertiaryMin = value;
      // This is the mirror of setPrimary. Secondary must be narrowed first because primary is
      // bounded by the new secondary limits.
      this.secondaryMax = smaller(this.secondaryMax, value + Rules.RADAR_TURN_RATE);
      this.secondaryMin = larger(this.secondaryMin, value - Rules.RADAR_TURN_RATE);
      this.primaryMax = smaller(this.primaryMax, this.secondaryMax + Rules.GUN_TURN_RATE);
      this.primaryMin = larger(this.primaryMin, this.secondaryMin - Rules.GUN_TURN_RATE);
   }

   /**
    * Sets the secondary band to the turn from the current gun heading to the
    * given angle.
    */
   public final void turnGunTo(double angle) {
      this.setSecondary(MathUtil.angleDiff(this.portia.roundState.gunHeading, angle));
   }

   /**
    * Sets the primary band to the turn from the current body heading to the
    * given angle.
    */
   public final void turnBodyTo(double angle) {
      this.setPrimary(MathUtil.angleDiff(this.portia.roundState.heading, angle));
   }

   /**
    * Keeps the higher lower bound. Used so minimums only rise.
    */
   private static double larger(double current, double bound) {
      if(bound > current) {
         return bound;
      }
      return current;
   }

   /**
    * Keeps the lower upper bound. Used so maximums only fall.
    */
   private static double smaller(double current, double bound) {
      if(bound < current) {
         return bound;
      }
      return current;
   }
}
