package positive;

/**
 * Represents the kinematic state of an object (position, heading, velocity)
 */
public final class KinematicState {
    public Point2D position;
    public double heading;
    public double velocity;
    
    public KinematicState(Point2D position, double heading, double velocity) {
        this.position = position;
        this.heading = heading;
        this.velocity = velocity;
    }
    
    public KinematicState() {
        // Default constructor
    }

    /**
     * Calculates the closest allowed angle towards another angle that keeps clear of the walls.
     * @param angle angle to correct
     * @param velocity velocity scalar
     * @param clockwise whether turning to the angle is clockwise
     */
    public static double wallAdjustedAngle(Point2D pos, double angle, double velocity, boolean clockwise) {
        // Mirrors the field so the nearer walls become the right and bottom walls, clips the angle
        // there, then mirrors back. rightWall and bottomWall are distances to those walls.
        double shiftedAngle = angle;
        double rightWall = Battlefield.rightLimit - pos.posX;
        double bottomWall = pos.posY - Battlefield.bottomLimit;
        boolean mirroredClockwise = clockwise;
        boolean shiftRight;
        // mirror so the nearer walls are handled as the right and bottom walls
        if (rightWall>Battlefield.fieldWidth/2.0) {
            rightWall = pos.posX - Battlefield.bottomLimit;
            shiftRight = true;
            // 360 - a mirrors left/right; 180 - a, used below, mirrors top/bottom.
            shiftedAngle=360.0-angle;
            mirroredClockwise=!clockwise;
        } else {
            shiftRight=false;
        }
        boolean shiftDown;
        if (bottomWall>Battlefield.fieldHeight/2.0) {
            bottomWall = Battlefield.topLimit - pos.posY;
            shiftDown=true;
            shiftedAngle = 180.0-shiftedAngle;
            mirroredClockwise = !mirroredClockwise;
        } else {
            shiftDown = false;
        }
        shiftedAngle = MathUtil.normalizeAngle(shiftedAngle);
        // Headings in [270, 360) and exactly 0 point away from both mirrored walls and are left as
        // is.
        if (shiftedAngle<270&&shiftedAngle!=0) {
            if (shiftedAngle<=90) {
                // Clips so the eastward component, velocity * sin(angle), does not exceed
                // rightWall. Example: rightWall 4, velocity 8 gives acos(0.5) = 60, so the limit is
                // 30 or 150.
                if (velocity>(rightWall)) {
                    //clip the angle so the move stays within the distance to the wall
                    if (mirroredClockwise) {
                        double limit = 90+((Math.acos(rightWall/velocity) * 57.29577951308232));
                        if (shiftedAngle<limit) {
                            shiftedAngle=limit;
                        }
                    } else {
                        double limit = 90-((Math.acos(rightWall/velocity) * 57.29577951308232));
                        if (shiftedAngle>limit)
                            shiftedAngle=limit;
                    }
                }
            } else if (shiftedAngle>=180) {
                // Same for the bottom wall. bottomWall 4 with velocity 8 gives a limit of 120 or
                // 240.
                if (velocity>(bottomWall)) {
                    if (mirroredClockwise) {
                        double limit = 180+((Math.acos(bottomWall/velocity) * 57.29577951308232));
                        if (shiftedAngle<limit)
                            shiftedAngle=limit;
                    } else {
                        double limit = 180-((Math.acos(bottomWall/velocity) * 57.29577951308232));
                        if (shiftedAngle>limit)
                            shiftedAngle=limit;
                    }
                }
            } else {
                // Between 90 and 180 both walls are approached, so the reach is widened by 16.
                double reach = velocity+16.0;
                if (reach>rightWall&&!(reach>bottomWall)) {
                    if (mirroredClockwise) {
                        double limit = 90+((Math.acos(rightWall/reach) * 57.29577951308232));
                        if (shiftedAngle<limit)
                            shiftedAngle=limit;
                    } else {
                        double limit = 90-((Math.acos(rightWall/reach) * 57.29577951308232));
                        if (shiftedAngle>limit)
                            shiftedAngle=limit;
                    }
                } else if (reach>bottomWall&&!(reach>rightWall)) {
                    if (mirroredClockwise) {
                        double limit = 180+((Math.acos(bottomWall/reach) * 57.29577951308232));
                        if (shiftedAngle<limit)
                            shiftedAngle=limit;
                    } else {
                        double limit = 180-((Math.acos(bottomWall/reach) * 57.29577951308232));
                        if (shiftedAngle>limit)
                            shiftedAngle=limit;
                    }
                } else if (reach>bottomWall&&reach>rightWall) {
                    // close to the corner
                    if (mirroredClockwise) {
                        shiftedAngle = 270.0;
                    } else {
                        shiftedAngle = 0.0;
                    }
                }
            }
        }
        // Undoes the mirrors applied above.
        if (shiftDown) {
            shiftedAngle = 180-shiftedAngle;
        }
        if (shiftRight) {
            shiftedAngle = 360-shiftedAngle;
        }
        return MathUtil.normalizeAngle(shiftedAngle);
    }
    
}
