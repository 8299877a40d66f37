/*
 * Reads the robot's field size, gun cooling rate and opponent count once in initialize, then
 * derives limits, corners, centre, diagonal and start ticks from them. Everything is kept in
 * static fields that other code reads directly. Every field stays zero or null until initialize
 * runs, so it has to be called before anything reads them.
 */
package positive;

public final class Battlefield {
    private static Portia robot;
    public static double fieldWidth;
    public static double fieldHeight;
    public static double diagonal;
    public static double halfWidth;
    public static double halfHeight;
    public static double rightLimit;
    public static double leftLimit;
    public static double topLimit;
    public static double bottomLimit;
    public static double gunCoolingRate;
    public static Point2D fieldCenter;
    public static long startTick;
    public static long cutoffTick;
    public static long othersCount;

    public static Point2D topLeftCorner;
    public static Point2D topRightCorner;
    public static Point2D bottomLeftCorner;
    public static Point2D bottomRightCorner;
    public static Bounds fieldBounds;

    public static void initialize(final Portia bot) {
        Battlefield.robot = bot;
        fieldWidth = Battlefield.robot.getBattleFieldWidth();
        halfWidth = fieldWidth/2;
        fieldHeight = Battlefield.robot.getBattleFieldHeight();
        halfHeight = fieldHeight/2;

        // A robot's centre is kept 18 units in from each edge, so an 800 by 600 field gives x
        // limits 18 and 782 and y limits 18 and 582.
        rightLimit = fieldWidth-18;
        leftLimit = 18;
        topLimit = fieldHeight-18;
        bottomLimit = 18;

        topLeftCorner = new Point2D(leftLimit, topLimit);
        topRightCorner = new Point2D(rightLimit, topLimit);
        bottomLeftCorner = new Point2D(leftLimit, bottomLimit);
        bottomRightCorner = new Point2D(rightLimit, bottomLimit);

        diagonal = Math.sqrt(fieldWidth*fieldWidth+fieldHeight*fieldHeight);
        gunCoolingRate = Battlefield.robot.getGunCoolingRate();
        fieldCenter = new Point2D(fieldWidth/2,fieldHeight/2);

        // startTick is when the starting gun heat of 3.0 has cooled; cutoffTick sits 9 ticks
        // before it.
        startTick = MathUtil.ticksToCool(3.0);
        cutoffTick = startTick-(long)Math.ceil(9.0);
        othersCount = Battlefield.robot.getOthers();
        // fieldBounds spans the whole field from 0, not the 18-unit inset that the limits and
        // corners use.
        fieldBounds = new Bounds();
        fieldBounds.minX = 0;
        fieldBounds.minY = 0;
        fieldBounds.maxY = fieldHeight;
        fieldBounds.maxX = fieldWidth;
    }
}
