/*
 * Runs Portia through whole battles against sample robots and checks what it did. Watch hooks
 * BattleRunner's turn callback: after the base class gathers Portia's output and bullet ids, it
 * counts Portia's motion and wall hits, the hits it landed and took, and whether this turn's radar
 * sweep crossed each living enemy. battle() must run before any counter or portia() is read, since
 * play() fills them and the results. Each test then checks limits on those counts.
 */
package positive;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import robocode.BattleResults;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.BulletState;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.RobotState;

/** Portia in real battles in the Robocode engine, against the sample robots. */
class BattleTest
{
    /** Watches each turn: the radar's sweeps, the bullets and Portia's motion. */
    static final class Watch extends BattleRunner
    {
        /**
         * hits holds ids of Portia's bullets that struck a robot; enemyShots and enemyHits hold
         * keys built from an enemy bullet's id and its owner's index.
         */
        final Set<Integer> hits = new HashSet<>(), enemyShots = new HashSet<>(), enemyHits = new HashSet<>();
        final Set<String> victims = new HashSet<>();
        /**
         * Summed over all rounds, and only over turns Portia was alive; lockTurns adds one per
         * living enemy per scored turn, lockedTurns only those where the sweep crossed it.
         */
        int turns, moving, wallHits, lockedTurns, lockTurns, longestGap;
        private double radar = Double.NaN;
        private final Map<Integer, Integer> lastSeen = new HashMap<>();

        Watch()
        {
            super(false);
        }

        @Override
        public void onTurnEnded(TurnEndedEvent event)
        {
            // Keeps BattleRunner's collection of output and bullet ids, which battle() and the
            // shot counts rely on.
            super.onTurnEnded(event);
            IRobotSnapshot[] robots = event.getTurnSnapshot().getRobots();
            // The code treats the snapshot's first robot as Portia; play() asks for Portia ahead
            // of the opponents.
            IRobotSnapshot me = robots[0];
            int turn = event.getTurnSnapshot().getTurn();
            if (me.getState() == RobotState.DEAD)
                return;
            turns++;
            if (Math.abs(me.getVelocity()) > 0)
                moving++;
            if (me.getState() == RobotState.HIT_WALL)
                wallHits++;
            for (IBulletSnapshot b : event.getTurnSnapshot().getBullets())
            {
                // hits.add is true only the first time an id is seen, so a bullet that reports
                // HIT_VICTIM on several turns adds its victim once.
                if (b.getOwnerIndex() == 0 && b.getState() == BulletState.HIT_VICTIM && hits.add(b.getBulletId()))
                    victims.add(robots[b.getVictimIndex()].getName());
                if (b.getOwnerIndex() != 0)
                {
                    // The owner index, times 16, is folded into the key so equal ids from two
                    // enemies count as two shots.
                    enemyShots.add(b.getBulletId() * 16 + b.getOwnerIndex());
                    if (b.getState() == BulletState.HIT_VICTIM && b.getVictimIndex() == 0)
                        enemyHits.add(b.getBulletId() * 16 + b.getOwnerIndex());
                }
            }
            // An enemy is scanned when it lies in the arc the radar swept this turn.
            double before = Double.isNaN(radar) || turn == 0 ? me.getRadarHeading() : radar;
            radar = me.getRadarHeading();
            // IEEEremainder brings the turn into [-π, π]: a sweep from 350° to 10° gives +20°,
            // clockwise, not -340°.
            double sweep = Math.IEEEremainder(radar - before, 2 * Math.PI);
            for (int i = 1; i < robots.length; i++)
            {
                if (robots[i].getState() == RobotState.DEAD)
                    continue;
                double dx = robots[i].getX() - me.getX(), dy = robots[i].getY() - me.getY();
                // Measured like a radar heading: atan2(dx, dy) is 0 to the north and grows
                // clockwise.
                double offset = Math.IEEEremainder(Math.atan2(dx, dy) - before, 2 * Math.PI);
                // Widens the arc by what a 25-unit half-width covers at the enemy's distance,
                // about 0.124 rad at 200 units.
                double margin = Math.atan(25 / Math.hypot(dx, dy));
                // A clockwise sweep sees offsets from -margin to sweep+margin; a counter-clockwise
                // one the mirror image.
                boolean seen = sweep >= 0 ? offset >= -margin && offset <= sweep + margin : offset <= margin && offset >= sweep - margin;
                // The first 12 turns of a round are not scored: every living enemy counts as just
                // seen.
                if (turn < 12)
                    lastSeen.put(i, turn);
                else
                {
                    if (seen)
                        lastSeen.put(i, turn);
                    // The gap is taken every scored turn, so an enemy last seen at turn 30 and
                    // still unseen at 52 records 22.
                    longestGap = Math.max(longestGap, turn - lastSeen.getOrDefault(i, 0));
                    lockTurns++;
                    if (seen)
                        lockedTurns++;
                }
            }
            // Turn 0 empties the table after the loop; the warm-up turns that follow refill it.
            if (turn == 0)
                lastSeen.clear();
        }

        Watch battle(int rounds, String... opponents) throws IOException
        {
            play(rounds, false, opponents);
            String out = output.toString();
            System.out.println(out);
            // Any line starting with whitespace and "at " is taken as a printed stack trace frame.
            assertFalse(java.util.regex.Pattern.compile("(?m)^\\s+at ").matcher(out).find(), "an exception's stack trace in Portia's output");
            assertFalse(out.contains("skipped turn"), "a skipped turn");
            assertFalse(bullets.isEmpty(), "Portia fired no bullet");
            return this;
        }

        BattleResults portia()
        {
            for (BattleResults r : results)
                if (r.getTeamLeaderName().startsWith("positive.Portia"))
                    return r;
            throw new AssertionError("no result for Portia");
        }

        void print(String what)
        {
            System.out.printf("%s: turns %d moving %d wallHits %d shots %d hits %d victims %s enemyShots %d enemyHits %d lock %d/%d gap %d%n", what, turns, moving,
                    wallHits, bullets.size(), hits.size(), victims, enemyShots.size(), enemyHits.size(), lockedTurns, lockTurns, longestGap);

        }
    }

    /** 1 vs 1: the radar holds the enemy, the guns hit it, and Portia wins. */
    @Test
    void oneVersusOneAgainstWalls() throws IOException
    {
        Watch w = new Watch().battle(3, "sample.Walls");
        w.print("walls");
        // At least 90% of scored enemy-turns must fall inside the swept arc.
        assertTrue(w.lockedTurns >= 0.9 * w.lockTurns, "the radar lost its lock");
        assertTrue(w.hits.size() >= 0.25 * w.bullets.size(), "hit " + w.hits.size() + " of " + w.bullets.size());
        assertTrue(w.portia().getFirsts() >= 2, "won fewer than 2 of 3 rounds");
    }

    /** Melee: every enemy is scanned again within a few turns, several are hit, Portia keeps off the walls and outlives them. */
    @Test
    void meleeAgainstFiveSamples() throws IOException
    {
        Watch w = new Watch().battle(3, "sample.Walls", "sample.SpinBot", "sample.Crazy", "sample.Fire", "sample.RamFire");
        w.print("melee");
        // After warm-up, no living enemy may go more than 20 turns without a sweep crossing it.
        assertTrue(w.longestGap <= 20, "an enemy went unscanned for " + w.longestGap + " turns");
        assertTrue(w.victims.size() >= 3, "hit only " + w.victims);
        assertEquals(0, w.wallHits);
        assertTrue(w.portia().getFirsts() >= 2, "outlived all five in fewer than 2 of 3 rounds");
    }

    /** Against a robot that fires at it, Portia keeps moving, stays off the walls and is seldom hit. */
    @Test
    void dodgesTheBulletsOfFire() throws IOException
    {
        Watch w = new Watch().battle(3, "sample.Fire");
        w.print("fire");
        assertTrue(w.moving >= 0.5 * w.turns, "moved in " + w.moving + " of " + w.turns + " turns");
        assertEquals(0, w.wallHits);
        // Both sets hold one key per bullet, so this is at most 30% of distinct enemy shots.
        assertTrue(w.enemyHits.size() <= 0.3 * w.enemyShots.size(), "hit by " + w.enemyHits.size() + " of " + w.enemyShots.size());
    }

    /** The statistics file counts one battle into the next, and each round ends with the report. */
    @Test
    void statisticsAreKeptAcrossBattles() throws IOException
    {
        File data = new File(BattleRunner.HOME, "robots/positive/Portia.data");
        // Portia's data folder outlasts each battle, so it is emptied first to start from no
        // statistics.
        if (data.exists())
            for (File f : data.listFiles())
                f.delete();
        String first = new Watch().battle(1, "sample.Walls").output.toString();
        assertTrue(first.contains("Matches fought: 0"));
        assertTrue(first.contains("Survival percentage: 100% (1/1)"));
        assertTrue(new File(data, "statistics.dat").length() > 0, "statistics.dat not written");
        // A fresh Watch and engine; only the files on disk link this battle to the first.
        String second = new Watch().battle(1, "sample.Walls").output.toString();
        assertTrue(second.contains("Matches fought: 1"), "the second battle does not count the first");
        assertTrue(second.contains("Rounds fought: 1"));
    }
}
