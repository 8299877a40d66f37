package positive;

/**
 * One enemy's gun as read from its energy: the expected energy and the tick it was read, the
 * power and tick of the last inferred shot, and the tick its gun is cool again.
 */
public final class EnergyModel {
    /**
     * All fields start at zero until FireTracker.onEnemyShot writes them.
     */
    double power;
    public long fireTick;
    public double energy;
    public long energyTick;
    long gunReadyTick;
}
