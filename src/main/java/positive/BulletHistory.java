package positive;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tracks live waves and caches each wave's bullet position per tick; buckets are built on demand
 * and dropped once older than the previous tick.
 */
public final class BulletHistory {

	public Portia owner;

	// bullet positions per tick
	private HashMap cache = new HashMap();

	// all waves we are tracking
	private ArrayList waves = new ArrayList();

	private long prunedUpTo = 0L;

	private long maxCachedTick = 0L;

	public BulletHistory(Portia owner) {
		this.owner = owner;
	}

	// remove data we no longer need, and the waves whose bullets are on us now
	public final void prune() {
		// Keeps only the buckets for the current and previous tick; earlier keys are removed one
		// at a time.
		while (owner.roundState.time - prunedUpTo > 1L) {
			cache.remove(new Long(prunedUpTo));
			prunedUpTo += 1L;
		}

		int index = 0;
		int count = this.waves.size();
		while (index < count) {
			Weight wave;
			if (owner.roundState.time >= (wave = (Weight) this.waves.get(index)).expireTick) {
				this.waves.remove(index);
				// Steps back so the element shifted into this index is checked next.
				--index;
				--count;
			}
			++index;
		}

		// bullets of this tick that lie inside our bounds
		ArrayList hitBullets;
		// The hit test uses a box with both sizes 36 around our position at the current tick.
		int hitCount = (hitBullets = this.getWaveBucket(owner.roundState.time).getBulletsIn(Geom.boundsAround(owner.roundState.position, 36.0, 36.0))).size();

		for (int i = 0; i < hitCount; ++i) {
			TimedBullet waveBullet = (TimedBullet) hitBullets.get(i);

			waveBullet.wave.weight = 0.0;
			this.waves.remove(waveBullet.wave);
		}

	}

	/**
	 * Same removal as the end of prune, but for bullets inside an enemy's box at the current tick.
	 */
	public final void clearWavesHitBy(EnemyRecord2 enemy) {
		ArrayList hitBullets;
		int index = 0;
		// bullets of this tick that lie inside the enemy's bounds
		int count = (hitBullets = this.getWaveBucket(owner.roundState.time).getBulletsIn(Geom.boundsAround(enemy.position, 36.0, 36.0))).size();

		while (index < count) {
			TimedBullet waveBullet = (TimedBullet) hitBullets.get(index);

			waveBullet.wave.weight = 0.0;

			this.waves.remove(waveBullet.wave);

			++index;
		}

	}

	// add the wave, unless it already passed through us
	public final void add(Weight newWave) {

		long tick = newWave.fireTick;

		// Only ticks with a recorded snapshot are checked; the scan stops at the first missing
		// tick or at the current tick.
		while (tick <= owner.roundState.time && this.owner.roundState.history.containsKey(new Long(tick))) {

			// get our bounds at that time
			Bounds ourBounds = Geom.boundsAround(((RobotSnapshot) this.owner.roundState.history.get(new Long(tick))).position, 18 * 2, 18 * 2);

			// the wave's bullet was inside our bounds at that tick
			if (Geom.inside(newWave.positionAt(tick), ourBounds)) {
				return;
			}

			++tick;
		}

		this.waves.add(newWave);

		// add the wave's bullet to every bucket already cached for future ticks
		for (tick = this.owner.roundState.time + 1L; tick <= this.maxCachedTick; ++tick) {
			this.getWaveBucket(tick).addBullet(new TimedBullet(newWave, newWave.positionAt(tick)));
		}

	}

	// bullet positions of all live waves at the given tick, cached
	public final BulletCollection getWaveBucket(long tick) {
		Long key;
		BulletCollection bucket;
		if ((bucket = (BulletCollection) this.cache.get(key = new Long(tick))) != null) {
			return bucket;
		} else {
			bucket = new BulletCollection();

			int index = 0;
			int count;

			count = this.waves.size();

			while (index < count) {
				Weight nextWave;
				// only waves that are still on the field at that tick
				if (tick < (nextWave = (Weight) this.waves.get(index)).expireTick) {
					bucket.addBullet(new TimedBullet(nextWave, nextWave.positionAt(tick)));
				}

				index++;
			}

			// Lets add reach every future bucket that has already been built.
			this.maxCachedTick = Math.max(tick, this.maxCachedTick);

			this.cache.put(key, bucket);
			return bucket;
		}
	}

	// draw them on the field
	public final void paintWaves(Graphics2D g) {
		owner.roundState.update();
		BulletCollection bucket;
		int index = 0;

		// a bucket for the current tick
		int count = (bucket = this.getWaveBucket(owner.roundState.time)).bullets.size();

		while (index < count) {
			TimedBullet bullet;

			// skip waves without damage or without a color
			if ((bullet = (TimedBullet) bucket.bullets.get(index)).wave.getDamage() != 0.0D && bullet.wave.source.color != null) {

				g.setColor(bullet.wave.source.color);

				// draw a cross on the position of the bullet
				g.drawLine((int) bullet.position.posX, (int) bullet.position.posY - 3, (int) bullet.position.posX, (int) bullet.position.posY + 3);
				g.drawLine((int) bullet.position.posX - 3, (int) bullet.position.posY, (int) bullet.position.posX + 3, (int) bullet.position.posY);
			}

			++index;
		}

	}
}
