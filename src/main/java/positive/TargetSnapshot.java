package positive;

/**
 * Bundles an EnemyRecord2, an Interceptor and a distance; fields are final.
 */
final class TargetSnapshot {
    public final EnemyRecord2 tick;
    public final Interceptor scan;
    public final double distance;
    
    public TargetSnapshot(EnemyRecord2 wave, Interceptor enm, double distance) {
        this.tick = wave;
        this.scan = enm;
        this.distance = distance;
    }
}
