/*
 * Turns a desired heading aside when it would carry the robot into a 36-pixel margin along a wall.
 * smoothWallAngle checks the top or bottom wall first, then the right or left one, and returns the
 * first bearing that clips the heading. That bearing points at a spot just past the margin line,
 * either at a corner or 54 pixels further along the wall. Headings are in degrees, with 0 north
 * and 90 east, as MathUtil.bearing gives them.
 */
package positive;

public final class RobotHandle {
    /**
     * Static and overwritten by each constructor call that takes a robot; smoothWallAngle does not
     * read it.
     */
    static Portia robot;

    /**
     * Serves both as the distance from a wall that triggers clipping and as the inset of the
     * target points.
     */
    private static final double WALL_STICK = 36.0;
    
    public RobotHandle(Portia bot) {
        robot = bot;
    }

    public RobotHandle() {}
    
    public static double smoothWallAngle(Point2D pos, double heading) {
        double wallAngle;
        
        // Top wall
        if (pos.posY > Battlefield.halfHeight) {
            // Already inside the margin: the target is the corner ahead, and any heading pointing
            // further north than its bearing is replaced by that bearing.
            if (pos.posY >= Battlefield.fieldHeight - WALL_STICK) {
                // Already at top
                if (heading < 180) {
                    wallAngle = MathUtil.bearing(pos, new Point2D(Battlefield.fieldWidth - WALL_STICK + 0.01, Battlefield.fieldHeight - WALL_STICK + 0.01));
                    if (heading < wallAngle) return wallAngle;
                } else {
                    wallAngle = MathUtil.bearing(pos, new Point2D(WALL_STICK - 0.01, Battlefield.fieldHeight - WALL_STICK + 0.01));
                    if (heading > wallAngle) return wallAngle;
                }
            } else if (pos.posY > Battlefield.topLimit - WALL_STICK) {
                // Near top
                if (heading < 180) {
                    // The target lies 18 + 36 pixels ahead along the wall at margin height. If
                    // this branch is taken at (400, 540) on a 600-high field, the target is
                    // (453.99, 564.01), a bearing near 66, so heading 30 becomes 66.
                    wallAngle = MathUtil.bearing(pos, new Point2D(
                            pos.posX + 18 + WALL_STICK - 0.01, Battlefield.fieldHeight - WALL_STICK + 0.01));
                    if (heading < wallAngle) return wallAngle;
                } else {
                    wallAngle = MathUtil.bearing(pos, new Point2D(
                            pos.posX - 18 - WALL_STICK + 0.01, Battlefield.fieldHeight - WALL_STICK + 0.01));
                    if (heading > wallAngle) return wallAngle;
                }
            }
        } else {
            // Bottom wall
            if (pos.posY <= WALL_STICK) {
                // Already at bottom
                if (heading < 180) {
                    // At the bottom the test flips: headings pointing further south than the
                    // corner bearing are clipped.
                    wallAngle = MathUtil.bearing(pos, new Point2D(Battlefield.fieldWidth - WALL_STICK + 0.01, WALL_STICK - 0.01));
                    if (heading > wallAngle) return wallAngle;
                } else {
                    wallAngle = MathUtil.bearing(pos, new Point2D(WALL_STICK - 0.01, WALL_STICK - 0.01));
                    if (heading < wallAngle) return wallAngle;
                }
            } else if (pos.posY < Battlefield.bottomLimit + WALL_STICK) {
                // Near bottom
                if (heading < 180) {
                    wallAngle = MathUtil.bearing(pos, new Point2D(
                            pos.posX + 18 + WALL_STICK - 0.01, WALL_STICK - 0.01));
                    if (heading > wallAngle) return wallAngle;
                } else {
                    wallAngle = MathUtil.bearing(pos, new Point2D(
                            pos.posX - 18 - WALL_STICK + 0.01, WALL_STICK - 0.01));
                    if (heading < wallAngle) return wallAngle;
                }
            }
        }
        
        // Right wall
        if (pos.posX > Battlefield.halfWidth) {
            if (pos.posX >= Battlefield.fieldWidth - WALL_STICK) {
                // At right wall
                if (heading > 270 || heading < 90) {
                    wallAngle = MathUtil.bearing(pos, new Point2D(
                            Battlefield.fieldWidth - WALL_STICK + 0.01,
                            Battlefield.fieldHeight - WALL_STICK + 0.01));
                    // Any heading below 90 is replaced outright, as is a heading above 270 that
                    // lies past the bearing.
                    if (heading > wallAngle || heading < 90) return wallAngle;
                } else {
                    wallAngle = MathUtil.bearing(pos, new Point2D(Battlefield.fieldWidth - WALL_STICK + 0.01, WALL_STICK - 0.01));
                    if (heading < wallAngle) return wallAngle;
                }
            } else if (pos.posX > Battlefield.rightLimit - WALL_STICK) {
                // Near right wall
                if (!(heading > 270 || heading < 90)) {
                    wallAngle = MathUtil.bearing(pos,
                            new Point2D(Battlefield.fieldWidth - WALL_STICK + 0.01, pos.posY - 18 - WALL_STICK + 0.01));
                    if (heading < wallAngle) return wallAngle;
                } else {
                    wallAngle = MathUtil.bearing(pos,
                            new Point2D(Battlefield.fieldWidth - WALL_STICK + 0.01, pos.posY + 18 + WALL_STICK - 0.01));
                    // Only northeastward headings past the bearing are clipped here.
                    if (heading < 90 && heading > wallAngle) return wallAngle;
                }
            }
        } else {
            // Left wall
            if (pos.posX <= WALL_STICK) {
                // At left wall
                if (!(heading < 90 || heading > 270)) {
                    wallAngle = MathUtil.bearing(pos, new Point2D(WALL_STICK - 0.01, WALL_STICK - 0.01));
                    if (heading > wallAngle) return wallAngle;
                } else {
                    wallAngle = MathUtil.bearing(pos, new Point2D(WALL_STICK - 0.01, Battlefield.fieldHeight - WALL_STICK + 0.01));
                    if (heading < wallAngle || heading > 270) return wallAngle;
                }
            } else if (pos.posX <= Battlefield.leftLimit + WALL_STICK) {
                // Near left wall
                if (!(heading < 90 || heading > 270)) {
                    wallAngle = MathUtil.bearing(pos,
                            new Point2D(WALL_STICK - 0.01, pos.posY - 18 - WALL_STICK + 0.01));
                    if (heading > wallAngle) return wallAngle;
                } else {
                    wallAngle = MathUtil.bearing(pos,
                            new Point2D(WALL_STICK - 0.01, pos.posY + 18 + WALL_STICK - 0.01));
                    if (heading > 270 && heading < wallAngle) return wallAngle;
                }
            }
        }

        // No branch clipped the heading, which includes every position clear of the margins.
        return heading;
    }

}
