package positive;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class PaintTest
{
    /** Queued shot lines, one straight north, are drawn from the bullet's place now to the target, with a target square. */
    @Test
    void onPaintDrawsTheQueuedShotLines()
    {
        FakePeer fake = new FakePeer();
        // Both shots are queued at tick 5.
        fake.values.put("getTime", 5);
        Portia portia = FakePeer.portia(fake, 100, 300);
        BulletPainter.bullets = new ArrayList();
        BulletPainter.robot = portia;
        // From (700, 100) to (700, 500): straight north.
        BulletPainter.queueShot(new Point2D(700, 100), new Point2D(700, 500), 3, Color.white);
        BulletPainter.queueShot(new Point2D(100, 300), new Point2D(500, 300), 3, Color.white);
        // Painted at tick 10, five ticks after both shots.
        fake.values.put("getTime", 10);

        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        portia.onPaint(g);
        g.dispose();
        // Power 3 flies 11 per tick: five ticks after firing the line starts at x = 155.
        assertEquals(0, image.getRGB(150, 300) >>> 24, "nothing behind the bullet");
        // (300, 300) lies between the bullet at x = 155 and the target at x = 500.
        assertEquals(Color.white.getRGB(), image.getRGB(300, 300), "the line ahead of the bullet");
        // A pixel 8 off the target's centre in both x and y falls inside its square.
        assertNotEquals(0, image.getRGB(500 - 8, 300 - 8) >>> 24, "the target square");
        // The northbound bullet is at y = 100 + 55 = 155, so y = 400 is ahead of it.
        assertEquals(Color.white.getRGB(), image.getRGB(700, 400), "the line of a shot fired straight north");
    }
}
