/*
 * Mutable record of one robot's name, position, motion, energy and time; toState keeps only
 * position, heading and velocity.
 */
package positive;

public final class RobotSnapshot {
    public String name;
    public Point2D position;
    public double heading;
    public double velocity;
    public double energy;
    public long time;
    
    public final KinematicState toState() {
        return new KinematicState(position, heading, velocity);
    }
}
