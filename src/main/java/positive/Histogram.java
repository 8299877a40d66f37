package positive;

public final class Histogram {
   public double[] values;
   /**
    * The count starts at 2, not 0.
    */
   public int count = 2;
}
