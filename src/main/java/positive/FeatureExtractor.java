/*
 * Holds a six-dimensional KdTree plus prediction fields for one robot, and turns three successive
 * enemy states into six scaled values, matching the tree's six dimensions.
 */
package positive;

import java.util.ArrayList;

import robocode.Rules;

public final class FeatureExtractor {
    public final KdTree tree = new KdTree(6, 297);
    public final Portia robot;
    public ArrayList pending = new ArrayList();
    public Point2D predicted = null;
    public double power = 0.0d;
    public ArrayList trace = new ArrayList();
    public long lastStopTime = -1;
    public double aimAngle = -1;

    public FeatureExtractor(final Portia bot) {
        this.robot = bot;
    }

    // Six scaled features describing the enemy's recent movement.
    public static double[] computeFeatures(final KinematicState enemyState, final KinematicState prevEnemyState, 
            final KinematicState olderEnemyState, final Point2D botPosition) {
        final double velocity = enemyState.velocity;
        final double turn = MathUtil.angleDiff(prevEnemyState.heading, enemyState.heading);
        final double accel = enemyState.velocity-prevEnemyState.velocity;

        final double travelled;
        final double travelAngle;
        // When both positions coincide, the bearing between them is undefined, so the enemy's own
        // heading stands in.
        if(enemyState.position.posX == olderEnemyState.position.posX && enemyState.position.posY == olderEnemyState.position.posY) {
            travelled = 0;
            travelAngle = MathUtil.angleDiff(olderEnemyState.heading, enemyState.heading);
        } else {
            travelled = MathUtil.distance(enemyState.position, olderEnemyState.position);
            travelAngle = MathUtil.angleDiff(olderEnemyState.heading, MathUtil.bearing(olderEnemyState.position, enemyState.position));
        }

        // distanceToWall throws when the enemy's position lies outside the inset limits, so only
        // in-field states may be passed here.
        final double wallDistance = BattlefieldGeometry.distanceToWall(enemyState.position, enemyState.heading);
        final double[] result = new double[6];
        // The scales weight each feature: full forward speed 8 gives 3, a turn of +10 gives 0.3
        // and -10 gives 0, an acceleration of +8 gives 1, and wall distance caps at 400 for 0.2.
        // As a result, speed spans by far the widest range of the six.
        result[0] = (velocity/Rules.MAX_VELOCITY)*3;
        result[1] = (turn/20+0.5)*0.3; 
        result[2] = accel/16+0.5;
        result[3] = (travelAngle/160+0.5)*0.5;
        result[4] = (travelled/128.d+0.5)*0.5;
        result[5] = MathUtil.min(1, wallDistance/400)*0.2;
        return result;
    }
}
