package positive;

/**
 * Manages scanning state including angle bounds and direction.
 * Supports both forward and reversed scanning modes.
 */
public final class MovementController {
    
    private Portia robot;
    public double minAngle;
    public double maxAngle;
    public boolean reversed = false;
    
    public MovementController(Portia bot) {
        this.robot = bot;
    }
    
    /**
     * Sets the bounds for reversed scanning.
     */
    public final void setBoundsLeft() {
        // Reversed bounds negate the scan width and shift the heading by 180.
        minAngle = -robot.roundState.scanWidth;
        maxAngle = adjustForDirection(robot.roundState.heading);
    }
    
    /**
     * Sets the bounds for forward scanning.
     */
    public final void setBoundsRight() {
        minAngle = robot.roundState.scanWidth;
        maxAngle = robot.roundState.heading;
    }
    
    /**
     * Reads the target value for the given angle, mirrored when reversed.
     */
    public final double readAngle(double enemyAngle) {
        if (reversed) {
            // Reversed mode mirrors both the lookup angle and the returned value.
            return -robot.velocityTracker.readTarget(-enemyAngle);
        }
        return robot.velocityTracker.readTarget(enemyAngle);
    }
    
    /**
     * Writes the target value for the given angle, mirrored when reversed.
     */
    public final void writeAngle(double enemyAngle) {
        robot.velocityTracker.writeTarget(reversed ? -enemyAngle : enemyAngle);
    }
    
    /**
     * Adjusts an angle for reversed scanning mode.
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
    public final void turnTo(double enemyAngle) {
        robot.turnControl.setPrimary(MathUtil.angleDiff(
            robot.turnControl.robot.roundState.heading,
            adjustForDirection(enemyAngle)));
    }
    
    /**
     * Toggles the scan direction between forward and reversed modes.
     */
    public final void toggleDirection() {
        // The flag flips before the bounds are set, so setBoundsLeft sees reversed = true.
        if (reversed) {
            reversed = false;
            setBoundsRight();
        } else {
            reversed = true;
            setBoundsLeft();
        }
    }
}
