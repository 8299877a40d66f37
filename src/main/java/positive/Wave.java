/*
 * A node in a singly linked path of positions and headings; a null next marks its end.
 */
package positive;

public final class Wave {
   public final Point2D position;
   public final double heading;
   public Wave next = null;

   public Wave(Point2D position, double heading) {
      this.position = position;
      this.heading = heading;
   }

   public final boolean hasNext() {
      return this.next != null;
   }
}
