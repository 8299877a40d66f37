/*
 * Infers enemy shots from drops in the enemy's energy and tracks each one as an expanding ring.
 * Each update compares the new energy with the previous reading and records a shot from the
 * enemy's previous position one tick back, then passes it to ShotStats, EnergyTracker and the
 * fallback gun. It then drops bullets that have passed us, picks the nearest one and cools the
 * estimated enemy gun heat. recordBullet removes the tracked shot that matches a real bullet.
 */
package positive;

import java.util.ArrayList;

import robocode.Bullet;
import robocode.Rules;

/**
 * Tracks enemy bullets inferred from drops in the enemy's energy.
 */
public final class GunState {
    
    /**
     * Static, so the most recently constructed instance sets it for all of them.
     */
    private static Portia robot; // Reference to main robot class
    
    public boolean active = false;
    private ArrayList bullets = new ArrayList();
    double enemyEnergy;
    /**
     * Enemy position at the previous reading, used as the origin of a shot detected at the next
     * one.
     */
    Point2D origin;
    public double enemyGunHeat;
    public long lastFiredTime = 0;
    double energyAdjustment;
    public long cooldownTicks;
    public boolean noBulletsInFlight = true;
    public EnemySnapshot nearestBullet;
    private double nearestDistance;
    
    GunState(Portia bot) {
        robot = bot;
    }
    
    public final void update() {
        if (robot.enemyState.enemyKnown) {
            active = true;
            if (robot.enemyState.updated) {
                double newEnergy = robot.enemyState.current.energy;
                // energyAdjustment shifts the previous energy for this one update only; it is
                // zeroed at the end of update. Any drop of at least 0.0999 after startTick counts as a shot.
                double lastEnergy = enemyEnergy+energyAdjustment;
                if (lastEnergy-(newEnergy)>=1.0*.0999&&robot.roundState.time>Battlefield.startTick) {
                    EnemySnapshot shot = new EnemySnapshot();
                    shot.position = origin;
                    shot.time = robot.roundState.time-1;
                    // The power is capped at 3, and velocity holds the bullet speed.
                    shot.power = Math.min(lastEnergy-newEnergy,Rules.MAX_BULLET_POWER);
                    shot.velocity = MathUtil.bulletSpeed(shot.power);
                    bullets.add(shot);
                    // Gun heat after firing is 1 + power/5: a drop from 100 to 98 gives power 2,
                    // speed 14 and heat 1.4.
                    enemyGunHeat = 1.0+(shot.power/5.0);
                    // Exceptions from these listeners are swallowed, so lastFiredTime and the
                    // energy baseline are still updated.
                    try {
                        ShotStats.onEnemyFire(shot);
                        EnergyTracker.recordVirtualShot(shot);
                        robot.fallbackGun.onVirtualFire(shot);
                    } catch (Exception ee) {
                    }
                    lastFiredTime = robot.roundState.time;
                }
                enemyEnergy = newEnergy;
                origin = robot.enemyState.current.position;
            }

            nearestBullet = null;
            nearestDistance = Double.POSITIVE_INFINITY;
            int bulletLen = bullets.size();
            for (int i=0; i<bulletLen; ++i) {
                EnemySnapshot bv = (EnemySnapshot)bullets.get(i);
                // Distance from the ring's edge to us: an origin 300 away, speed 14 and 25 elapsed
                // ticks give 300 - 350 = -50, so that shot is dropped.
                double distToPos = MathUtil.distance(bv.position, robot.roundState.position) - (bv.velocity*(robot.roundState.time-bv.time));
                // drop bullets that have passed the robot by more than its half diagonal
                if (distToPos < -25.4558441) {
                    // Stepping i and bulletLen back keeps the scan on the element that shifted
                    // into slot i.
                    bullets.remove(i);
                    --bulletLen;
                    --i;
                } else {
                    if (distToPos < nearestDistance) {
                        nearestDistance = distToPos;
                        nearestBullet = bv;
                    }
                }
            }
            noBulletsInFlight = bulletLen==0;
        }
        // Cools every tick, even while the enemy is unknown, and never goes below zero.
        if (enemyGunHeat>Battlefield.gunCoolingRate)
            enemyGunHeat-=Battlefield.gunCoolingRate;
        else if (enemyGunHeat!=0.0)
            enemyGunHeat=0;
        cooldownTicks = MathUtil.ticksToCool(enemyGunHeat);
        energyAdjustment = 0.0;
    }
    
    final void recordBullet(Bullet b) {
        robot.roundState.update();
        double bPower = b.getPower();
        Point2D bPos = new Point2D(b.getX(), b.getY());
        int matchIdx = 0;
        double dist;
        double minDist = 80;
        EnemySnapshot bul = null;
        for (int i=0; i<bullets.size(); ++i) {
            EnemySnapshot bv = (EnemySnapshot)bullets.get(i);
            double advance = bv.velocity*(robot.roundState.time-bv.time);
            // A candidate must lie within 80 of its expected ring and differ in power by less than
            // 0.5; the closest candidate wins.
            if ((dist=Math.abs(MathUtil.distance(bv.position, bPos)-advance))<minDist&&Math.abs(bv.power-bPower)<.5) {
                minDist = dist;
                matchIdx = i;
                bul = bv;
            }
        }
        // The 0.5 window only picks a candidate. It is removed only when the powers agree within
        // 0.001; otherwise the list is left unchanged.
        if (bul!=null&&MathUtil.approxEqual(bul.power, bPower)) {
            bullets.remove(matchIdx);
            robot.fallbackGun.onVirtualHit(bul, b.getHeading());
        }
    }
}
