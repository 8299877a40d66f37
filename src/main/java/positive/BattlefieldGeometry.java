/*
 * Tests and adjusts positions against the inset limits and field size stored by
 * Battlefield.initialize, which must have run first because every method reads those statics. Some
 * helpers pull a point back into the playable rectangle, either straight or along a heading, and
 * others measure how far a point is from a wall. Two table lookups give a speed from which a stop
 * fits within a distance. The rest turn a travel distance or tick count into a drift point or an
 * angle.
 */
package positive;

import robocode.Rules;

public final class BattlefieldGeometry {

    /**
     * Each axis is clamped on its own, so a corner overshoot lands on the corner: on an 800 by 600
     * field, (5, 900) becomes (18, 582).
     */
    public static Point2D clampToField(final Point2D position) {
        final double clampedX;
        if(position.posX <= Battlefield.leftLimit) {
            clampedX = Battlefield.leftLimit;
        } else if(position.posX > Battlefield.rightLimit) {
            clampedX = Battlefield.rightLimit;
        } else {
            clampedX = position.posX;
        }
        final double clampedY;
        if(position.posY <= Battlefield.bottomLimit) {
            return new Point2D(clampedX, Battlefield.bottomLimit);
        } else if(position.posY > Battlefield.topLimit) {
            return new Point2D(clampedX, Battlefield.topLimit);
        } else {
            clampedY = position.posY;
        }

        return new Point2D(clampedX, clampedY);
    }

    /**
     * Moves an overshooting point back onto the limit along the heading line, shifting the other
     * coordinate by dif divided or multiplied by tanDeg(heading). X is settled before Y, so the Y
     * step starts from the point already pulled off a side wall.
     */
    public static final Point2D stopAtWall(final Point2D position, final double heading) {
        double clampedX = position.posX;
        double clampedY = position.posY;
        if(clampedX > Battlefield.rightLimit) {
            final double dif = clampedX - Battlefield.rightLimit;
            clampedX = Battlefield.rightLimit;
            clampedY = clampedY - (dif / MathUtil.tanDeg(heading));
        } else if(clampedX < Battlefield.leftLimit) {
            final double dif = Battlefield.leftLimit - clampedX;
            clampedX = Battlefield.leftLimit;
            clampedY = clampedY + (dif / MathUtil.tanDeg(heading));
        }
        if(clampedY > Battlefield.topLimit) {
            final double dif = clampedY - Battlefield.topLimit;
            clampedY = Battlefield.topLimit;
            clampedX = clampedX - (dif * MathUtil.tanDeg(heading));
        } else if(clampedY < Battlefield.bottomLimit) {
            final double dif = Battlefield.bottomLimit - clampedY;
            clampedY = Battlefield.bottomLimit;
            clampedX = clampedX + (dif * MathUtil.tanDeg(heading));
        }
        return new Point2D(clampedX, clampedY);
    }

    /**
     * Uses an arbitrary inset from the real edges instead of the 18-unit limits; with inset 50 on
     * an 800-wide field, x 790 becomes 750.
     */
    public static Point2D clampInset(final Point2D position, final double inset) {
        double clampedX = position.posX;
        double clampedY = position.posY;
        if(clampedX < inset) {
            clampedX = inset;
        } else if(clampedX > (Battlefield.fieldWidth - inset)) {
            clampedX = Battlefield.fieldWidth - inset;
        }
        if(clampedY < inset) {
            clampedY = inset;
        } else if(clampedY > (Battlefield.fieldHeight - inset)) {
            clampedY = Battlefield.fieldHeight - inset;
        }

        return new Point2D(clampedX, clampedY);
    }

    public static boolean isInField(final Point2D position) {
        // Limits are inclusive, so a point exactly on one counts as inside.
        return !(position.posX > Battlefield.rightLimit || position.posX < Battlefield.leftLimit
                || position.posY > Battlefield.topLimit || position.posY < Battlefield.bottomLimit);
    }

    public static boolean isInsideMargin(final Point2D position) {
        // Allows 0.1 past each limit, so x 17.95 passes here yet fails isInField.
        return !(position.posX > Battlefield.rightLimit+0.1
                || position.posX < Battlefield.leftLimit-0.1
                || position.posY > Battlefield.topLimit+0.1
                || position.posY < Battlefield.bottomLimit-0.1);
    }
    
    /**
     * Indexed by floor(distance), so it must hold 18 entries covering distance in (0, 18).
     */
    private static final double[] stopSpeedTable = {2, 2, 2, 3, 4, 4, 4, 4.5, 5, 5.5, 6, 6, 6,
                                                    6.333333333, 6.666666666, 7, 7.333333333, 7.666666666};
    /**
     * The speed from which the robot can still stop within distance. A distance of 18 or more
     * gives 8; zero or negative gives 0; e.g. distance 7.9 reads index 7 and gives 4.5.
     */
    public static double speedToStopWithin(final double distance) {
        if(distance >= 18) {
            return 8;
        } else if(distance <= 0) {
            return 0;
        } else {
            return stopSpeedTable[(int)Math.floor(distance)];
        }
    }
    
    /**
     * Same indexing as stopSpeedTable but with whole-number steps; 18 entries for distance in
     * (0, 18).
     */
    private static final double[] safeStopSpeedTable = {2, 2, 2, 3, 4, 4, 4, 4, 5, 5, 6, 6, 6, 6, 6, 7,
                                                        7, 7};
    /**
     * Same bounds and indexing as speedToStopWithin, and each entry is at most the matching one
     * there; distance 14.5 gives 6 here against 6.666666666 there.
     */
    public static final double safeSpeedToStopWithin(final double distance) {
        if(distance >= 18) {
            return 8;
        } else if(distance <= 0) {
            return 0;
        } else {
            return safeStopSpeedTable[(int)Math.floor(distance)];
        }
    }

    public static double distanceToWall(final Point2D position, final double heading) {
        // Positions outside the inclusive limits throw, with the coordinates in the message, so
        // callers must pass in-field points.
        if(!isInField(position)) {
            final StringBuilder sb = new StringBuilder("(");
            sb.append("x: ").append(position.posX).append(",");
            sb.append("y: ").append(position.posY).append(")");
            throw new RuntimeException(new StringBuilder().append("Invalid Position: ").append(sb).toString());
        }
        // A unit step along the heading gives the direction's x and y parts, and each gap to the
        // limit the heading points at is divided by its part to get the distance along the
        // heading; the smaller one wins. For example, parts (0.6, 0.8) at (100, 100) on 800 by 600
        // give 682/0.6 = 1136.7 and 482/0.8 = 602.5, so the result is 602.5.
        final Point2D headingRefPoint = MathUtil.projectPoint(new Point2D(0,0), 1, heading);
        final double dx = Math.abs(headingRefPoint.posX);
        final double dy = Math.abs(headingRefPoint.posY);

        final double xGap;
        if(headingRefPoint.posX < 0) {
            xGap = position.posX - Battlefield.leftLimit;
        } else if(headingRefPoint.posX > 0) {
            xGap = Battlefield.rightLimit - position.posX;
        } else {
            xGap = Double.POSITIVE_INFINITY;
        }
        final double yGap;
        if(headingRefPoint.posY < 0) {
            yGap = position.posY - Battlefield.bottomLimit;
        } else if(headingRefPoint.posY > 0) {
            yGap = Battlefield.topLimit - position.posY;
        } else {
            yGap = Double.POSITIVE_INFINITY;
        }
        // A zero part means the heading runs along the other axis, so that gap is already the
        // distance and no division by zero happens.
        if (xGap == Double.POSITIVE_INFINITY) {
            return yGap;
        } else if (yGap == Double.POSITIVE_INFINITY) {
            return xGap;
        } else {
            final double toXWall = xGap / dx;
            final double toYWall = yGap / dy;
            final double minReachable = (toXWall < toYWall) ? toXWall : toYWall;
            if(minReachable < 0) {
                return 0;
            } else {
                return minReachable;
            }
        }
    }

    public static Point2D driftAndClamp(final Point2D p, double heading, double distance) {
        // A negative distance is handled as the same distance along the opposite heading.
        if(!(distance >= 0)) {
            distance = -distance;
            heading = MathUtil.oppositeAngle(heading);
        }
        // distance covered while slowing down by 2 per tick
        double driftedDistance = 0;
        // Subtracts 2 before adding, so a start of 7 adds 5, 3 and 1 for a drift of 9 before
        // projecting and clamping.
        while(!((distance -= 2) <= 0)) {
            driftedDistance += distance;
        }
        return BattlefieldGeometry.clampToField(MathUtil.projectPoint(p, driftedDistance, heading));
    }

    public static final double angleForTicks(final double dist, final long ticks) {
        // Any dist within ticks times 8 returns 180, including dist 0, which also keeps the
        // division below from seeing zero; 25 ticks against dist 400 passes 0.5 to asinDeg.
        final double reachableDistance = ticks * Rules.MAX_VELOCITY;
        if(reachableDistance >= dist) {
            return 180;
        }
        return MathUtil.asinDeg(reachableDistance / dist);
    }

    /**
     * Measures to the real edges at 0 and full width or height, not the inset limits, picking the
     * nearer edge on each axis by the centre line; (100, 500) on 800 by 600 gives 100.
     */
    public static double distanceToNearestWall(final Point2D position) {
        final double xDistance;
        xDistance = position.posX > (Battlefield.fieldWidth/2)
                ? (Battlefield.fieldWidth - position.posX) : position.posX;

        final double yDistance;
        yDistance = position.posY > (Battlefield.fieldHeight/2)
                ? (Battlefield.fieldHeight - position.posY) : position.posY;

        return Math.min(xDistance, yDistance);
    }
}
