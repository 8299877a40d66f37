package positive;

/**
 * Manages scanning state including angle bounds and direction.
 * Supports both forward and reversed scanning modes.
 */
public final class MovementController {
    
    private Portia robot;
    public double minAngle;
    public double heading;
    public boolean enabled = false;
    
    public MovementController(Portia bot) {
        this.robot = bot;
    }
    
    /**
     * Sets the bounds for reversed scanning.
     */
    public final void move() {
        // Reversed bounds negate the scan width and shift the heading by 180.
        minAngle = -robot.roundState.velocity;
        heading = adjustForDirection(robot.roundState.heading);
    }
    
    /**
     * Sets the bounds for forward scanning.
     */
    public final void stop() {
        minAngle = robot.roundState.velocity;
        heading = robot.roundState.heading;
    }
    
    /**
     * Reads the target value for the given angle, mirrored when reversed.
     */
    public final double readAngle(double enemyAngle) {
        if (enabled) {
            // Reversed mode mirrors both the lookup angle and the returned value.
            return -robot.velocityTracker.clamp(-enemyAngle);
        }
        return robot.velocityTracker.clamp(enemyAngle);
    }
    
    /**
     * Writes the target value for the given angle, mirrored when reversed.
     */
    public final void setMaxVelocity(double enemyAngle) {
        robot.velocityTracker.setVelocity(enabled ? -enemyAngle : enemyAngle);
    }
    
    /**
     * Adjusts an angle for reversed scanning mode.
     */
    private double adjustForDirection(double angle) {
        // Not normalized; a result above 360 or below 0 is possible.
        if (enabled) {
            if (angle > 180) return angle + 180;
            else return angle - 180;
        }
        return angle;
    }
    
    /**
     * Turns toward the given heading, accounting for reversed mode.
     */
    public final void turnTo(double enemyAngle) {
        robot.turnControl.setPrimary(MathUtil.angleDiff(
            robot.turnControl.portia.roundState.heading,
            adjustForDirection(enemyAngle)));
    }
    
    /**
     * Toggles the scan direction between forward and reversed modes.
     */
    public final void reverse() {
        // The flag flips before the bounds are set, so move sees enabled = true.
        if (enabled) {
            enabled = false;
            stop();
        } else {
            enabled = true;
            move();
        }
    }
}
