package positive;

/**
 * Pairs recorded values with the path they belong to.
 */
public final class ShotRecord {
   public double[] values;
   public Wave path;

   public ShotRecord(double[] values, Wave path) {
      this.values = values;
      this.path = path;
   }

   public ShotRecord() {
   }
}
