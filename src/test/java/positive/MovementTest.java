package positive;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The stopping paths and the danger waves that the movement scores its candidates on. */
class MovementTest
{
    /** A path that stops at a wall behind us is the mirror of the one that stops ahead. */
    @Test
    void pathBackwardMirrorsThePathAhead()
    {
        // buildPath runs here with no robot.
        PathPlanner planner = new PathPlanner(null);
        // Velocity 3 with 50 to go, and its mirror backward.
        PathSegment ahead = planner.buildPath(3, 50), behind = planner.buildPath(-3, -50);
        while (ahead != null)
        {
            assertEquals(-ahead.startVelocity, behind.startVelocity, 1e-9);
            assertEquals(-ahead.velocity, behind.velocity, 1e-9);
            assertEquals(-ahead.distance, behind.distance, 1e-9);
            ahead = ahead.link;
            behind = behind.link;
        }
        // Both paths end after the same number of segments.
        assertNull(behind);
    }

    /** A wave fired straight north ends at the north wall, not at once. */
    @Test
    void waveAlongAnAxisExpiresAtTheWallItMeets()
    {
        // Weight reads the field size from these static fields.
        Battlefield.fieldWidth = 800;
        Battlefield.fieldHeight = 600;
        // From (400, 300) at tick 10, north at 11 per tick, the wave covers the 300 to the wall in
        // 300 / 11 ≈ 27.3 ticks, so it expires at tick 38.
        Weight north = new Weight(new Point2D(400, 300), 10, 0, 11, 3, null);
        assertEquals(10 + 28, north.expireTick);
    }
}
