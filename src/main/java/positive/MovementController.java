package positive;

/**
 * The drive: our velocity and heading as seen in the drive direction, and the velocity and turn
 * commands given in it. Supports both forward and reversed driving.
 */
public final class MovementController {
    
    private Portia robot;
    public double velocity;
    public double heading;
    public boolean reversed = false;
    
    public MovementController(Portia bot) {
        this.robot = bot;
    }
    
    /**
     * Sets velocity and heading as seen when driving reversed.
     */
    public final void refreshReversed() {
        // Reversed driving negates the velocity and shifts the heading by 180.
        velocity = -robot.roundState.velocity;
        heading = adjustForDirection(robot.roundState.heading);
    }
    
    /**
     * Sets velocity and heading as seen when driving forward.
     */
    public final void refreshForward() {
        velocity = robot.roundState.velocity;
        heading = robot.roundState.heading;
    }
    
    /**
     * Clamps the given velocity to the reachable range, mirrored when reversed.
     */
    public final double clampVelocity(double velocity) {
        if (reversed) {
            // Reversed mode mirrors both the given velocity and the returned value.
            return -robot.velocityTracker.clamp(-velocity);
        }
        return robot.velocityTracker.clamp(velocity);
    }
    
    /**
     * Requests the given velocity, mirrored when reversed.
     */
    public final void setMaxVelocity(double velocity) {
        robot.velocityTracker.setVelocity(reversed ? -velocity : velocity);
    }
    
    /**
     * Adjusts an angle for reversed driving.
     */
    private double adjustForDirection(double angle) {
        // Not normalized; a result above 360 or below 0 is possible.
        if (reversed) {
            if (angle > 180) return angle + 180;
            else return angle - 180;
        }
        return angle;
    }
    
    /**
     * Turns toward the given heading, accounting for reversed mode.
     */
    public final void turnTo(double heading) {
        robot.turnControl.setPrimary(MathUtil.angleDiff(
            robot.turnControl.portia.roundState.heading,
            adjustForDirection(heading)));
    }
    
    /**
     * Toggles the drive direction between forward and reversed.
     */
    public final void reverse() {
        // The flag flips before velocity and heading are set, so refreshReversed sees
        // reversed = true.
        if (reversed) {
            reversed = false;
            refreshForward();
        } else {
            reversed = true;
            refreshReversed();
        }
    }
}
