/*
 * Tallies our own and the enemies' bullet results from robocode events and prints them as a
 * report. reset must run before printReport, since it stores the robot used for printing and bumps
 * the round count that the survival percentage divides by. Most counters restart at each reset,
 * while survived, deaths and rounds add up across rounds.
 */
package positive;

import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.HitByBulletEvent;

public final class ShotStats {
   private static long hits;
   private static long collisions;
   private static long misses;
   private static long resolved;
   private static double damageDealt;
   private static double energySpent;
   private static long enemyShots;
   private static double enemyEnergySpent;
   private static long enemyHits;
   private static double damageTaken;
   private static long survived = 0L;
   private static long deaths = 0L;
   private static long rounds = 0L;
   public static long missedOpportunities = 0L;
   private static double totalDamageTaken = 0.0D;
   private static Portia portia;

   /**
    * Reset bullet stats for a new round.
    */
   public static void reset(Portia robot) {
      portia = robot;
      hits = 0L;
      collisions = 0L;
      misses = 0L;
      damageDealt = 0.0D;
      resolved = 0L;
      energySpent = 0.0D;
      enemyShots = 0L;
      enemyEnergySpent = 0.0D;
      enemyHits = 0L;
      damageTaken = 0.0D;
      missedOpportunities = 0L;
      totalDamageTaken = 0.0D;
      rounds += 1L;
   }

   /**
    * Print bullet stats to the console.
    */
   public static void printReport() {
      portia.out.println(new StringBuilder("My energy lost by shooting: ").append(energySpent).toString());
      portia.out.println(new StringBuilder("My damage done by shooting: ").append(damageDealt).toString());
      int fired;
      // Hit percentage uses integer division: 3 hits out of 7 fired prints 42%. Bullets that hit
      // other bullets are not in the fired total.
      if((fired = (int)(hits + misses)) != 0) {
         portia.out.println(new StringBuilder("My hit percentage: ").append((int)(hits * 100L) / fired).append("% (").append(hits).append("/").append(fired).append(")").toString());
      } else {
         portia.out.println("My hit percentage: no bullets fired.");
      }

      portia.out.println(new StringBuilder("Shot opportunities missed: ").append(missedOpportunities).toString());
      // Enemy shot figures are shown only against a single opponent; otherwise only the total
      // damage taken is shown.
      if(Battlefield.othersCount == 1L) {
         portia.out.println(new StringBuilder("Enemy energy lost to shoot: ").append(enemyEnergySpent).toString());
         portia.out.println(new StringBuilder("Enemy damage dealt to me: ").append(damageTaken).toString());
         if(enemyShots != 0L) {
            portia.out.println(new StringBuilder("Enemy hit percentage: ").append((int)(enemyHits * 100L) / enemyShots).append("% (").append(enemyHits).append("/").append(enemyShots).append(")").toString());
         } else {
            portia.out.println("Enemy hit percentage: enemy shot no bullets");
         }
      } else {
         portia.out.println(new StringBuilder("Total damage dealt to me: ").append(totalDamageTaken).toString());
      }

      // Survival percentage truncates too: 2 of 3 rounds gives 66%.
      portia.out.println(new StringBuilder("Survival percentage: ").append(survived * 100L / rounds).append("% (").append(survived).append("/").append(rounds).append(")").toString());
   }

   public static void onEnemyFire(EnemySnapshot snapshot) {
      ++enemyShots;
      enemyEnergySpent += snapshot.power;
   }

   public static void onHitByBullet(HitByBulletEvent event) {
      ++enemyHits;
      totalDamageTaken += MathUtil.bulletDamage(event.getBullet().getPower());
      damageTaken += MathUtil.bulletDamage(event.getBullet().getPower());
      // A hit returns three times the bullet power to its shooter, so the enemy's net spend is
      // reduced by that amount.
      enemyEnergySpent -= event.getBullet().getPower() * 3.0D;
   }

   public static void onBulletHit(BulletHitEvent event) {
      ++hits;
      damageDealt += MathUtil.bulletDamage(event.getBullet().getPower());
      energySpent += event.getBullet().getPower();
      // Net energy for a hit is power minus three times power, so a 2.0 bullet lowers the spent
      // total by 4.0.
      energySpent -= event.getBullet().getPower() * 3.0D;
      ++resolved;
   }

   /**
    * Bullet collisions count as resolved but add nothing to energy or damage.
    */
   public static void onBulletHitBullet() {
      ++collisions;
      ++resolved;
   }

   /**
    * A miss keeps its full power in energySpent, with nothing returned.
    */
   public static void onBulletMissed(BulletMissedEvent event) {
      ++misses;
      energySpent += event.getBullet().getPower();
      ++resolved;
   }

   public static void onSurvived() {
      ++survived;
   }

   public static void onDeath() {
      ++deaths;
   }
}
