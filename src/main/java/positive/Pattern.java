/*
 * Final-field record pairing a feature vector with its source KinematicState and a heading delta.
 */
package positive;

public final class Pattern
{
    public final double[] values;
    public final KinematicState source;
    public final double headingDelta;

    public Pattern(double[] values, KinematicState source, double headingDelta)
    {
        this.values = values;
        this.source = source;
        this.headingDelta = headingDelta;
    }
}
