/*
 * Drives EnemyTracker outside the engine with a fake peer and hand-built scan events, then
 * inspects the EnemyRecord2 it keeps per enemy name. Each test calls start() first, because the
 * tracker, FoeProfile and the Portia they read are held in static fields. scan() sets both the
 * peer's clock and the event's own time before handing the event over, so the two agree.
 */
package positive;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import robocode.Bullet;
import robocode.Event;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;

/** The enemy record follows the scans that EnemyTracker hands it. */
class EnemyTrackerTest
{
    /**
     * Portia's heading is never set and reads 0, so a scan's relative bearing is also its absolute
     * bearing.
     */
    private final FakePeer fake = new FakePeer();

    /** Starts a round for a Portia at (400, 300), as Portia.run does. */
    private Portia start()
    {
        Portia portia = FakePeer.portia(fake, 400, 300);
        FoeProfile.robot = portia;
        // The tracker's tables are static; the enemy table is dropped here before initialize runs.
        EnemyTracker.enemies = null;
        EnemyTracker.initialize(portia);
        return portia;
    }

    private void scan(long time, double energy, double bearing, double distance, double heading, double velocity) throws Exception
    {
        fake.values.put("getTime", time);
        ScannedRobotEvent e = new ScannedRobotEvent("sample.Walls", energy, Math.toRadians(bearing), distance, Math.toRadians(heading), velocity, false);
        // ScannedRobotEvent takes no time argument, so Event's private time field is set by
        // reflection.
        Field t = Event.class.getDeclaredField("time");
        t.setAccessible(true);
        t.setLong(e, time);
        EnemyTracker.onScannedRobot(e);
    }

    @Test
    void recordFollowsScansAndFillsTheTicksBetween() throws Exception
    {
        Portia portia = start();
        // Bearing 90 at distance 200 from (400, 300) places the enemy at (600, 300).
        scan(10, 90, 90, 200, 0, 8);
        EnemyRecord2 enemy = (EnemyRecord2) EnemyTracker.enemiesByName.get("sample.Walls");
        assertEquals(600, enemy.position.posX, 1e-9);
        assertEquals(300, enemy.position.posY, 1e-9);
        assertEquals(90, enemy.energy);
        // Three ticks later, 24 units further north
        scan(13, 87, 83.157, 201.437, 0, 8);
        // Bearing 83.157 and distance 201.437 put it at about (600, 324): 8 per tick north for 3
        // ticks.
        assertEquals(324, enemy.position.posY, 0.01);
        assertEquals(87, enemy.energy);
        assertEquals(8, enemy.velocity);
        assertEquals(13, enemy.lastScanTime);
        // Ticks 11 and 12 had no scan; the tracker must have filled in states for them.
        for (long tick = 11; tick < 13; tick++)
            assertNotNull(enemy.states.get(tick), "state filled in at tick " + tick);
        // A tick with no scan: distance and bearing must be recomputed from Portia's new position
        // and the stored enemy position.
        fake.values.put("getTime", 14);
        portia.roundState.update();
        EnemyTracker.refreshActive();
        assertEquals(MathUtil.distance(portia.roundState.position, enemy.position), enemy.distance, 1e-9);
        assertEquals(MathUtil.bearing(portia.roundState.position, enemy.position), enemy.bearing, 1e-9);
        assertTrue(EnemyTracker.activeEnemies.contains(enemy));

        EnemyTracker.onRobotDeath(new RobotDeathEvent("sample.Walls"));
        EnemyTracker.refreshActive();
        assertFalse(EnemyTracker.activeEnemies.contains(enemy));
        assertFalse(enemy.tracked);
    }

    /** A head-on profile left by an earlier battle is read when the enemy is first met. */
    @Test
    void headOnProfileIsReadWhenTheEnemyIsFirstMet(@TempDir File data) throws Exception
    {
        fake.values.put("getDataDirectory", data);
        start();
        // Created after start() but before the first scan, so it exists when Walls is first met;
        // Fire has no such file.
        new File(data, "sample.Walls.ho").createNewFile();
        scan(10, 100, 0, 300, 0, 0);
        EnemyTracker.onScannedRobot(new ScannedRobotEvent("sample.Fire", 100, 1, 300, 0, 0, false));
        assertTrue(((EnemyRecord2) EnemyTracker.enemiesByName.get("sample.Walls")).profile.headOn);
        assertFalse(((EnemyRecord2) EnemyTracker.enemiesByName.get("sample.Fire")).profile.headOn);
    }

    /** A disabled enemy is flagged, and so is our bullet in flight that will reach it, but not one that misses. */
    @Test
    void disabledEnemyAndTheBulletThatWillHitItAreFlagged() throws Exception
    {
        Portia portia = start();
        // Power 3 with gun bearing 90, east, from Portia's own spot at tick 5, while the enemy
        // will sit 300 north.
        portia.bulletTracker.shots.add(new WaveEntry(new Bullet(90, 400, 300, 3, "positive.Portia", null, true, 1), new Point2D(400, 300), 5, 3, 90));
        // Energy 0 is what marks the enemy disabled.
        scan(10, 0, 0, 300, 0, 0);
        EnemyRecord2 enemy = (EnemyRecord2) EnemyTracker.enemiesByName.get("sample.Walls");
        assertTrue(enemy.disabled);
        assertFalse(enemy.bulletWillHit, "a bullet fired east does not reach an enemy to the north");
        // Gun bearing 0, north, fired one tick before the next scan, so it lies on the line to the
        // enemy.
        portia.bulletTracker.shots.add(new WaveEntry(new Bullet(0, 400, 300, 3, "positive.Portia", null, true, 2), new Point2D(400, 300), 40, 3, 0));
        scan(41, 0, 0, 300, 0, 0);
        assertTrue(enemy.bulletWillHit);
    }
}
