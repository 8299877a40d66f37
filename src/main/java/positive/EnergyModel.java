package positive;

/**
 * Fields are left at defaults until assigned by the caller.
 */
public final class EnergyModel {
    double power;
    public long fireTick;
    public double energy;
    public long energyTick;
    long gunReadyTick;
}
