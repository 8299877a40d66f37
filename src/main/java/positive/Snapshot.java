package positive;

/**
 * Immutable tuple linking an enemy record and position to a path and an agreement count.
 */
final class Snapshot {
   public final Point2D position;
   public final Wave path;
   public final EnemyRecord2 enemy;
   public final int agreements;

   public Snapshot(EnemyRecord2 enemy, Point2D position, Wave path, int agreements) {
      this.enemy = enemy;
      this.position = position;
      this.path = path;
      this.agreements = agreements;
   }
}
