package positive;

import robocode.Bullet;

/**
 * One of our bullets in flight: the robocode Bullet, its power and the line it travels along
 * from where and when it was fired.
 */
public final class WaveEntry {
	public final Bullet bullet;
	public final double power;
	public final BulletPath path;

	public WaveEntry(Bullet bullet, Point2D position, long time, double power, double gunBearing) {
		this.bullet = bullet;
		this.power = power;
		// The path's speed is derived from power, so the stored power and the path always match.
		this.path = new BulletPath(position, time, gunBearing, MathUtil.bulletSpeed(power));
	}
}
