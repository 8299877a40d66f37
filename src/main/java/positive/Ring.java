package positive;

public final class Ring {
   /**
    * Null until the first round allocates it.
    */
   public double[] values;
   /**
    * The cursor starts at 2, the ring size, until the first round allocates values.
    */
   public int cursor = 2;
}
