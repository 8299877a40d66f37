package positive;

/**
 * Final fields, but the values array is the caller's own, not copied.
 */
public final class Pattern
{
    public final double[] values;
    public final KinematicState source;
    public final double weight;

    public Pattern(double[] values, KinematicState source, double weight)
    {
        this.values = values;
        this.source = source;
        this.weight = weight;
    }
}
