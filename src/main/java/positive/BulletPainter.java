/*
 * Queues straight-line shot records in the static bullets list, working out for each shot its
 * arrival tick at the target and the tick it leaves the field. Both statics, bullets and robot,
 * must be set before queueShot is called.
 */
package positive;

import java.awt.Color;
import java.util.ArrayList;

public final class BulletPainter {

	public static ArrayList bullets;

	public static Portia robot;

	public BulletPainter() {
	}

	public static void queueShot(Point2D from, Point2D to, double power, Color color) {
		// At most 21 shots are queued: once the list holds more than 20, new shots are dropped.
		if (bullets.size() > 20) {
			return;
		}

		ShotLine shot;
		(shot = new ShotLine()).time = robot.roundState.time;
		shot.origin = from;
		shot.target = to;
		shot.speed = MathUtil.bulletSpeed(power);
		shot.color = color;
		// Example: a distance of 100 at speed 11 gives ceil(9.09) = 10, so arrival is 10 ticks
		// after the shot time.
		shot.arrivalTime = (long) Math.ceil(MathUtil.distance(shot.origin, shot.target) / shot.speed) + shot.time;
		double bearing = MathUtil.bearing(shot.origin, shot.target);
		Point2D step = shot.step = MathUtil.projectPoint(new Point2D(0.0D, 0.0D), shot.speed, bearing);

		// ticks until the shot leaves the field
		// a step component of zero never reaches that pair of walls
		double ticksX = Double.POSITIVE_INFINITY;
		if (step.posX > 0.0D) {
			ticksX = (Battlefield.rightLimit - shot.origin.posX) / step.posX;
		} else if (step.posX < 0.0D) {
			ticksX = (shot.origin.posX - Battlefield.leftLimit) / -step.posX;
		}

		double ticksY = Double.POSITIVE_INFINITY;
		if (step.posY > 0.0D) {
			ticksY = (Battlefield.topLimit - shot.origin.posY) / step.posY;
		} else if (step.posY < 0.0D) {
			ticksY = (shot.origin.posY - Battlefield.bottomLimit) / -step.posY;
		}

		double ticksToWall;
		// The smaller tick count is the first wall the shot reaches.
		if (ticksY > ticksX) {
			ticksToWall = ticksX;
		} else {
			ticksToWall = ticksY;
		}

		// If both step components are zero, ticksToWall stays infinite and the int cast gives
		// Integer.MAX_VALUE.
		shot.exitTime = shot.time + (int) Math.ceil(ticksToWall);
		bullets.add(shot);
	}
}
