package positive;

/**
 * Pairs recorded values with the path they belong to. The empty constructor leaves both null.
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
