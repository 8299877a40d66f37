/*
 * Pairs a Weight wave with a Point2D position, both mutable public fields.
 */
package positive;

public final class TimedBullet
{
    public Weight wave;
    public Point2D position;

    public TimedBullet(Weight wave, Point2D position)
    {
        this.wave = wave;
        this.position = position;
    }
}
