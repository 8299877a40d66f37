/*
 * Groups an enemy record, a scan and a distance in final fields set once by the constructor.
 */
package positive;

final class TargetSnapshot {
    public final EnemyRecord2 enemy;
    public final Interceptor scan;
    public final double distance;
    
    public TargetSnapshot(EnemyRecord2 enemy, Interceptor scan, double distance) {
        this.enemy = enemy;
        this.scan = scan;
        this.distance = distance;
    }
}
