package positive;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import robocode.Event;
import robocode.ScannedRobotEvent;

/** The radar and the melee gun, run outside the engine on one scanned enemy. */
class MeleeAimTest
{
    private final FakePeer fake = new FakePeer();

    /** A round at (400, 300), gun east, two others alive, one enemy 200 east moving north at full speed. */
    private Portia start() throws Exception
    {
        fake.values.put("getTime", 30);
        // Gun heading π/2 is east, toward the enemy.
        fake.values.put("getGunHeading", Math.PI / 2);
        Portia portia = FakePeer.portia(fake, 400, 300);
        // Two others alive but only one scanned, so one enemy stays unknown.
        portia.roundState.others = 2;
        FoeProfile.robot = portia;
        EnemyTracker.enemies = null;
        EnemyTracker.initialize(portia);
        // Three scans at ticks 28 to 30 give the record a short history up to the current tick.
        for (long time = 28; time <= 30; time++)
        {
            ScannedRobotEvent e = new ScannedRobotEvent("sample.Walls", 100, Math.toRadians(90), 200, 0, 8, false);
            Field t = Event.class.getDeclaredField("time");
            t.setAccessible(true);
            t.setLong(e, time);
            EnemyTracker.onScannedRobot(e);
        }
        EnemyTracker.refreshActive();
        return portia;
    }

    /** The turn limits of a tick at rest, as Portia.run sets them before anything turns. */
    private static void openBands(AngleBands bands)
    {
        bands.primaryMax = 10;
        bands.secondaryMax = 30;
        bands.tertiaryMax = 75;
        bands.primaryMin = -10;
        bands.secondaryMin = -30;
        bands.tertiaryMin = -75;
    }

    /** With one of two enemies known, the radar turns just past it and sweeps on the way it turned. */
    @Test
    void radarSweepsOnInTheDirectionOfItsTurnPastTheOneKnownEnemy() throws Exception
    {
        Portia portia = start();
        openBands(portia.turnControl);
        portia.radarController.finishTurn();
        assertEquals(75, portia.turnControl.tertiaryMax, "the radar turns clockwise past the enemy to the east");
        assertTrue(portia.radarController.clockwise);
    }

    /** Low on energy, the melee gun aims for the faster bullet of the weaker shot it will fire. */
    @Test
    void meleeGunAimsForTheSpeedOfThePowerItFires() throws Exception
    {
        Portia portia = start();
        // expected to go as close to the walls as it can, so no wall margin bends its predicted path
        ((EnemyRecord2) EnemyTracker.activeEnemies.get(0)).safeDistance = 18;
        openBands(portia.turnControl);
        new DodgeMover(portia).dodge();
        // The test reads the gun's lead from the secondary band's upper limit after dodge.
        double fullPowerLead = portia.turnControl.secondaryMax;

        // At 0.1 energy the shot is weaker: a 0.09 bullet flies 20 - 3 × 0.09 = 19.73 per tick
        // against 12.5 for a 2.5 one, so it needs less lead.
        portia.roundState.energy = 0.1;
        // Reset so the second dodge does not start from the limits the first left.
        openBands(portia.turnControl);
        new DodgeMover(portia).dodge();
        double weakShotLead = portia.turnControl.secondaryMax;
        assertTrue(Math.abs(weakShotLead) < Math.abs(fullPowerLead), "a 0.09 shot leads " + weakShotLead + ", a 2.5 shot " + fullPowerLead);
    }
}
