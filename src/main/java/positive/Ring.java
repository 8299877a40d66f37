package positive;

public final class Ring {
   public double[] values;
   /**
    * The count starts at 2, not 0.
    */
   public int count = 2;
}
