/*
 * Drives a Robocode AdvancedRobot: each run-loop pass refreshes its own snapshot, updates the
 * tracked enemy, rebuilds a danger grid when several foes live, feeds a displacement store and a
 * learner, picks a mover and an aiming path, then sends the turn bands and predicted velocity as
 * set* commands before execute(). Helpers get this robot and share state through its public
 * fields. Within a tick roundState.update() runs first, the radar updates before aiming and
 * finishes after it, and roundState.valid is cleared just before execute(). Event handlers adjust
 * energy models, drop resolved shots, judge head-on shooting and save per-enemy data.
 */
package positive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import robocode.AdvancedRobot;
import robocode.BattleEndedEvent;
import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.RobocodeFileOutputStream;
import robocode.RobotDeathEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.SkippedTurnEvent;
import robocode.WinEvent;

/**
 * All helper objects below are created with this instance, and the shown code reaches back through
 * fields such as robot, portia and owner, so the public fields here act as shared state that
 * several components read or write.
 */
public final class Portia
extends AdvancedRobot
{
    /**
     * roundState is refreshed by update() at the top of each tick and also inside onHitByBullet,
     * onHitRobot and onPaint; it carries time, position, energy, headings, foe count, the won,
     * dead and ended flags and a history map of our snapshots keyed by tick.
     */
    public final RoundState roundState = new RoundState(this);
    public MovementController movement = new MovementController(this);
    /**
     * velocityTracker holds the current velocity and the reachable range maxBack..maxAhead for the
     * next tick, recomputed each pass of the loop before getPrediction() is read at the end of it.
     */
    public VelocityClamp velocityTracker = new VelocityClamp(this);
    /**
     * turnControl holds three cumulative turn bands, body, body plus gun, and body plus gun plus
     * radar, rebuilt each tick; their maxima are sent as the turn commands when the tick ends.
     */
    public AngleBands turnControl = new AngleBands(this);
    public GunState gunState;
    /**
     * bulletTracker fires our shots and keeps them in shots until a hit, miss or interception
     * event removes them.
     */
    public WaveManager bulletTracker;
    private RetreatMover retreatMover;
    public GunController radarController;
    private GunSystem gunSystem;
    private WallSmoother wallSmoother;
    private SurfMover surfMover;
    private DodgeMover dodgeMover;
    /**
     * enemyState mirrors the tracked foe: current and previous snapshots, a per-tick snapshot map,
     * distance, bearing, lateral velocity, and the continuous flag and consecutiveScans counter
     * that gate the pattern store and learner.
     */
    public EnemyState enemyState;
    public ShotPlanner movePlanner;
    public FallbackGun fallbackGun;
    public FireTracker fireTracker;
    /**
     * enemyWaves is pruned each tick and drawn in onPaint.
     */
    public BulletHistory enemyWaves;
    public BattlefieldInfo battlefieldInfo;
    private GhostWaveTracker ghostWaves;
    private FeatureExtractor patternGun;
    /**
     * visitedPoints holds the projected path of the last gun that fired, drawn by onPaint.
     */
    public VisitedPoints visitedPoints;
    public Learner learner;
    /**
     * retreating latches in one-on-one play once gunState.noBulletsInFlight holds and the foe is
     * almost out of energy, and stays set while its energy stays below 0.6; it keeps its value on
     * ticks the condition is not checked.
     */
    private boolean retreating;
    /**
     * firstRun is static, so it outlives each robot instance built from the same loaded class;
     * only the first run() call loads and prints Diagnostics.
     */
    private static boolean firstRun;
    public boolean painted;

    /**
     * Sets firstRun when the class is first initialised and asks the JVM for a collection;
     * System.gc() is only a request.
     */
    static
    {
        firstRun = true;
        System.gc();
    }

    /**
     * Field initialisers for roundState, movement, velocityTracker and turnControl run before this
     * body, so those already exist when the other helpers receive this. The RobotRef and
     * RobotHandle objects are not kept in any field.
     */
    public Portia()
    {
        new RobotRef(this);
        gunState = new GunState(this);
        bulletTracker = new WaveManager(this);
        retreatMover = new RetreatMover(this);
        radarController = new GunController(this);
        gunSystem = new GunSystem(this);
        wallSmoother = new WallSmoother(this);
        surfMover = new SurfMover(this);
        dodgeMover = new DodgeMover(this);
        enemyState = new EnemyState(this);
        movePlanner = new ShotPlanner(this);
        new RobotHandle(this);
        fallbackGun = new FallbackGun(this);
        fireTracker = new FireTracker(this);
        enemyWaves = new BulletHistory(this);
        battlefieldInfo = new BattlefieldInfo(this);
        ghostWaves = new GhostWaveTracker(this);
        patternGun = new FeatureExtractor(this);
        visitedPoints = new VisitedPoints();
        learner = new Learner(this);
        retreating = false;
        painted = false;
    }

    /**
     * Plays one round: resets static and per-round state, then loops once per tick until the round
     * is won with no bullets of ours in flight or the robot dies. A RuntimeException from the tick
     * body is logged to Diagnostics and rethrown, which ends the loop.
     */
    public final void run()
    {
        setColors(new Color(51, 102, 102), new Color(0, 51, 0), new Color(204, 255, 204), Color.white, Color.LIGHT_GRAY);
        // Battlefield, ShotStats, EnergyTracker and FoeProfile keep static references, so each
        // round points them at the current instance again before any helper reads them.
        Battlefield.initialize(this);
        ShotStats.reset(this);
        EnergyTracker.setRobot(this);
        FoeProfile.robot = this;
        // Our snapshot history starts empty each round, and roundNum is read before the first
        // update() of the round.
        roundState.history = new HashMap();
        roundState.valid = false;
        roundState.roundNum = roundState.robot.getRoundNum();
        roundState.update();
        turnControl.portia.setAdjustGunForRobotTurn(true);
        turnControl.portia.setAdjustRadarForGunTurn(true);
        gunState.energyAdjustment = 0.0D;
        gunState.enemyEnergy = 0.0D;
        gunState.origin = new Point2D(0.0D, 0.0D);
        // Robocode starts every gun at heat 3.0; this adds one cooling step on top of that for the
        // foe's gun.
        gunState.enemyGunHeat = 3D + Battlefield.gunCoolingRate;
        // The energy grid exists only when more than one foe started the round; the per-tick
        // rebuild checks the same count and the painter checks for a null grid.
        if(Battlefield.othersCount > 1L)
        {
            // Split the field into cells of roughly 40 units
            EnergyGrid eg = gunSystem.grid;
            eg.robot = gunSystem.robot;
            // Cell counts round up so cells never exceed 40 units: an 800 by 600 field gives 20 by
            // 15 cells of exactly 40, while an 810-wide field gives 21 columns of about 38.6.
            int columns = (int)Math.ceil(Battlefield.fieldWidth / 40D);
            int rows = (int)Math.ceil(Battlefield.fieldHeight / 40D);
            eg.columns = columns;
            eg.rows = rows;
            eg.cellWidth = Battlefield.fieldWidth / columns;
            eg.cellHeight = Battlefield.fieldHeight / rows;
            eg.grid = new GridCell[eg.columns][eg.rows];
            for(int col = 0; col < eg.columns; col++)
            {
                for(int row = 0; row < eg.rows; row++)
                    eg.grid[col][row] = new GridCell(new Point2D(eg.cellWidth / 2D + col * eg.cellWidth, eg.cellHeight / 2D + row * eg.cellHeight));
            }
        }
        // The radar starts clockwise when the signed angle from our heading to the bearing of the
        // field centre is positive.
        radarController.clockwise = MathUtil.angleDiff(GunController.owner.roundState.heading, MathUtil.bearing(GunController.owner.roundState.position, Battlefield.fieldCenter)) > 0.0D;
        Cleanup.prepare(this);
        BulletPainter.bullets = new ArrayList();
        BulletPainter.robot = this;
        AnalyticsWeights.init();
        EnemyTracker.initialize(this);
        surfMover.firePower = 0.0D;
        // Diagnostics are loaded and printed once, on the first round of this class load.
        if(firstRun)
        {
            firstRun = false;
            Diagnostics.load(this);
            out.println(Diagnostics.describe());
        }
        while(true)
        {
            // Each tick begins by capturing our own state; every later step reads roundState, so
            // this call must stay first.
            roundState.update();
            // Once the round is won with gunState.noBulletsInFlight set, or the robot has died, all turning
            // and motion is zeroed and run returns. No further commands are sent this round.
            if(roundState.won && gunState.noBulletsInFlight || roundState.dead)
            {
                setTurnRight(0.0D);
                setTurnGunRight(0.0D);
                setTurnRadarRight(0.0D);
                setStop(true);
                return;
            }
            // movement refreshes whichever direction it is currently driving.
            if(movement.reversed)
                movement.refreshReversed();
            else
                movement.refreshForward();
            // Reachable velocity range for the next tick
            velocityTracker.velocity = VelocityClamp.robot.getVelocity();
            velocityTracker.readOnly = false;
            // Forward: the next tick can reach velocity + 1 (Rules.ACCELERATION) capped at 8, or
            // velocity - 2 (Rules.DECELERATION) but no lower than -1. At velocity 5 the range is 3
            // to 6; at 8 it is 6 to 8; at 1 it is -1 to 2.
            if(velocityTracker.velocity > 0.0D)
            {
                velocityTracker.maxAhead = velocityTracker.velocity + Rules.ACCELERATION;
                if(velocityTracker.maxAhead > Rules.MAX_VELOCITY)
                    velocityTracker.maxAhead = Rules.MAX_VELOCITY;
                velocityTracker.maxBack = velocityTracker.velocity - Rules.DECELERATION;
                if(velocityTracker.maxBack < -1D)
                    velocityTracker.maxBack = -1D;
            } else
            {
                // Zero or backward mirrors the forward case: at velocity 0 the range is -1 to 1 (2
                // is capped to 1), at -3 it is -4 to -1, and at -8 it is -8 to -6.
                velocityTracker.maxBack = velocityTracker.velocity - Rules.ACCELERATION;
                if(velocityTracker.maxBack < -Rules.MAX_VELOCITY)
                    velocityTracker.maxBack = -Rules.MAX_VELOCITY;
                velocityTracker.maxAhead = velocityTracker.velocity + Rules.DECELERATION;
                if(velocityTracker.maxAhead > 1.0D)
                    velocityTracker.maxAhead = 1.0D;
            }
            // The bands grow outward: the gun band adds Rules.GUN_TURN_RATE (20 degrees) to the
            // body's limit and the radar band adds Rules.RADAR_TURN_RATE (45 degrees) on top, with
            // each minimum the negative of its maximum.
            turnControl.primaryMax = MathUtil.maxTurnRate(turnControl.portia.getVelocity());
            turnControl.secondaryMax = turnControl.primaryMax + Rules.GUN_TURN_RATE;
            turnControl.tertiaryMax = turnControl.secondaryMax + Rules.RADAR_TURN_RATE;
            turnControl.primaryMin = -turnControl.primaryMax;
            turnControl.secondaryMin = -turnControl.secondaryMax;
            turnControl.tertiaryMin = -turnControl.tertiaryMax;
            // Whole ticks until the gun can fire: heat 1.6 with a cooling rate of 0.1 gives 16,
            // and any heat above zero rounds up to at least 1.
            RobotRef.ticksUntilGunCool = (long)Math.ceil(RobotRef.portia.getGunHeat() / Battlefield.gunCoolingRate);
            try
            {
                // Energy tracking runs before the active list is refreshed, and both come before
                // target selection.
                EnergyTracker.tick();
                EnemyTracker.refreshActive();
                // When no target is set, one foe remains and exactly one enemy is active, that
                // enemy becomes the target and enemyState points at its snapshot map rather than a
                // separate one.
                if(enemyState.target == null && enemyState.robot.roundState.others == 1L && EnemyTracker.activeEnemies.size() == 1)
                {
                    enemyState.target = (EnemyRecord2)EnemyTracker.activeEnemies.get(0);
                    enemyState.snapshots = enemyState.target.snapshots;
                }
                // Only a scanned target refreshes enemyState; otherwise the previous tick's values
                // remain.
                if(enemyState.target != null && enemyState.target.scanned)
                {
                    enemyState.distance = enemyState.target.distance;
                    enemyState.bearing = enemyState.target.bearing;
                    enemyState.position = enemyState.target.position;
                    RobotSnapshot cur = new RobotSnapshot();
                    cur.energy = enemyState.target.energy;
                    cur.heading = enemyState.target.heading;
                    cur.name = enemyState.target.name;
                    cur.position = enemyState.target.position;
                    cur.velocity = enemyState.target.velocity;
                    cur.time = enemyState.target.lastScanTime;
                    if(cur.velocity != 0.0D)
                        enemyState.lastVelocity = cur.velocity;
                    // The position is clamped into the field before it is stored or used for
                    // bounds.
                    cur.position = BattlefieldGeometry.clampToField(cur.position);
                    // A snapshot is stored only when the scan belongs to this very tick, so the
                    // tick-keyed map never receives a stale repeat.
                    if(enemyState.robot.roundState.time == cur.time)
                    {
                        enemyState.snapshots.put(new Long(enemyState.robot.roundState.time), cur);
                    }
                    // Bounds form a 36 by 36 box around the foe's centre, 18 units each way.
                    enemyState.bounds = new Bounds();
                    enemyState.bounds.minX = cur.position.posX - 18D;
                    enemyState.bounds.maxX = cur.position.posX + 18D;
                    enemyState.bounds.minY = cur.position.posY - 18D;
                    enemyState.bounds.maxY = cur.position.posY + 18D;
                    // Lateral velocity is the part of the foe's speed across our line of sight:
                    // speed 8 at 90 degrees off the bearing gives 8, at 30 degrees gives 4. The
                    // last non-zero value is kept for direction choices later in the tick.
                    enemyState.lateralVelocity = cur.velocity * MathUtil.sinDeg(cur.heading - enemyState.bearing);
                    if(enemyState.lateralVelocity != 0.0D)
                        enemyState.lastLateralVelocity = enemyState.lateralVelocity;
                    enemyState.disabled = enemyState.target.disabled;
                    enemyState.bulletWillHit = enemyState.target.bulletWillHit;
                    // highEnergy is only ever set to true here and never cleared on this path. One
                    // sighting above 22 energy while disabled keeps it true.
                    if(enemyState.disabled && cur.energy > 22D)
                        enemyState.highEnergy = true;
                    // Four cases: the first sighting starts tracking; a scan not from this tick
                    // marks the data not updated; a scan from this tick after a gap restarts the
                    // unbroken count; a scan exactly one tick after the last adds to it. Only the
                    // last case sets continuous, which the pattern store and learner require.
                    if(enemyState.current == null)
                    {
                        enemyState.current = cur;
                        enemyState.consecutiveScans = 0L;
                        enemyState.continuous = false;
                        enemyState.enemyKnown = true;
                        enemyState.updated = true;
                        enemyState.previous = null;
                    } else
                    if(cur.time != enemyState.robot.roundState.time)
                    {
                        enemyState.updated = false;
                        enemyState.continuous = false;
                        enemyState.consecutiveScans = 0L;
                    } else
                    if(cur.time != enemyState.current.time + 1L)
                    {
                        enemyState.updated = true;
                        enemyState.continuous = false;
                        enemyState.consecutiveScans = 0L;
                        enemyState.previous = enemyState.current;
                        enemyState.current = cur;
                    } else
                    {
                        enemyState.updated = true;
                        enemyState.continuous = true;
                        enemyState.consecutiveScans++;
                        enemyState.previous = enemyState.current;
                        enemyState.current = cur;
                    }
                }
                // Foe waves are pruned and the radar updated ahead of the grid, movement and
                // aiming steps.
                enemyWaves.prune();
                radarController.update();
                if(Battlefield.othersCount > 1L)
                {
                    // Rebuild the danger grid from enemies, corners and distance to the center
                    EnergyGrid eg = gunSystem.grid;
                    // Danger is rebuilt from zero every tick, so nothing carries over between
                    // ticks.
                    for(int col = 0; col < eg.columns; col++)
                    {
                        GridCell cells[] = eg.grid[col];
                        for(int row = 0; row < eg.rows; row++)
                            cells[row].danger = 0.0D;
                    }

                    int count = EnemyTracker.enemies.size();
                    for(int i = 0; i < count; i++)
                    {
                        EnemyRecord2 enemy = (EnemyRecord2)EnemyTracker.enemies.get(i);
                        if(!enemy.tracked)
                            continue;
                        // A foe counts as harmless when below 8 energy, more than 30 ticks past
                        // its energy model's fireTick, and weaker than us.
                        boolean harmless = enemy.energy < 8D && eg.robot.roundState.time - enemy.energyModel.fireTick > 30L && enemy.energy < eg.robot.roundState.energy;
                        double weight;
                        // Weight grows with energy: 8 energy gives 8.01 / 16, about 0.50, capped
                        // at 0.9 below 16. From 16 up, 0.9 + energy / 100 is already above 1, so
                        // the weight comes out as 1.
                        if(enemy.energy < 16D)
                            weight = Math.min(0.9D, (enemy.energy + 0.01D) / 16D);
                        else
                            weight = Math.min(1.0D, 0.9D + enemy.energy / 100D);
                        // With exactly two foes left the weight shrinks a thousandfold, so these
                        // terms barely register.
                        if(eg.robot.roundState.others == 2L)
                            weight *= 0.001D;
                        if(!harmless)
                        {
                            // The distance to the nearest other tracked foe sets the radius of the
                            // crowd terms; a foe with no tracked neighbour gets none of them.
                            double nearest = Double.POSITIVE_INFINITY;
                            for(int j = 0; j < EnemyTracker.enemies.size(); j++)
                            {
                                EnemyRecord2 other = (EnemyRecord2)EnemyTracker.enemies.get(j);
                                double distance;
                                if(other.tracked && j != i && (distance = MathUtil.distance(enemy.position, other.position)) < nearest)
                                    nearest = distance;
                            }

                            if(nearest != Double.POSITIVE_INFINITY)
                            {
                                // Radius is clamped to 100..900 and falloff shrinks as it grows:
                                // radius 400 gives (1 - 20/30) * 0.4 + 0.6, about 0.73; radius 900
                                // gives 0.6; radius 100 about 0.87.
                                double radius = Math.max(100D, Math.min(900D, nearest));
                                double falloff = (1.0D - Math.sqrt(radius) / 30D) * 0.4D + 0.6D;
                                eg.addWeightedValue(enemy.position, radius, weight * 8D, falloff * 8D * weight);
                                eg.addWeightedValue(enemy.position, radius + 72D, weight * 6D, falloff * 6D * weight);
                            }
                        } else
                        {
                            // A harmless foe instead adds -4 over a 900 radius.
                            eg.addWeightedValue(enemy.position, 900D, -4D, 0.0D);
                        }
                        // Every tracked foe, harmless or not, also gets a 180 radius term and a
                        // strong 52 radius term, both scaled by weight.
                        eg.addWeightedValue(enemy.position, 180D, weight * 16D, weight * 4D);
                        eg.addWeightedValue(enemy.position, 52D, weight * 1000D, weight * 999D);
                    }

                    // Corner terms apply only with ten or fewer foes left, and only to corners
                    // with no active foe within 100 units (10000 is 100 squared).
                    if(eg.robot.roundState.others <= 10L)
                    {
                        Point2D corners[] = new Point2D[4];
                        corners[0] = Battlefield.topLeftCorner;
                        corners[1] = Battlefield.topRightCorner;
                        corners[2] = Battlefield.bottomLeftCorner;
                        corners[3] = Battlefield.bottomRightCorner;
                        for(int i = 0; i < corners.length; i++)
                        {
                            Point2D pt = corners[i];
                            double nearestSq = Double.POSITIVE_INFINITY;
                            for(int j = 0; j < EnemyTracker.activeEnemies.size(); j++)
                                nearestSq = MathUtil.min(nearestSq, MathUtil.distanceSquared(((EnemyRecord2)EnemyTracker.activeEnemies.get(j)).position, pt));

                            if(nearestSq > 10000D)
                            {
                                double nearest = Math.sqrt(nearestSq);
                                // The radius is half the nearest foe's distance less 100, at most
                                // 140: a foe 300 away gives 50, one 480 or farther gives 140. With
                                // no active foes the distance is infinite and the radius is 140.
                                eg.addWeightedValue(corners[i], MathUtil.min(140D, nearest / 2D - 100D), 1.0D, 0.0D);
                            }
                        }

                    }
                    // Centre terms weigh 10 for the first 12 ticks after Battlefield.startTick,
                    // then drop to 0.05.
                    double normalWeight = eg.robot.roundState.time >= Battlefield.startTick + 12L ? 0.05D : 10D;
                    double cx = Battlefield.fieldCenter.posX;
                    double cy = Battlefield.fieldCenter.posY;
                    for(int col = 0; col < eg.columns; col++)
                    {
                        GridCell cells[] = eg.grid[col];
                        for(int row = 0; row < eg.rows; row++)
                        {
                            GridCell currentCell = cells[row];
                            Point2D center = currentCell.point;
                            double dx = Math.abs(center.posX - cx);
                            double dy = Math.abs(center.posY - cy);
                            double minD;
                            double maxD;
                            // The longer offset is weighted by 0.8 under the square root: a cell
                            // 300 across and 100 up from the centre gives sqrt(100² + 0.8 · 300²),
                            // about 286; with a diagonal of 1000 and normalWeight 0.05 it gains
                            // about 0.036 danger.
                            if(dx > dy)
                            {
                                maxD = dx;
                                minD = dy;
                            } else
                            {
                                maxD = dy;
                                minD = dx;
                            }
                            double aspectDist = Math.sqrt(minD * minD + maxD * maxD * 0.8D);
                            double centerRatio = aspectDist / Battlefield.diagonal;
                            currentCell.danger += (1.0D - centerRatio) * normalWeight;
                        }

                    }

                }
                // fireTracker.fire() runs before gunState.update(), and both run before the
                // pattern store reads this tick's snapshots.
                fireTracker.fire();
                gunState.update();
                FeatureExtractor ex = patternGun;
                // The pattern store only works on unbroken scans; after a gap, pending patterns
                // wait for a later continuous tick.
                if(ex.robot.enemyState.continuous)
                {
                    long currentTick = ex.robot.roundState.time;
                    // lastStopTime starts at the first unbroken tick and then follows every tick
                    // the foe moves at speed 1 or less.
                    if(ex.lastStopTime == -1L)
                        ex.lastStopTime = currentTick;
                    else
                    if(MathUtil.magnitude(ex.robot.enemyState.current.velocity) <= 1.0D)
                        ex.lastStopTime = currentTick;
                    // Both resolving an old pattern and creating a new one need this tick's
                    // snapshot of the foe.
                    RobotSnapshot snapshot = (RobotSnapshot)ex.robot.enemyState.snapshots.get(currentTick);
                    if(snapshot != null)
                    {
                        // Once a pattern is ten ticks old, store the enemy's actual displacement for it
                        if(ex.pending.size() >= 10)
                        {
                            Pattern old = (Pattern)ex.pending.get(0);
                            Point2D reached = snapshot.position;
                            double distance;
                            double angle;
                            if((distance = MathUtil.distance(old.source.position, reached)) == 0.0D)
                                angle = 0.0D;
                            else
                                angle = MathUtil.angleDiff(old.source.heading, MathUtil.bearing(old.source.position, reached));
                            // Each resolved pattern stores the source velocity, its heading
                            // change, and the displacement as a distance plus an angle from the
                            // source heading; a foe that did not move stores angle 0.
                            ex.tree.insert(old.values, new Geom(old.source.velocity, old.headingDelta, distance, angle));
                            ex.pending.remove(0);
                        }
                        RobotSnapshot snap9;
                        RobotSnapshot snap1;
                        RobotSnapshot snap2;
                        RobotSnapshot selfSnap;
                        // A new pattern needs foe snapshots 1, 2 and 9 ticks back plus our own
                        // snapshot 1 tick back; features use the frame of the 1-tick-back state,
                        // while the target state is mapped through a Mirror2 built from
                        // lastVelocity.
                        if((snap9 = (RobotSnapshot)ex.robot.enemyState.snapshots.get(currentTick - 9L)) != null && (snap1 = (RobotSnapshot)ex.robot.enemyState.snapshots.get(currentTick - 1L)) != null && (snap2 = (RobotSnapshot)ex.robot.enemyState.snapshots.get(currentTick - 2L)) != null && (selfSnap = (RobotSnapshot)ex.robot.roundState.history.get(currentTick - 1L)) != null)
                        {
                            KinematicState target = (new Mirror2(ex.robot.enemyState.lastVelocity)).toLocal(snapshot.toState());
                            Mirror2 m1 = new Mirror2(snap1.toState());
                            KinematicState s1 = m1.toLocal(snap1.toState());
                            double features[] = FeatureExtractor.computeFeatures(s1, m1.toLocal(snap2.toState()), m1.toLocal(snap9.toState()), selfSnap.position);
                            ex.pending.add(new Pattern(features, target, MathUtil.angleDiff(s1.heading, target.heading)));
                        }
                    }
                }
                if(learner.robot.enemyState.target != null)
                {
                    // Learning runs only after 10 unbroken scans, before the round ends, and while
                    // the enemy is not disabled. Otherwise all path and record state
                    // is cleared, so a gap in scans never links two separate path segments.
                    if(learner.robot.enemyState.consecutiveScans >= 10L && !learner.robot.roundState.ended && !learner.robot.enemyState.disabled)
                    {
                        // A foe moving backwards gets its heading flipped, so the path follows its
                        // direction of travel rather than its body facing.
                        double heading = learner.robot.enemyState.current.heading;
                        if(learner.robot.enemyState.lastVelocity < 0.0D)
                            heading = MathUtil.oppositeAngle(heading);
                        // Each tick appends a node to two linked paths, one as seen and one with
                        // mirrored position and heading; the new record points into one of them.
                        Wave node = new Wave(learner.robot.enemyState.current.position, heading);
                        if(learner.path != null)
                            learner.path.next = node;
                        learner.path = node;
                        Wave mirroredNode = new Wave(Snapshot2.mirrorPosition(learner.robot.enemyState.current.position), Snapshot2.mirrorAngle(heading));
                        if(learner.mirroredPath != null)
                            learner.mirroredPath.next = mirroredNode;
                        learner.mirroredPath = mirroredNode;
                        learner.previousRecord = learner.currentRecord;
                        learner.currentRecord = null;
                        // A record filed under the current tick is moved into the target's
                        // neighbour store with its path, then removed so it is inserted once.
                        if(learner.records.containsKey(learner.robot.roundState.time))
                        {
                            ShotRecord prev = (ShotRecord)learner.records.get(learner.robot.roundState.time);
                            learner.robot.enemyState.target.learning.neighbours.insert(prev.values, prev.path);
                            learner.records.remove(Long.valueOf(learner.robot.roundState.time));
                        }
                        KinematicState currentState = learner.robot.enemyState.current.toState();
                        // The frame is built from our position and the foe's state, flipped by the
                        // sign of the last lateral velocity; the foe state, our position and the
                        // past snapshots are all expressed in it before features are computed.
                        learner.frame = new Kinematics(learner.robot.roundState.position, currentState, learner.robot.enemyState.lastLateralVelocity > 0.0D);
                        learner.state = learner.frame.relative(currentState);
                        learner.selfPosition = learner.frame.relative(((RobotSnapshot)learner.robot.roundState.history.get(learner.robot.roundState.time)).toState()).position;
                        double enemyDistance = learner.robot.enemyState.distance;
                        double bearingToEnemy = MathUtil.bearing(learner.selfPosition, learner.state.position);
                        double velocity = learner.state.velocity;
                        double lateralComponent = MathUtil.sinDeg(learner.state.heading - bearingToEnemy);
                        double radialComponent = MathUtil.cosDeg(learner.state.heading - bearingToEnemy);
                        double wallDistance = BattlefieldGeometry.distanceToWall(learner.state.position, learner.state.heading);
                        // The 10-scan gate means snapshots were stored on each of the recent
                        // unbroken ticks, which these lookups at time - 1 and time - 9 depend on.
                        double previousVelocity = learner.frame.relative(((RobotSnapshot)learner.robot.enemyState.snapshots.get(learner.robot.roundState.time - 1L)).toState()).velocity;
                        double velocityChange = learner.state.velocity - previousVelocity;
                        KinematicState sM9 = learner.frame.relative(((RobotSnapshot)learner.robot.enemyState.snapshots.get(Long.valueOf(learner.robot.roundState.time - 9L))).toState());
                        double headingChange = MathUtil.absAngleDiff(sM9.heading, learner.state.heading);
                        double displacement = MathUtil.distance(sM9.position, learner.state.position);
                        // Features mostly fall in 0..1: a wall 110 ahead gives 0.5, a foe 350 away
                        // gives 0.25, 72 units covered in 9 ticks gives 1.0, and a velocity change
                        // of 0 gives 1/3, with clamped changes -2..1 mapping to -1/3..2/3. Lateral
                        // and radial parts are sine and cosine, the radial one scaled by 0.2.
                        learner.features = new double[8];
                        learner.features[0] = lateralComponent;
                        learner.features[1] = radialComponent * 0.2D;
                        learner.features[2] = MathUtil.min(1.0D, wallDistance / 220D);
                        learner.features[3] = MathUtil.min(enemyDistance / 700D, 1.0D) * 0.5D;
                        learner.features[4] = velocity / Rules.MAX_VELOCITY;
                        learner.features[5] = headingChange / 180D;
                        learner.features[6] = displacement / 72D;
                        learner.features[7] = (MathUtil.max(-2D, MathUtil.min(1.0D, velocityChange)) + 1.0D) / 3D;
                        // Negative last lateral velocity picks the mirrored path for the new
                        // record; otherwise the plain path is used.
                        learner.mirrored = learner.robot.enemyState.lastLateralVelocity < 0.0D;
                        Wave recordPath;
                        if(learner.mirrored)
                            recordPath = learner.mirroredPath;
                        else
                            recordPath = learner.path;
                        learner.currentRecord = new ShotRecord(learner.features, recordPath);
                    } else
                    {
                        learner.previousRecord = null;
                        learner.currentRecord = null;
                        learner.features = null;
                        learner.path = null;
                        learner.mirroredPath = null;
                        learner.records.clear();
                    }
                }
                // Retreat is reconsidered only in one-on-one play with an unbroken scan. With us
                // at 0.1 energy or less and the foe at 0.6 or less it follows noBulletsInFlight
                // directly; otherwise it starts when no bullets are in flight and the foe is under
                // 0.03, and holds while the foe stays under 0.6.
                if(roundState.others == 1L && enemyState.continuous)
                {
                    if(roundState.energy <= 0.1D && enemyState.current.energy <= 0.6D)
                        retreating = gunState.noBulletsInFlight;
                    else
                        retreating = gunState.noBulletsInFlight && enemyState.current.energy < 0.03D || retreating && enemyState.current.energy < 0.6D;
                }
                // Melee uses gunSystem.move(); one-on-one uses retreatMover while retreating and
                // fallbackGun.move() otherwise.
                if(roundState.others > 1L)
                    gunSystem.move();
                else
                if(retreating)
                    retreatMover.move();
                else
                    fallbackGun.move();
// The label lets the ghost-wave path leave all aiming early while still reaching
// radarController.finishTurn().
aiming:
                {
                    // In melee surfMover.surf() or dodgeMover.dodge() handles this step;
                    // one-on-one it tries, in order, the round-end body turn, the disabled-foe
                    // gun, the learner, the pattern gun once it has at least 5 entries, and
                    // finally the ghost-wave gun.
                    if(roundState.others > 1L)
                    {
                        if(SurfMover.shouldSurf())
                            surfMover.surf();
                        else
                            dodgeMover.dodge();
                    } else
                    if(roundState.ended)
                        turnControl.turnBodyTo(0.0D);
                    else
                    if(enemyState.disabled)
                    {
                        // A disabled foe is aimed at where one tick of drift from its heading and
                        // velocity, clamped to the field, puts it, measured from our predicted
                        // position.
                        WallSmoother tracker = wallSmoother;
                        Point2D gunOrigin = tracker.robot.roundState.predictPosition();
                        Point2D enemyNext = BattlefieldGeometry.driftAndClamp(tracker.robot.enemyState.current.position, tracker.robot.enemyState.current.heading, tracker.robot.enemyState.current.velocity);
                        // Fire only with a cool gun and, when the foe has been seen above 22
                        // energy while disabled, only if its speed is at most the fixed small
                        // threshold.
                        if(RobotRef.ticksUntilGunCool == 0L && (!tracker.robot.enemyState.highEnergy || !(MathUtil.magnitude(tracker.robot.enemyState.current.velocity) > 0.174311926605504D)))
                        {
                            double bearingToEnemy = MathUtil.bearing(gunOrigin, enemyNext);
                            // The shot is taken only once the gun already points at that bearing;
                            // otherwise the turn at the end of this branch keeps closing the gap.
                            if(MathUtil.approxEqual(tracker.robot.roundState.gunHeading, bearingToEnemy))
                            {
                                double energy = tracker.robot.roundState.energy;
                                double power;
                                // If one of our bullets will already hit the disabled enemy while
                                // we hold more than 10 energy, power becomes 0 and nothing is fired.
                                if(!tracker.robot.enemyState.bulletWillHit || !(energy > 10D))
                                {
                                    // With none of our bullets in flight, any energy above 0.3
                                    // allows a maximum-power shot.
                                    if(tracker.robot.gunState.noBulletsInFlight)
                                    {
                                        if(tracker.robot.roundState.energy > 0.3D)
                                            power = Rules.MAX_BULLET_POWER;
                                        else
                                            power = 0.0D;
                                    } else
                                    {
                                        // With shots already flying, power depends on energy and
                                        // range: above 90 energy always 3; above 52 gives 3 under
                                        // 160, about 1 under 300, else none; above 30 stretches
                                        // the about-1 band to 481.32; above 0.11 gives about 0.1.
                                        // For example, 40 energy at 200 range fires about 1.
                                        double enemyDistance = tracker.robot.enemyState.distance;
                                        if(energy > 90D)
                                            power = Rules.MAX_BULLET_POWER;
                                        else
                                        if(energy > 52D)
                                        {
                                            if(enemyDistance < 160D)
                                                power = Rules.MAX_BULLET_POWER;
                                            else
                                            if(enemyDistance < 300D)
                                                power = 0.9999988877745D;
                                            else
                                                power = 0.0D;
                                        } else
                                        if(energy > 30D)
                                        {
                                            if(enemyDistance < 160D)
                                                power = Rules.MAX_BULLET_POWER;
                                            else
                                            if(enemyDistance < 481.322541D)
                                                power = 0.9999988877745D;
                                            else
                                                power = 0.0D;
                                        } else
                                        if(energy > 0.110000123334D)
                                            power = 0.100000123334D;
                                        else
                                            power = 0.0D;
                                    }
                                } else
                                {
                                    power = 0.0D;
                                }
                                // A zero power means no shot this tick.
                                if(power > 0.0D)
                                    tracker.robot.bulletTracker.fire(power);
                            }
                        }
                        // The gun keeps tracking the drift point every tick, whether or not a shot
                        // went out.
                        double preferredAngle = MathUtil.bearing(gunOrigin, enemyNext);
                        tracker.robot.turnControl.turnGunTo(preferredAngle);
                    } else
                    if(!learner.tryFire())
                    {
                        // The pattern gun needs at least 5 stored displacements; with fewer, the
                        // ghost-wave gun aims instead.
                        if(patternGun.tree.size >= 5)
                        {
                            FeatureExtractor gun = patternGun;
                            double energy = gun.robot.roundState.energy;
                            // maxPower stays just under our own energy, under 3, and under what
                            // powerToKill gives for slightly less than the foe's energy.
                            double maxPower = MathUtil.min(energy - 0.01001D, MathUtil.min(2.9999888756412325D, MathUtil.powerToKill(gun.robot.enemyState.current.energy - 0.009999999999994D)));
                            double enemyDistance = gun.robot.enemyState.distance;
                            double ticks;
                            // gun.power and aimAngle come from earlier ticks: a shot goes out only
                            // when the gun is cool, that power is at least 0.1 and the gun already
                            // points at aimAngle; a successful shot hands its projected path to
                            // visitedPoints and queues it for painting.
                            if((ticks = RobotRef.ticksUntilGunCool) == 0.0D && gun.power >= Rules.MIN_BULLET_POWER && MathUtil.approxEqual(gun.robot.roundState.gunHeading, gun.aimAngle))
                            {
                                if(gun.robot.bulletTracker.fire(gun.power) != null)
                                {
                                    gun.robot.visitedPoints.points = gun.trace;
                                    BulletPainter.queueShot(gun.robot.roundState.position, gun.predicted, gun.power, Color.white);
                                }
                            } else
                            if(ticks <= 4D)
                            {
                                // Replay the nearest recorded displacements until the bullet would reach the enemy
                                Point2D origin = gun.robot.roundState.predictPosition();
                                // Projection runs when the gun is 4 or fewer ticks from cool.
                                // Under Robocode's 20 - 3 · power rule a planned power of 2 flies
                                // at 14 per tick.
                                double bulletSpeed = MathUtil.bulletSpeed(gun.power);
                                ArrayList trace = new ArrayList();
                                long time = gun.robot.roundState.time;
                                RobotSnapshot snap0;
                                double angle;
                                if((snap0 = (RobotSnapshot)gun.robot.enemyState.snapshots.get(time)) != null)
                                {
                                    KinematicState s0 = snap0.toState();
                                    Mirror2 mirror = new Mirror2(new KinematicState(s0.position, s0.heading, gun.robot.enemyState.lastVelocity));
                                    KinematicState state = mirror.toLocal(s0);
                                    trace.add(state);
                                    // The history gathers the current state plus 10 earlier
                                    // snapshots, all mapped through the mirror built from the
                                    // current state and lastVelocity; any missing tick gives angle
                                    // -1.
                                    int back = 1;
                                    while(true)
                                    {
                                        if(back >= 11)
                                        {
                                            // The bullet front starts 18 units out and grows by
                                            // the bullet speed per projected tick, so at speed 14
                                            // it reaches 32, 46, 60, and projection stops once the
                                            // foe lies inside it.
                                            double traveled = 18D;
                                            gun.trace = new ArrayList();
                                            do
                                            {
                                                Mirror2 m2 = new Mirror2(state);
                                                // Features use the current projected state and the
                                                // entries 1 and 8 places back in the rolling
                                                // history.
                                                double features[] = FeatureExtractor.computeFeatures(m2.toLocal(state), m2.toLocal((KinematicState)trace.get(1)), m2.toLocal((KinematicState)trace.get(8)), origin);
                                                KinematicState newLocal;
                                                // The single nearest match is tried first; if it
                                                // cannot project a next state, up to 12 nearest are
                                                // tried in order until one gives a state.
                                                if((newLocal = ((Geom)((ValuePair)gun.tree.nearest(features, 1, false).get(0)).tag).projectNext(m2.toLocal(state))) == null)
                                                {
                                                    List match = gun.tree.nearest(features, 12, true);
                                                    int size = match.size();
                                                    for(int k = 0; k < size; k++)
                                                        if(newLocal == null)
                                                            newLocal = ((Geom)((ValuePair)match.get(k)).tag).projectNext(m2.toLocal(state));

                                                }
                                                // When no match projects, the foe is left in place
                                                // with decelerated velocity and projection ends, so
                                                // that point becomes the prediction.
                                                if(newLocal == null)
                                                {
                                                    KinematicState last = state;
                                                    state = new KinematicState(last.position, last.heading, MathUtil.decelerate(last.velocity));
                                                    break;
                                                }
                                                state = newLocal;
                                                gun.trace.add(new Trace(state.position));
                                                // The new state goes to the front and the oldest is
                                                // dropped, keeping the rolling history at 11
                                                // entries.
                                                trace.add(0, state);
                                                trace.remove(trace.size() - 1);
                                                traveled += bulletSpeed;
                                            } while(!(MathUtil.distanceSquared(origin, state.position) < traveled * traveled));
                                            gun.predicted = state.position;
                                            angle = MathUtil.bearing(origin, state.position);
                                            break;
                                        }
                                        RobotSnapshot older;
                                        if((older = (RobotSnapshot)gun.robot.enemyState.snapshots.get(time - back)) == null)
                                        {
                                            angle = -1D;
                                            break;
                                        }
                                        trace.add(mirror.toLocal(older.toState()));
                                        back++;
                                    }
                                } else
                                {
                                    angle = -1D;
                                }
                                // An angle of -1 means no gun turn from this path this tick.
                                gun.aimAngle = angle;
                            } else
                            {
                                // Further than 4 ticks from cool, the gun just points at the foe's
                                // bearing.
                                gun.aimAngle = gun.robot.enemyState.bearing;
                            }
                            if(gun.aimAngle != -1D)
                                gun.robot.turnControl.turnGunTo(gun.aimAngle);
                            double closePower;
                            double midPower;
                            double farPower;
                            // Powers are set by our energy here and chosen by range below. At 3 or
                            // less close power is at most about 1.5 and mid and far halve it
                            // twice: with maxPower 1.99 that gives about 1.5, 0.75 and 0.375. Up
                            // to 10 energy the caps are about 2.5, 1.5 and 0.5.
                            if(energy <= 3D)
                            {
                                closePower = MathUtil.min(1.49985172305D, maxPower);
                                midPower = closePower / 2D;
                                farPower = midPower / 2D;
                            } else
                            if(energy <= 10D)
                            {
                                closePower = MathUtil.min(2.49917542632125D, maxPower);
                                midPower = MathUtil.min(1.499185217243251D, maxPower);
                                farPower = MathUtil.min(0.49981275126621D, maxPower);
                            } else
                            if(gun.robot.gunState.noBulletsInFlight && maxPower < 0.5D)
                            {
                                // With no bullets in flight and maxPower under 0.5, close power is
                                // about 2.5 above 20 energy, else about 0.1; mid uses it only
                                // above 60 energy or under 400 range, and far only above 100
                                // energy.
                                if(energy > 20D)
                                    closePower = 2.499873624184512D;
                                else
                                    closePower = 0.10000000123D;
                                if(!(energy > 60D) && !(enemyDistance < 400D))
                                    midPower = 0.0D;
                                else
                                    midPower = closePower;
                                if(energy > 100D)
                                    farPower = closePower;
                                else
                                    farPower = 0.0D;
                            } else
                            if(energy >= 120D)
                            {
                                // From 120 energy close uses maxPower with mid and far capped near
                                // 2.5 and 1.5; below that the caps are near 1.5 and 0.5.
                                closePower = maxPower;
                                midPower = MathUtil.min(2.49917542632125D, maxPower);
                                farPower = MathUtil.min(1.49185217243251D, maxPower);
                            } else
                            {
                                closePower = maxPower;
                                midPower = MathUtil.min(1.49917542632125D, maxPower);
                                farPower = MathUtil.min(0.49981275126621D, maxPower);
                            }
                            // Range picks the band: under 180 close, under 600 mid, else far; the
                            // chosen power is what a later cool, aligned tick fires.
                            if(enemyDistance < 180D)
                                gun.power = closePower;
                            else
                            if(enemyDistance < 600D)
                                gun.power = midPower;
                            else
                                gun.power = farPower;
                        } else
                        {
                            // The ghost-wave gun acts only during unbroken scans; otherwise this
                            // path sends no gun command.
                            GhostWaveTracker ghost = ghostWaves;
                            if(ghost.robot.enemyState.continuous)
                            {
                                // A shot stands only if the gun matches the previous aim, power is
                                // positive and fire returns a bullet; its projected path then
                                // moves to visitedPoints and a fresh trace starts.
                                if(MathUtil.approxEqual(ghost.robot.roundState.gunHeading, ghost.aimAngle) && ghost.power > 0.0D && ghost.robot.bulletTracker.fire(ghost.power) != null)
                                {
                                    BulletPainter.queueShot(ghost.robot.roundState.position, ghost.aimPoint, ghost.power, Color.orange);
                                    ghost.robot.visitedPoints.points = ghost.trace;
                                    ghost.trace = new ArrayList();
                                }
                                // aimAngle is cleared every tick and set again only when the gun
                                // is 4 or fewer ticks from cool; the next tick's fire check uses
                                // it.
                                ghost.aimAngle = -1D;
                                if(RobotRef.ticksUntilGunCool <= 4D)
                                {
                                    ghost.trace = new ArrayList();
                                    long time = ghost.robot.roundState.time;
                                    RobotSnapshot snap0 = (RobotSnapshot)ghost.robot.enemyState.snapshots.get(time);
                                    RobotSnapshot snap1 = (RobotSnapshot)ghost.robot.enemyState.snapshots.get(time - 1L);
                                    // Without foe snapshots for this tick and the one before,
                                    // aiming stops for the tick, skipping the gun turn below but
                                    // not finishTurn().
                                    if(snap0 == null || snap1 == null)
                                        break aiming;
                                    // allowance keeps about 0.01 energy back and stays under 3;
                                    // range then caps it: 300 away with 50 energy gives about 2.0,
                                    // and 620 or more gives 0, which the fire check skips.
                                    double allowance = MathUtil.min(2.99981725023335D, ghost.robot.roundState.energy - 0.010000000123561234D);
                                    double enemyDistance;
                                    if((enemyDistance = ghost.robot.enemyState.distance) < 120D)
                                        ghost.power = allowance;
                                    else
                                    if(enemyDistance < 220D)
                                        ghost.power = MathUtil.min(2.499991282517521D, allowance);
                                    else
                                    if(enemyDistance < 400D)
                                        ghost.power = MathUtil.min(1.99817155210001D, allowance);
                                    else
                                    if(enemyDistance < 500D)
                                        ghost.power = MathUtil.min(1.491263174337431D, allowance);
                                    else
                                    if(enemyDistance < 620D)
                                        ghost.power = MathUtil.min(0.74855232436213D, allowance);
                                    else
                                        ghost.power = 0.0D;
                                    // The aim uses the last two snapshots, our predicted position
                                    // and the chosen power; a result of -1 makes the gun fall back
                                    // to the foe's bearing.
                                    ghost.aimAngle = ghost.aim(snap1, snap0, ghost.robot.roundState.predictPosition(), ghost.power);
                                }
                                if(ghost.aimAngle == -1D)
                                    ghost.robot.turnControl.turnGunTo(ghost.robot.enemyState.bearing);
                                else
                                    ghost.robot.turnControl.turnGunTo(ghost.aimAngle);
                            }
                        }
                    }
                }
                // The radar finishes its turn after every aiming path on a normal tick, including
                // the early exit from the aiming block.
                radarController.finishTurn();
            }
            catch(RuntimeException e)
            {
                // The failure and the current foe count go to Diagnostics before the exception
                // leaves run().
                Diagnostics.recordException();
                Diagnostics.recordRoundEnd(getOthers());
                throw e;
            }
            // The band maxima left by this tick become the actual turn commands for body, gun and
            // radar.
            turnControl.portia.setTurnRight(turnControl.primaryMax);
            turnControl.portia.setTurnGunRight(turnControl.secondaryMax);
            turnControl.portia.setTurnRadarRight(turnControl.tertiaryMax);
            // When the prediction reverses our direction, full speed is allowed and the prediction
            // is passed to setAhead as a distance. Otherwise an endless setAhead in the predicted
            // direction with max velocity |prediction| lets Robocode settle on that speed:
            // velocity 6 with prediction 4 drives forward capped at 4.
            double prediction = velocityTracker.getPrediction();
            if(velocityTracker.velocity < 0.0D && prediction > 0.0D)
            {
                VelocityClamp.robot.setMaxVelocity(Rules.MAX_VELOCITY);
                VelocityClamp.robot.setAhead(prediction);
            } else
            if(velocityTracker.velocity > 0.0D && prediction < 0.0D)
            {
                VelocityClamp.robot.setMaxVelocity(Rules.MAX_VELOCITY);
                VelocityClamp.robot.setAhead(prediction);
            } else
            if(prediction >= 0.0D)
            {
                VelocityClamp.robot.setAhead(Double.POSITIVE_INFINITY);
                VelocityClamp.robot.setMaxVelocity(prediction);
            } else
            if(prediction < 0.0D)
            {
                VelocityClamp.robot.setAhead(Double.NEGATIVE_INFINITY);
                VelocityClamp.robot.setMaxVelocity(-prediction);
            }
            // valid is cleared just before execute ends the tick.
            roundState.valid = false;
            execute();
        }
    }

    /**
     * Scans go straight to EnemyTracker; a RuntimeException is logged to Diagnostics and rethrown,
     * as in run().
     */
    public final void onScannedRobot(ScannedRobotEvent sbe)
    {
        try
        {
            EnemyTracker.onScannedRobot(sbe);
        }
        catch(RuntimeException e)
        {
            Diagnostics.recordException();
            Diagnostics.recordRoundEnd(getOthers());
            throw e;
        }
        return;
    }

    /**
     * Our hit lowers gunState.energyAdjustment by the bullet's damage, only while gunState is
     * active.
     */
    public final void onBulletHit(BulletHitEvent eb)
    {
        if(gunState.active)
        {
            Bullet bullet = eb.getBullet();
            // This assumes bulletDamage gives Robocode's damage for the power. Damage we deal
            // lowers the energyAdjustment, and damage we take raises it.
            gunState.energyAdjustment -= MathUtil.bulletDamage(bullet.getPower());
        }
        WaveEntry shot;
        // A resolved bullet leaves the wave manager: refresh() runs before the matching entry is
        // removed from shots.
        if((shot = bulletTracker.find(eb.getBullet())) != null)
        {
            bulletTracker.refresh();
            bulletTracker.shots.remove(shot);
        }
        // ShotStats and EnemyTracker see every hit, whether or not the bullet was in shots.
        ShotStats.onBulletHit(eb);
        EnemyTracker.onBulletHit(eb);
        // The victim's energy model loses the damage; if the event's reported energy then equals
        // the model, energyTick moves to this hit's time. Any exception, such as a name missing
        // from enemiesByName, is swallowed.
        if(fireTracker.active)
        {
            try
            {
                EnergyModel model = ((EnemyRecord2)EnemyTracker.enemiesByName.get(eb.getName())).energyModel;
                long time = eb.getTime();
                double power = eb.getBullet().getPower();
                double energy = eb.getEnergy();
                model.energy -= MathUtil.bulletDamage(power);
                if(energy == model.energy)
                    model.energyTick = time;
            }
            catch(Exception e) { }
        }
    }

    /**
     * Being hit raises energyAdjustment by 3 times the power, the energy Robocode returns to the
     * shooter, and records the bullet with gunState.
     */
    public final void onHitByBullet(HitByBulletEvent hbe)
    {
        if(gunState.active)
        {
            Bullet bullet = hbe.getBullet();
            gunState.energyAdjustment += bullet.getPower() * 3D;
            gunState.recordBullet(bullet);
        }
        ShotStats.onHitByBullet(hbe);
        if(fireTracker.active)
        {
            try
            {
                // Events come before the tick's capture; the match below needs our snapshot now.
                roundState.update();
                EnemyRecord2 shooter = (EnemyRecord2)EnemyTracker.enemiesByName.get(hbe.getName());
                // The shooter's energy model gains the same 3 · power.
                EnergyModel model = shooter.energyModel;
                double power = hbe.getPower();
                model.energy += power * 3D;
                FoeProfile profile = shooter.profile;
                long time = hbe.getTime();
                double heading = hbe.getBullet().getHeading();
                double bulletPower = hbe.getBullet().getPower();
                // hitCount counts every hit from this shooter, even when the analysis below finds
                // no wave or returns early.
                profile.hitCount++;
                // Find the wave that fired this bullet
                int size = profile.history.size();
                Snapshot2 match = null;
                for(int i = 0; i < size; i++)
                {
                    Snapshot2 wave = (Snapshot2)profile.history.get(i);
                    RobotSnapshot self;
                    // A wave matches when (20 - speed) / 3 equals the bullet's power and its
                    // radius at hit time is within 60 of our distance from its origin: speed 14
                    // fired 30 ticks earlier has radius 420, and a distance of 400 matches. The
                    // first match wins.
                    if(MathUtil.approxEqual((20D - wave.speed) / 3D, bulletPower) && (self = (RobotSnapshot)FoeProfile.robot.roundState.history.get(new Long(time))) != null && !(Math.abs(wave.speed * (time - wave.time) - MathUtil.distance(wave.position, self.position)) > 60D))
                    {
                        match = wave;
                        break;
                    }
                }

                RobotSnapshot atFire;
                // Analysis needs our snapshot from the tick before the wave's fire time, used as
                // the aim reference.
                if(match != null && (atFire = (RobotSnapshot)FoeProfile.robot.roundState.history.get(new Long(match.time - 1L))) != null)
                {
                    Point2D origin = match.position;
                    double distance = MathUtil.distance(atFire.position, origin);
                    // The escape angle is asin(8 / speed): about 35 degrees for speed 14.
                    double escapeAngle = MathUtil.asinDeg(Rules.MAX_VELOCITY / match.speed);
                    int count = EnemyTracker.enemies.size();
                    for(int i = 0; i < count; i++)
                    {
                        EnemyRecord2 other;
                        Point2D otherPosition;
                        // Another enemy in the line of fire may have been the real target
                        if((other = (EnemyRecord2)EnemyTracker.enemies.get(i)).tracked && other != profile.enemy && (otherPosition = other.positionAt(match.time)) != null && !(MathUtil.absAngleDiff(MathUtil.bearing(match.position, otherPosition), heading) > escapeAngle) && MathUtil.distance(match.position, otherPosition) - 30D < distance)
                            return;
                    }

                    // Offset is the angle between the bullet heading and the line to our old
                    // position; tolerance is asin(40 / distance), about 5.7 degrees at 400 range.
                    double offset = MathUtil.absAngleDiff(MathUtil.bearing(origin, atFire.position), heading);
                    double tolerance = MathUtil.asinDeg(40D / distance);
                    profile.analyzedHits++;
                    // Off-target hits re-evaluate headOn once there are at least two of them;
                    // on-target hits only after more than 6 analysed hits. headOn holds while
                    // ceil(analysed / 15) exceeds the off-target count: 20 analysed with 1 off
                    // gives 2 > 1, true.
                    if(offset > tolerance)
                    {
                        profile.offTargetHits++;
                        if(profile.offTargetHits > 1)
                            profile.headOn = Math.ceil(profile.analyzedHits / 15D) > profile.offTargetHits;
                        return;
                    }
                    if(profile.analyzedHits > 6)
                        profile.headOn = Math.ceil(profile.analyzedHits / 15D) > profile.offTargetHits;
                }
            }
            catch(Exception e) { }
        }
    }

    /**
     * An interception records the foe's bullet with gunState and drops our bullet from the wave
     * manager.
     */
    public final void onBulletHitBullet(BulletHitBulletEvent he)
    {
        if(gunState.active)
            gunState.recordBullet(he.getHitBullet());
        WaveEntry shot;
        if((shot = bulletTracker.find(he.getBullet())) != null)
        {
            bulletTracker.refresh();
            bulletTracker.shots.remove(shot);
        }
        ShotStats.onBulletHitBullet();
    }

    /**
     * A missed bullet is dropped from the wave manager and counted in ShotStats.
     */
    public final void onBulletMissed(BulletMissedEvent me)
    {
        WaveEntry shot;
        if((shot = bulletTracker.find(me.getBullet())) != null)
        {
            bulletTracker.refresh();
            bulletTracker.shots.remove(shot);
        }
        ShotStats.onBulletMissed(me);
    }

    /**
     * Ramming costs Rules.ROBOT_HIT_DAMAGE (0.6), taken off energyAdjustment after a fresh state
     * capture.
     */
    public final void onHitRobot(HitRobotEvent hbe)
    {
        roundState.update();
        if(gunState.active)
            gunState.energyAdjustment -= Rules.ROBOT_HIT_DAMAGE;
    }

    public final void onHitWall(HitWallEvent hwe)
    {
    }

    /**
     * The ended flag lets only the first of onWin and onDeath finish the round; won lets the run
     * loop stop once no bullets of ours are in flight.
     */
    public final void onWin(WinEvent we)
    {
        if(roundState.ended)
            return;
        roundState.won = true;
        ShotStats.onSurvived();
        endRound();
    }

    /**
     * Death sets dead, which stops the run loop at its next check.
     */
    public final void onDeath(DeathEvent de)
    {
        if(roundState.ended)
            return;
        roundState.dead = true;
        ShotStats.onDeath();
        endRound();
    }

    /**
     * Logs the round, prints the shot report, marks the round ended, then folds each foe's
     * minWallDistance into its pastRounds ring.
     */
    private void endRound()
    {
        Diagnostics.recordRoundEnd(getOthers());
        ShotStats.printReport();
        roundState.ended = true;
        roundState.endRound();
        for(int i = 0; i < EnemyTracker.enemies.size(); i++)
        {
            EnemyRecord2 enemy = (EnemyRecord2)EnemyTracker.enemies.get(i);
            Ring ring = enemy.pastRounds;
            double val = enemy.minWallDistance;
            if(ring.values == null)
            {
                // First round: fill the whole ring with this value
                ring.values = new double[ring.cursor];
                for(int k = 0; k < ring.cursor; k++)
                    ring.values[k] = val;

                ring.cursor = 0;
            } else
            {
                // The new value goes at the cursor, which then advances and wraps. The backward
                // walk cannot run forever, since wrapping around reaches the slot just written,
                // which is not above the value. With [50, 70, 60, 80] and 55 written at index 3,
                // the result is [50, 55, 55, 55].
                int idx = ring.cursor;
                ring.values[ring.cursor] = val;
                ring.cursor++;
                if(ring.cursor >= ring.values.length)
                    ring.cursor = 0;
                // Walk backwards lowering earlier entries that exceed the new value
                while(true)
                {
                    if(--idx < 0)
                        idx = ring.values.length - 1;
                    if(!(ring.values[idx] > val))
                        break;
                    ring.values[idx] = val;
                }
            }
        }

    }

    /**
     * Battle end saves Diagnostics, then for foes with more than 6 analysed hits writes an empty
     * <name>.ho file if headOn held, or deletes it otherwise; file errors are ignored.
     */
    public final void onBattleEnded(BattleEndedEvent bee)
    {
        Diagnostics.recordMatch();
        Diagnostics.save(this);
        for(int i = 0; i < EnemyTracker.enemies.size(); i++)
        {
            FoeProfile profile = ((EnemyRecord2)EnemyTracker.enemies.get(i)).profile;
            if(profile.analyzedHits > 6)
                try
                {
                    String fileName = (new StringBuilder(String.valueOf(profile.enemy.name))).append(".ho").toString();
                    if(profile.headOn)
                        (new DataOutputStream(new RobocodeFileOutputStream(FoeProfile.robot.getDataFile(fileName)))).close();
                    else
                        FoeProfile.robot.getDataFile(fileName).delete();
                }
                catch(Exception ex) { }
        }

    }

    /**
     * A dead foe is passed to EnemyTracker before Cleanup.cleanup() runs.
     */
    public final void onRobotDeath(RobotDeathEvent rde)
    {
        EnemyTracker.onRobotDeath(rde);
        Cleanup.cleanup();
    }

    /**
     * Skipped turns are only counted.
     */
    public final void onSkippedTurn(SkippedTurnEvent ste)
    {
        Diagnostics.recordSkipped();
    }

    /**
     * Painting marks painted, then draws the projected path points as 4-pixel squares, the queued
     * shot lines, the foe waves and, in melee, circles around foes.
     */
    public final void onPaint(Graphics2D g)
    {
        painted = true;
        g.setColor(Color.orange);
        for(int i = 0; i < visitedPoints.points.size(); i++)
        {
            Trace point = (Trace)visitedPoints.points.get(i);
            g.fillRect((int)point.position.posX - 2, (int)point.position.posY - 2, 4, 4);
        }

        if(BulletPainter.bullets.size() != 0)
        {
            ShotLine first = (ShotLine)BulletPainter.bullets.get(0);
            // Only the first queued line is checked, and at most one is removed per paint, once
            // the time has passed its exitTime.
            if(BulletPainter.robot.getTime() > first.exitTime)
                BulletPainter.bullets.remove(0);
            int now = (int)BulletPainter.robot.getTime();
            for(int i = 0; i < BulletPainter.bullets.size(); i++)
            {
                ShotLine line = (ShotLine)BulletPainter.bullets.get(i);
                g.setColor(line.color);
                long elapsed = BulletPainter.robot.getTime() - line.time;
                int remaining = (int)(line.arrivalTime - now);
                // The line's start moves along step by the ticks since it was queued, and the line
                // is drawn only while arrival is still ahead.
                double x = line.origin.posX + elapsed * line.step.posX;
                double y = line.origin.posY + elapsed * line.step.posY;
                if(remaining > 0)
                    g.drawLine((int)x, (int)y, (int)line.target.posX, (int)line.target.posY);
                // Target marker fades with the ticks left until arrival
                int alphaIndex = remaining;
                int alphas[] = {160, 144, 96, 85, 80, 70, 68, 66, 53};
                // The index is the absolute number of ticks from arrival, capped at 8: 2 ticks
                // left gives alpha 96, 1 tick past gives 144, and 20 ticks either way gives 53.
                if(alphaIndex < 0)
                    alphaIndex = -alphaIndex;
                if(alphaIndex >= alphas.length)
                    alphaIndex = alphas.length - 1;
                g.setColor(new Color(line.color.getRed(), line.color.getGreen(), line.color.getBlue(), alphas[alphaIndex]));
                g.fillRect((int)line.target.posX - 10, (int)line.target.posY - 10, 20, 20);
            }

        }
        enemyWaves.paintWaves(g);
        // The overlay follows the grid's rule and is drawn only while more than one foe remains.
        if(gunSystem.grid != null && gunSystem.robot.roundState.others > 1L)
        {
            EnergyGrid eg = gunSystem.grid;
            eg.robot.roundState.update();
            g.setColor(new Color(255, 0, 0, 144));
            // Untracked foes get a null position; the loops below read only tracked ones.
            Point2D positions[] = new Point2D[EnemyTracker.enemies.size()];
            for(int i = 0; i < EnemyTracker.enemies.size(); i++)
            {
                EnemyRecord2 enemy = (EnemyRecord2)EnemyTracker.enemies.get(i);
                if(!enemy.tracked)
                    positions[i] = null;
                else
                    positions[i] = enemy.position;
            }

            // Circle each living enemy by its distance to its nearest neighbour
            for(int i = 0; i < EnemyTracker.enemies.size(); i++)
            {
                if(((EnemyRecord2)EnemyTracker.enemies.get(i)).tracked)
                {
                    double nearest = Double.POSITIVE_INFINITY;
                    for(int j = 0; j < EnemyTracker.enemies.size(); j++)
                    {
                        double distance;
                        if(((EnemyRecord2)EnemyTracker.enemies.get(j)).tracked && j != i && (distance = MathUtil.distance(positions[i], positions[j])) < nearest)
                            nearest = distance;
                    }

                    double radius;
                    // Radius is the nearest neighbour's distance plus 33; circles of 1000 or more,
                    // including a lone foe's infinite one, are skipped. A neighbour 200 away gives
                    // a circle 466 wide.
                    if((radius = nearest + 33D) < 1000D)
                        g.drawOval((int)(positions[i].posX - radius), (int)(positions[i].posY - radius), (int)radius << 1, (int)radius << 1);
                }
            }

        }
    }
}
