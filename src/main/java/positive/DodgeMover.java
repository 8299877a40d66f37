package positive;

import java.awt.Color;
import java.util.ArrayList;

import robocode.Rules;

/**
 * Picks one target per call and turns the gun toward it. The shot prepared on an earlier call is
 * fired only once the gun heading has caught up with the stored aimAngle.
 */
public final class DodgeMover
{
    private Portia robot;
    private Point2D aimPoint;
    private double aimAngle = Double.NaN;
    /**
     * Starts at 0 and is capped at energy minus 0.01001, so no shot fires before a positive power
     * is stored or while energy is that low.
     */
    private double firePower = 0.0D;

    public DodgeMover(Portia robot)
    {
        this.robot = robot;
    }

    public final void dodge()
    {
        if (robot.roundState.time < Battlefield.cutoffTick)
        {
            return;
        }

        // Fire the shot prepared on the previous tick once the gun is ready and on target
        long coolingTicks = RobotRef.ticksUntilGunCool;
        // A shot needs three things: RobotRef.ticksUntilGunCool at zero, a positive stored
        // power, and a gun heading approximately equal to the stored angle.
        if (coolingTicks == 0L && this.firePower > 0.0D && MathUtil.approxEqual(this.aimAngle, robot.roundState.gunHeading))
        {
            // A null result from fire leaves coolingTicks unchanged. A null aimPoint skips only
            // the painting, not the shot.
            if (robot.bulletTracker.fire(this.firePower) != null && aimPoint != null)
            {
                BulletPainter.queueShot(robot.roundState.position, aimPoint, this.firePower, Color.BLUE);
                // After a shot, coolingTicks becomes the tick count for that power, and it feeds
                // ticksToFire below. Otherwise ticksToFire is at least 1.
                coolingTicks = MathUtil.ticksForPower(this.firePower);
            }
        }

        // Collect the candidate enemies and find the nearest distance
        double nearest = Double.POSITIVE_INFINITY;
        ArrayList candidates = new ArrayList();

        int index;
        for (index = 0; index < EnemyTracker.activeEnemies.size(); ++index)
        {
            EnemyRecord2 enemyRecord2 = (EnemyRecord2) EnemyTracker.activeEnemies.get(index);
            // Enemies farther than 200 that one of our bullets will already hit are dropped. They
            // count neither toward nearest nor toward the angle voting.
            if (enemyRecord2.bulletWillHit && enemyRecord2.distance > 200.0)
            {
                continue;
            }
            if (nearest > enemyRecord2.distance)
            {
                //Select the absolute nearest
                nearest = enemyRecord2.distance;
            }
            candidates.add(enemyRecord2);
        }

        // Base fire power, lowered with distance
        double firePower = 2.9999981252116D;

        // The local firePower shadows the field, which takes only the final capped value. With no
        // candidates nearest stays infinite, so the farthest tier applies.
        if (nearest > 120.0D)
        {
            firePower = 2.499991821621612D;
        }

        // With six or more others, distance lowers the power only once, past 120.
        if (robot.roundState.others < 6)
        {
            if (nearest > 300.0D)
            {
                firePower = 1.99291589126521d;
            }
            if (nearest > 500.0D)
            {
                firePower = 0.99991295182521d;
            }
            if (nearest > 700.0D)
            {
                firePower = Rules.MIN_BULLET_POWER;
            }
        }

        // Never spend all the remaining energy on the next shot
        this.firePower = MathUtil.min(firePower, robot.roundState.energy - 0.01001D);


        long ticksToFire = MathUtil.atLeastOne(coolingTicks);


        long fireTick = robot.roundState.time + ticksToFire;


        // Aiming starts from our predicted position, not the current one, and the wall adjustment
        // uses the same point.
        Point2D origin = robot.roundState.predictPosition();


        double forgivenessPerTick = 18.0D;


        double bulletSpeed = MathUtil.bulletSpeed(this.firePower);


        int count = candidates.size();

        // With no candidates, only the power is updated. The previous aimPoint and aimAngle stay
        // in place.
        if (count == 0)
        {
            return;
        }
        // The tolerance grows with ticksToFire: 18 for one tick, 54 for three.
        double forgivenessAngle = forgivenessPerTick * ticksToFire;
        // These arrays are index-aligned with candidates.
        double[] sourceAngle = new double[count];
        double[] weightArray = new double[count];
        double[] agreementArray = new double[count];
        Point2D[] predictedPoint = new Point2D[count];


        double gunHeading = robot.roundState.gunHeading;
        double bearing = 0;
        double distFalloff = 0;
        EnemyRecord2 enemy = null;

        for (int i = 0; i < count; ++i)
        {
            // Fetch the next enemy
            enemy = (EnemyRecord2)candidates.get(i);

            // Closer enemies get a higher weight
            distFalloff = 1200.0 - enemy.distance;
            // 1440000 is 1200 squared. The weight is 1.0 at distance 0 and 0.25 at distance 600.
            distFalloff = distFalloff * distFalloff / 1440000.0D;

            // Use the circular predictor when it applies, otherwise the linear one
            Point2D predictedPosition;
            if (enemy.predictor.valid)
            {
                // fireTick is narrowed to int for both predictors.
                predictedPosition = enemy.predictor.predict(origin, bulletSpeed, (int)fireTick);
                // Circular predictions get a fixed bonus over linear ones
                distFalloff += 80.0D;
            }
            else
            {
                predictedPosition = enemy.oscillation.predictAim(origin, bulletSpeed, (int)fireTick);
            }

            bearing = MathUtil.bearing(origin, predictedPosition);
            // Targets the gun cannot turn to before the shot are weighted down
            if (MathUtil.absAngleDiff(gunHeading, bearing) > forgivenessAngle)
            {
                // Applied after the circular bonus, so it scales that bonus too.
                distFalloff *= 0.7D;
            }
            // Fill each enemy with the modified values.
            sourceAngle[i] = bearing;
            weightArray[i] = distFalloff;
            predictedPoint[i] = predictedPosition;
        }

        // Each target adds votes to the other targets at nearby angles
        double trustWidth = 20.0D;

        int outerIndex;
        for (outerIndex = 0; outerIndex < count; ++outerIndex)
        {
            double targetAngle = sourceAngle[outerIndex];
            double weight = weightArray[outerIndex];

            for (int innerIndex = 0; innerIndex < count; ++innerIndex)
            {
                if (innerIndex != outerIndex)
                {
                    double angleSeparation = MathUtil.absAngleDiff(targetAngle, sourceAngle[innerIndex]);
                    if (angleSeparation > trustWidth)
                    {
                        continue;
                    }
                    // Each voter adds a share that falls linearly to zero at 20. Example: a
                    // separation of 5 from a voter of weight 1 adds 0.75.
                    agreementArray[innerIndex] += (trustWidth - angleSeparation) / trustWidth * weight;
                }
            }
        }
        double highestScore = 0.0D;
        double bestBearing = 0.0D;
        Point2D bestPredictedPoint = null;

        for (outerIndex = 0; outerIndex < count; ++outerIndex)
        {
            // Only scores above 0 are taken. If none qualifies, aimPoint becomes null and aimAngle
            // becomes 0.0.
            double score = weightArray[outerIndex] + agreementArray[outerIndex];
            // The comparison is strict, so on equal scores the earlier candidate in activeEnemies
            // order wins.
            if (score > highestScore)
            {
                highestScore = score;
                bestBearing = sourceAngle[outerIndex];
                bestPredictedPoint = predictedPoint[outerIndex];
            }
        }
        aimPoint = bestPredictedPoint;
        aimAngle = bestBearing;

        // Re-adjust the aim-angle if needed
        aimAngle = RobotHandle.smoothWallAngle(origin, aimAngle);
        // The shot itself happens on a later call, once gunHeading matches this angle.
        robot.turnControl.turnGunTo(aimAngle);
    }
}
