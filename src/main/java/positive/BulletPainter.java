package positive;

import java.awt.Color;
import java.util.ArrayList;

public final class BulletPainter {

	public static ArrayList bullets;

	public static Portia robot;

	public BulletPainter() {
	}

	public static void queueShot(Point2D from, Point2D to, double power, Color color) {
		// At most 21 shots are queued; later ones are dropped.
		if (bullets.size() > 20) {
			return;
		}

		ShotLine shot;
		(shot = new ShotLine()).time = robot.roundState.time;
		shot.position = from;
		shot.lastPosition = to;
		shot.velocity = MathUtil.bulletSpeed(power);
		shot.color = color;
		// Tick the shot reaches the target point, rounded up; 100 units at speed 11 gives 10
		// ticks.
		shot.prevTime = (long) Math.ceil(MathUtil.distance(shot.position, shot.lastPosition) / shot.velocity) + shot.time;
		double bearing = MathUtil.bearing(shot.position, shot.lastPosition);
		// prevPosition holds the per-tick step vector, not a position.
		Point2D step = shot.prevPosition = MathUtil.projectPoint(new Point2D(0.0D, 0.0D), shot.velocity, bearing);

		// ticks until the shot leaves the field
		// a step component of zero never reaches that pair of walls
		double ticksX = Double.POSITIVE_INFINITY;
		if (step.posX > 0.0D) {
			ticksX = (Battlefield.rightLimit - shot.position.posX) / step.posX;
		} else if (step.posX < 0.0D) {
			ticksX = (shot.position.posX - Battlefield.leftLimit) / -step.posX;
		}

		double ticksY = Double.POSITIVE_INFINITY;
		if (step.posY > 0.0D) {
			ticksY = (Battlefield.topLimit - shot.position.posY) / step.posY;
		} else if (step.posY < 0.0D) {
			ticksY = (shot.position.posY - Battlefield.bottomLimit) / -step.posY;
		}

		double ticksToWall;
		// The shot leaves through whichever wall it reaches first.
		if (ticksY > ticksX) {
			ticksToWall = ticksX;
		} else {
			ticksToWall = ticksY;
		}

		shot.lastTime = shot.time + (int) Math.ceil(ticksToWall);
		bullets.add(shot);
	}
}
