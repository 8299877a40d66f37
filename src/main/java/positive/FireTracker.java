/*
 * Builds guessed enemy bullet waves and appends them to robot.enemyWaves. onEnemyShot is given
 * each new enemy energy reading and updates that enemy's EnergyModel. When a drop looks like a
 * shot and we appear to be its target, it stores the window's ticks in pendingShots and adds waves
 * built from our recorded history. fire runs per tick. It removes the pendingShots key for 13
 * ticks back, or otherwise, every third tick, guesses a wave from the nearest recently firing
 * enemy; every second tick it adds light waves from each tracked enemy within 400. Once at most
 * one other robot remains, fire clears active and onEnemyShot stops doing anything.
 */
package positive;

import java.awt.Color;
import java.util.HashMap;

import robocode.Rules;

/**
 * Adds waves to robot.enemyWaves. They come from enemy energy drops in onEnemyShot and from guesses
 * made in fire.
 */
public final class FireTracker
{
    /**
     * Static: each new FireTracker replaces the robot seen by all instances.
     */
    static Portia robot;

    /**
     * Cleared by fire when one opponent or none is left; no line in this class sets it back to
     * true.
     */
    public boolean active = true;

    /**
     * Keys are Long ticks already covered by a detected shot aimed at us; values are always true
     * and only the key matters.
     */
    private HashMap pendingShots = new HashMap();

    public FireTracker(Portia robot)
    {
        FireTracker.robot = robot;
    }

    public final void fire()
    {
        // With at most one other robot, fire returns here on every call and onEnemyShot returns at
        // once.
        if (robot.roundState.others <= 1)
        {
            active = false;
            return;
        }
        // Guesses look 13 ticks into the past; the same key selects enemy snapshots recorded at
        // that tick.
        Long tickKey = new Long(robot.roundState.time - 13L);
        int enemyCount = EnemyTracker.enemies.size();
        // A tick marked by onEnemyShot is removed here and gets no guessed wave, which also keeps
        // the map from growing.
        if (pendingShots.containsKey(tickKey))
        {
            pendingShots.remove(tickKey);
        } else if (robot.roundState.time - 16L > Battlefield.startTick && robot.roundState.time % 3L == 0L)
        {
            // Guessing runs only on ticks divisible by 3 once time - 16 passes
            // Battlefield.startTick; an enemy 10000 or more away is never picked.
            double nearestDist = 10000.0D;
            Point2D bestPos = null;
            EnemyRecord2 bestEnemy = null;

            int j;
            EnemyRecord2 arec;
            for (j = 0; j < enemyCount; ++j)
            {
                arec = (EnemyRecord2) EnemyTracker.enemies.get(j);
                if (arec.tracked && arec.snapshots.containsKey(tickKey))
                {
                    // Enemies whose last inferred shot is over 40 ticks old are skipped; e.g. at
                    // time 500 a fireTick of 459 is skipped and 460 kept.
                    if (arec.energyModel.fireTick < robot.roundState.time - 40L)
                    {
                        continue;
                    }

                    // The containsKey check above guarantees this entry exists.
                    RobotSnapshot snap = (RobotSnapshot) arec.snapshots.get(tickKey);
                    Point2D enemyPos = snap.position;
                    // Our current position is compared with the enemy's position from 13 ticks
                    // ago.
                    double dist = MathUtil.distance(robot.roundState.position, enemyPos);
                    if (dist < nearestDist)
                    {
                        bestEnemy = arec;
                        nearestDist = dist;
                        bestPos = enemyPos;
                    }
                }
            }

            if (bestPos != null)
            {
                // The guess reuses the last power inferred for that enemy.
                double enemyPower = bestEnemy.energyModel.power;
                // Bearing runs from the enemy's past position toward our current position.
                double bearingOpposite = MathUtil.bearing(bestPos, robot.roundState.position);
                double bulletVel = MathUtil.bulletSpeed(enemyPower);
                Marker marker = new Marker();
                // The weight is bulletDamage scaled by 3/26. Example: a value of 13 gives 1.5.
                marker.weight = MathUtil.bulletDamage(enemyPower) / 26.0D * 3.0D;
                marker.color = null;
                // The wave is dated tickKey, 13 ticks back, with weight 1.0.
                Weight candidate = new Weight(bestPos, tickKey.longValue(), bearingOpposite, bulletVel,
                        1.0D, marker);
                robot.enemyWaves.add(candidate);
            }
        }

        // Written as !(distance > 400) so that a NaN distance also passes and gets a wave.
        if (robot.roundState.time > Battlefield.startTick && robot.roundState.time % 2L == 0L)
        {
            for (int j = 0; j < enemyCount; ++j)
            {
                EnemyRecord2 enemy = (EnemyRecord2) EnemyTracker.enemies.get(j);
                if (enemy.tracked && !(enemy.distance > 400.0D))
                {
                    double firePower = enemy.energyModel.power;
                    // fireWeight is 2 divided by this tick count; e.g. 16 ticks give 0.125.
                    double fireDuration = MathUtil.ticksForPower(firePower);
                    double fireWeight = 1.0D / fireDuration * 2.0D;
                    double bulletVelocity = MathUtil.bulletSpeed(firePower);
                    Point2D pos = enemy.positionAt(robot.roundState.time);
                    // The direction is enemy.bearing flipped by MathUtil.oppositeAngle, not
                    // recomputed from positions.
                    double bearingOpposite = MathUtil.oppositeAngle(enemy.bearing);
                    // The wave shares the enemy's current marker, so onEnemyShot later zeroing
                    // that marker's weight changes these waves too.
                    Weight aim = new Weight(pos, robot.roundState.time, bearingOpposite, bulletVelocity,
                            fireWeight, enemy.marker);
                    robot.enemyWaves.add(aim);
                }
            }

        }
    }

    /**
     * Infers an enemy shot from the energy change since the last call. model.energy holds the last
     * seen energy and model.energyTick the tick of that reading.
     */
    public final void onEnemyShot(EnemyRecord2 enemy, long firstTick, long scanTick)
    {
        // While inactive, neither the energy model nor the enemy marker is touched.
        if (!active)
        {
            return;
        }
        EnergyModel model = enemy.energyModel;

        boolean shotDetected = false;


        double currentEnergy = enemy.energy;
        // An unchanged reading only refreshes energyTick.
        if (currentEnergy != model.energy)
        {
            // A change is examined only when the previous reading is at most 30 ticks old and the
            // scan is past startTick; otherwise the model is just rebased on the new energy.
            if (scanTick - model.energyTick <= 30 && scanTick > Battlefield.startTick)
            {
                // A positive energyDrop means energy fell; model.energy takes the new value before
                // the checks, so every branch below keeps it as the baseline.
                double energyDrop = model.energy - currentEnergy;
                model.energy = currentEnergy;
                // A drop of exactly 16, or any gain, is not read as a shot, but energyTick still
                // advances.
                if (energyDrop != 16.0D && !(energyDrop < 0.0D))
                {
                    // A drop no larger than Rules.MAX_BULLET_POWER is taken as the bullet power
                    // itself.
                    if (energyDrop <= Rules.MAX_BULLET_POWER)
                    {
                        model.power = energyDrop;
                        // The fire tick is taken as gunReadyTick when it lies between the last
                        // reading and now. Otherwise it is the midpoint of the gap. Example:
                        // readings at 100 and 110 give (100 + 110 - 1) / 2 = 104.
                        if (scanTick > model.gunReadyTick && model.gunReadyTick >= model.energyTick)
                        {
                            model.fireTick = model.gunReadyTick;
                            // The next ready tick counts from the fire tick just chosen; e.g. a
                            // gunReadyTick of 104 and a power needing 16 ticks give 120.
                            model.gunReadyTick = MathUtil.ticksForPower(energyDrop) + model.gunReadyTick;
                        } else
                        {
                            model.fireTick = (model.energyTick + scanTick - 1L) / 2L;
                            // In the midpoint case the ready tick counts from the previous
                            // reading, not from the midpoint.
                            model.gunReadyTick = MathUtil.ticksForPower(energyDrop) + model.energyTick;
                        }

                        model.energyTick = scanTick;
                        shotDetected = true;
                    } else if (scanTick > model.gunReadyTick)
                    {
                        // A drop above the maximum power still counts as a shot once the gun
                        // should be ready, but model.power keeps its earlier value.
                        if (model.gunReadyTick >= model.energyTick)
                        {
                            model.fireTick = model.gunReadyTick;
                        } else
                        {
                            model.fireTick = (model.energyTick + scanTick - 1L) / 2L;
                        }

                        // Uses the stored model.power, which this branch leaves unchanged.
                        model.gunReadyTick = MathUtil.ticksForPower(model.power) + model.energyTick;
                        model.energyTick = scanTick;
                        shotDetected = true;
                    } else
                    {
                        // A large drop before the gun is ready is not read as a shot.
                        model.energyTick = scanTick;
                    }
                } else
                {
                    model.energyTick = scanTick;
                }
            } else
            {
                // Stale or pre-start readings only rebase energy and energyTick.
                model.energy = currentEnergy;
                model.energyTick = scanTick;
            }
        } else
        {
            model.energyTick = scanTick;
        }


        // Everything below relies on history near the shot tick; a missing entry raises a
        // NullPointerException, caught at the end, which skips whatever waves were not yet added.
        if (shotDetected)
        {
            try
            {
                long shotTick = enemy.energyModel.fireTick;
                double shotPower = enemy.energyModel.power;
                Point2D enemyPosition;
                // Falls back to the enemy's current position when nothing is recorded at the shot
                // tick.
                if ((enemyPosition = enemy.recordedPositionAt(shotTick)) == null)
                {
                    enemyPosition = enemy.position;
                }
                FoeProfile profile = enemy.profile;
                Snapshot2 shot = new Snapshot2(shotTick, shotPower, enemyPosition);

                // Forget shots older than 100 ticks
                int historySize = profile.history.size();
                // Entries more than 100 ticks older than now are removed; i and historySize step
                // back after each removal so the entry shifted into slot i is checked too.
                for (int i = 0; i < historySize; ++i)
                {
                    if (((Snapshot2) profile.history.get(i)).time + 100L < FoeProfile.robot.roundState.time)
                    {
                        profile.history.remove(i);
                        --i;
                        --historySize;
                    }
                }
                profile.history.add(shot);


                // Ends as the distance from the shooter to the nearest other living enemy at
                // shotTick - 1. It starts at 12000.
                double minDist = 12000.0D;


                // minDist feeds the aimedAtUs test: we count as the target when our distance from
                // the shooter at shotTick - 1 is under minDist + 90; e.g. another enemy at 300 and
                // us at 380 pass, since 380 < 390. With no other tracked enemy minDist stays
                // 12000.
                for (int i = 0; i < EnemyTracker.enemies.size(); ++i)
                {
                    EnemyRecord2 other;
                    if ((other = (EnemyRecord2) EnemyTracker.enemies.get(i)).tracked && other != enemy)
                    {
                        Point2D otherPosition;
                        // Other enemies are placed one tick before the shot, falling back to their
                        // current position.
                        if ((otherPosition = other.recordedPositionAt(shotTick - 1L)) == null)
                        {
                            otherPosition = other.position;
                        }

                        double distance = MathUtil.distance(otherPosition, enemyPosition);
                        if (distance < minDist)
                        {
                            minDist = distance;
                        }
                    }
                }


                // The shot is assumed aimed at us when no other enemy is clearly closer to the shooter
                boolean aimedAtUs = MathUtil.distance(enemyPosition,
                        ((RobotSnapshot) robot.roundState.history.get(new Long(shotTick - 1L))).position) <
                        minDist + 90.0D;


                // Mark the ticks of the firing window as handled
                if (aimedAtUs)
                {
                    // Marks firstTick inclusive up to scanTick exclusive, so fire skips guessing
                    // for those ticks.
                    for (long tick = firstTick;
                         tick < scanTick;
                         ++tick)
                    {
                        // A key is removed only when fire reaches that tick plus 13, one key per
                        // call.
                        this.pendingShots.put(new Long(tick), new Boolean(true));
                    }
                }

                if (aimedAtUs)
                {
                    Point2D shotOrigin;
                    double bulletVel;
                    double shotBearing;


                    // The enemy does not shoot head-on
                    if (!enemy.profile.headOn)
                    {
                        bulletVel = MathUtil.bulletSpeed(shotPower);


                        Marker marker;


                        (marker = new Marker()).weight = MathUtil.bulletDamage(shotPower);
                        // Red marker with the full bulletDamage weight, unlike the 3/26 scaling
                        // used by fire.
                        marker.color = Color.RED;


                        // Our poses one and two ticks before the shot supply position, speed and
                        // turn rate; a missing entry throws and is caught below.
                        RobotSnapshot robotPoseNow = (RobotSnapshot) robot.roundState.history.get(
                                new Long(shotTick - 1L));
                        RobotSnapshot robotPosePast = (RobotSnapshot) robot.roundState.history.get(
                                new Long(shotTick - 2L));
                        shotOrigin = enemy.positionAtTick(new Long(shotTick));


                        // catchRadius is the bullet's reach after each step, starting at 18 - v
                        // and growing by v; e.g. speed 11 gives 7, 18, 29 and so on.
                        double catchRadius = 18.0D - bulletVel;


                        Point2D projectedPosition = robotPoseNow.position;
                        double projectedHeading = robotPoseNow.heading;
                        // Our turn rate from shotTick - 2 to shotTick - 1 is held constant for the
                        // extrapolation.
                        double headingDelta = MathUtil.angleDiff(robotPosePast.heading, robotPoseNow.heading);
                        double robotSpeed = robotPoseNow.velocity;

                        // Each pass moves the projection one tick at constant speed and turn rate.
                        while (true)
                        {
                            projectedHeading = MathUtil.normalizeAngle(projectedHeading + headingDelta);
                            projectedPosition = MathUtil.projectPoint(projectedPosition, robotSpeed, projectedHeading);
                            if (!BattlefieldGeometry.isInsideMargin(projectedPosition))
                            {
                                // Leaving the margin ends the walk with the point pulled back onto
                                // the field, whether or not the bullet could reach it.
                                projectedPosition = BattlefieldGeometry.clampToField(projectedPosition);
                                break;
                            }


                            // Extrapolation continues until the predicted position is inside the bullet striking range.
                            if (MathUtil.distanceSquared(projectedPosition, shotOrigin) < catchRadius *
                                    catchRadius)
                            {
                                break;
                            }
                            catchRadius += bulletVel;
                        }

                        if (enemy.distance < 300.0D)
                        { // At close range keep the aim point away from the walls
                            // The 35 inset is applied after the walk, so it does not change where
                            // the loop stopped.
                            projectedPosition = BattlefieldGeometry.clampInset(projectedPosition, 35.0D);
                        }
                        shotBearing = MathUtil.bearing(shotOrigin, projectedPosition);
                        // Three waves at shotTick - 1, shotTick and shotTick + 1 with weights 0.5, 1
                        // and 0.5, plus a head-on wave at 0.40.
                        Weight wave =
                                new Weight(shotOrigin, shotTick, shotBearing, bulletVel,
                                        1.0D, marker);
                        robot.enemyWaves.add(wave);
                        Weight earlierWave =
                                new Weight(shotOrigin, shotTick - 1L, shotBearing, bulletVel,
                                        0.5D, marker);
                        robot.enemyWaves.add(earlierWave);
                        Weight laterWave =
                                new Weight(shotOrigin, shotTick + 1L, shotBearing, bulletVel,
                                        0.5D, marker);
                        robot.enemyWaves.add(laterWave);
                        Weight headOnWave =
                                new Weight(shotOrigin, shotTick, MathUtil.bearing(shotOrigin,
                                        robotPoseNow.position), bulletVel, 0.40D, marker);
                        robot.enemyWaves.add(headOnWave);
                    } else
                    {
                        // Head-on enemy: assume it aims straight at our recorded positions
                        bulletVel = MathUtil.bulletSpeed(shotPower);
                        // Pink marker with the full bulletDamage weight, set apart from the red
                        // waves of the other branch.
                        Marker headOnMarker = new Marker();


                        headOnMarker.weight = MathUtil.bulletDamage(shotPower);
                        headOnMarker.color = Color.pink;


                        RobotSnapshot robotInstantNow =
                                (RobotSnapshot) robot.roundState.history.get(new Long(shotTick - 1L));
                        // Each head-on wave is added only when the matching history entry exists.
                        if (robotInstantNow != null)
                        {
                            shotOrigin = enemy.positionAtTick(new Long(shotTick));


                            shotBearing =
                                    MathUtil.bearing(shotOrigin, robotInstantNow.position);


                            Weight headOnFromInstant =
                                    new Weight(shotOrigin, shotTick, shotBearing, bulletVel, 1.0D,
                                            headOnMarker);
                            // Both waves carry weight 1.0 and the same bearing, dated shotTick and
                            // shotTick - 1.
                            robot.enemyWaves.add(headOnFromInstant);


                            Weight headOnFromInstantEarly =
                                    new Weight(shotOrigin, shotTick - 1L, shotBearing, bulletVel, 1.0D,
                                            headOnMarker);
                            robot.enemyWaves.add(headOnFromInstantEarly);
                        }


                        RobotSnapshot robotSnapshotThreeAgo;


                        // A second guess aims from the enemy three ticks before the shot at where
                        // we were then, with weight 0.5 but still dated shotTick.
                        if ((robotSnapshotThreeAgo =
                                (RobotSnapshot) robot.roundState.history.get(new Long(shotTick - 3L))) != null)
                        {
                            Point2D earlierPosition = enemy.positionAtTick(new Long(shotTick - 3L));
                            double originalShotHeading =
                                    MathUtil.bearing(earlierPosition, robotSnapshotThreeAgo.position);


                            Weight headOnFromDelayedRadar =
                                    new Weight(earlierPosition, shotTick, originalShotHeading, bulletVel, 0.5D,
                                            headOnMarker);
                            robot.enemyWaves.add(headOnFromDelayedRadar);
                        }


                        RobotSnapshot robotSnapshotFuture;


                        // A third guess uses both positions three ticks after the shot, with
                        // weight 0.3, and exists only when our history already holds that tick.
                        if ((robotSnapshotFuture =
                                (RobotSnapshot) robot.roundState.history.get(new Long(shotTick + 3L))) != null)
                        {
                            Point2D advancedPosition = enemy.positionAtTick(new Long(shotTick + 3L));
                            double originalShotHeading =
                                    MathUtil.bearing(advancedPosition, robotSnapshotFuture.position);
                            Weight headOnFromAdvancedHistory =
                                    new Weight(advancedPosition, shotTick, originalShotHeading, bulletVel, 0.3D,
                                            headOnMarker);
                            robot.enemyWaves.add(headOnFromAdvancedHistory);
                        }
                    }
                }
            } catch (NullPointerException e)
            {
                // Missing history around the shot tick: skip the predictions
            }
        }

        // Runs on every active call, shot or not: zeroing the old marker also changes the waves
        // from fire that share it. A fresh gray marker weighted by bulletDamage of the current
        // power then replaces it.
        if (enemy.marker != null)
        {
            enemy.marker.weight = 0.0D;
        }

        enemy.marker = new Marker();
        enemy.marker.color = Color.GRAY;
        enemy.marker.weight = MathUtil.bulletDamage(enemy.energyModel.power);
    }
}
