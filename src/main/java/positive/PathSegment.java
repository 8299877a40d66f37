package positive;

/**
 * One tick of a candidate movement path. BinTable builds the precomputed paths and PathPlanner
 * the paths that stop at a wall; ShotPlanner walks them with next().
 */
public final class PathSegment
{
    /**
     * Velocity the robot has when this step starts (BinTable's bin, PathPlanner's step velocity).
     * GunSystem keeps a chosen path only while it equals our current velocity.
     */
    public double startVelocity;

    /**
     * Velocity to command for this tick.
     */
    public double velocity;

    /**
     * Distance covered during this tick; equals velocity except on PathPlanner's stopping step.
     */
    public double distance;

    /**
     * Heading change applied before moving.
     */
    public double turn;

    /**
     * The following step; null when this step repeats itself.
     */
    public PathSegment link;

    /**
     * Values are stored as given, without checks. A null link makes this the last distinct step,
     * and next() then repeats it for every later tick.
     */
    public PathSegment(double startVelocity, double velocity, double distance, double turn, PathSegment link)
    {
        this.startVelocity = startVelocity;
        this.velocity = velocity;
        this.distance = distance;
        this.turn = turn;
        this.link = link;
    }

    /**
     * Never null: a step without a link is followed by itself, so a path can be walked for any
     * number of ticks.
     */
    public final PathSegment next()
    {
        return link != null ? link : this;
    }
}
