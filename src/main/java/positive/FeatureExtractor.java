package positive;

import java.util.ArrayList;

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

    // Six scaled features describing the enemy's movement relative to the bot.
    public static double[] computeFeatures(final KinematicState enemyState, final KinematicState prevEnemyState, 
            final KinematicState botState, final Point2D lastEnemyPosition) {
        final double velocity = enemyState.velocity;
        final double heading = MathUtil.angleDiff(prevEnemyState.heading, enemyState.heading);
        final double accel = enemyState.velocity-prevEnemyState.velocity;

        final double bearing;
        final double lvx;
        // When both positions coincide, the absolute bearing is undefined, so the enemy's own
        // heading stands in.
        if(enemyState.position.posX == botState.position.posX && enemyState.position.posY == botState.position.posY) {
            bearing = 0;
            lvx = MathUtil.angleDiff(botState.heading, enemyState.heading);
        } else {
            bearing = MathUtil.distance(enemyState.position, botState.position);
            lvx = MathUtil.angleDiff(botState.heading, MathUtil.bearing(botState.position, enemyState.position));
        }

        // Throws if the enemy position lies outside the field limits.
        final double disp = BattlefieldGeometry.distanceToWall(enemyState.position, enemyState.heading);
        final double[] result = new double[6];
        result[0] = (velocity/8)*3;
        result[1] = (heading/20+0.5)*0.3; 
        result[2] = accel/16+0.5;
        result[3] = (lvx/160+0.5)*0.5;
        result[4] = (bearing/128.d+0.5)*0.5;
        // Wall distance saturates at 400, so result[5] never exceeds 0.2.
        result[5] = MathUtil.min(1, disp/400)*0.2;
        return result;
    }
}
