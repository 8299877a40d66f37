/*
 * Fires real bullets and keeps them as WaveEntry records. fire shoots only at the minimum power or
 * more. On success it sets the gun cooling ticks, stores the entry, reports it to EnergyTracker
 * and files the learner's current record under the time 100 ticks ahead. find looks up an entry by
 * its Bullet.
 */
package positive;

import java.util.ArrayList;

import robocode.Bullet;
import robocode.Rules;

public final class WaveManager {
	
	public Portia robot;
    
    public ArrayList shots = new ArrayList();

	WaveManager(Portia bot) {
		this.robot = bot;
	}
	
	public final WaveEntry fire(double power) {
		Bullet b;
		if (power<Rules.MIN_BULLET_POWER)
			b = null;
		else if ((b = RobotRef.portia.setFireBullet(power))==null)
			b = null;
		else {
			RobotRef.ticksUntilGunCool = MathUtil.ticksForPower(power);
		}
		if (b!=null) {
            WaveEntry w = new WaveEntry(b, robot.roundState.position, robot.roundState.time, power, robot.roundState.gunHeading);
            shots.add(w);
            EnergyTracker.recordShot(w);
            Learner l;
            if ((l = robot.learner).currentRecord!=null)
                l.records.put(l.robot.roundState.time+100L, l.currentRecord);
            return w;
        }
        return null;
	}
	
	public final WaveEntry find(Bullet b) {
		for (int i=0; i<shots.size(); ++i) {
			WaveEntry w = (WaveEntry)shots.get(i);
			// Compares by reference, so only the Bullet object that was returned when firing will
			// match.
			if (w.bullet==b)
				return w;
		}
		return null;
	}
	
	public final void refresh() {
		robot.roundState.update();
	}
}
