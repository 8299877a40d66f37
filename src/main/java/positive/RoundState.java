/*
 * Caches the robot's own state once per tick, records a snapshot of it into history keyed by time,
 * and predicts next tick's position from the turn bands and the velocity tracker. update captures
 * only when the tick has changed, so repeated calls in one tick reuse the same values. history
 * must be assigned before the first capture.
 */
package positive;

import java.util.HashMap;

public final class RoundState
{
    Portia robot;
    public Point2D position;
    public double energy;
    public double heading;
    public double gunHeading;
    public double radarHeading;
    public double velocity;
    public long time = 0L;
    public long others;
    boolean valid = false;
    public boolean alone = false;
    public boolean noEnemiesLeft = false;
    private Point2D cachedPosition = null;
    public boolean won = false;
    public boolean dead = false;
    public boolean ended = false;
    public long roundNum = 0L;
    private RobotSnapshot snapshot;
    public HashMap history;

    public final void update()
    {
        if (!valid || time != robot.getTime())
        {
            capture();
        }
    }

    public final void capture()
    {
        // Clearing the cache makes predictPosition recompute for the new tick.
        cachedPosition = null;
        others = robot.getOthers();
        valid = true;
        time = robot.getTime();
        energy = robot.getEnergy();
        position = new Point2D(robot.getX(), robot.getY());
        heading = robot.getHeading();
        gunHeading = robot.getGunHeading();
        radarHeading = robot.getRadarHeading();
        velocity = robot.getVelocity();
        alone = others == 0L;
        // Depends on won being set before this capture.
        noEnemiesLeft = won || alone;
        snapshot = new RobotSnapshot();
        snapshot.energy = energy;
        snapshot.heading = heading;
        snapshot.position = position;
        snapshot.name = null;
        snapshot.velocity = velocity;
        snapshot.time = time;
        // A second capture in the same tick replaces the snapshot stored under that time.
        history.put(new Long(time), snapshot);
    }

    /**
     * A last capture when the round ends, so noEnemiesLeft takes in the win that onWin has just
     * set in won.
     */
    public final void endRound()
    {
        capture();
    }

    public final Point2D predictPosition()
    {
        if (cachedPosition != null)
        {
            return cachedPosition;
        }
        double theta = this.heading;
        AngleBands turn = this.robot.turnControl;
        // This writes to the shared turnControl, copying primaryMax into primaryMin, so the call
        // changes that object as well as reading it.
        turn.primaryMin = turn.primaryMax;
        theta += turn.primaryMin;
        double speed;
        // Reading the prediction makes the velocity tracker read-only, so every velocity request
        // for the tick must come before this call. A negative speed, say -8, becomes 8 along the
        // opposite heading.
        if ((speed = this.robot.velocityTracker.getPrediction()) < 0.0D)
        {
            speed = -speed;
            theta = MathUtil.oppositeAngle(theta);
        }
        double distance = BattlefieldGeometry.distanceToWall(this.position, theta);
        // The step never passes the wall, so a move that would cross it stops at the distance
        // left.
        double step = Math.min(distance, speed);
        cachedPosition = MathUtil.projectPoint(
                new Point2D(robot.getX(), robot.getY()), step, theta);
        return cachedPosition;
    }

    RoundState(Portia robot)
    {
        this.robot = robot;
    }

}
