/*
 * Picks at construction which mirror flips and direction reversal put one enemy state into a
 * shared frame, and relative then applies those same choices to any state.
 */
package positive;

public final class Kinematics {
    private final boolean reversed;
    private final boolean flippedX;
    private final boolean flippedY;

    public Kinematics(final Point2D botPosition, final KinematicState enemyState, final boolean initReverse)
    {
        boolean reverse = initReverse;

        // A stopped or backing enemy sets reversed, and an enemy in the upper half sets flippedY
        // and toggles the local flag. flippedX is set when that flag ends false; for example,
        // initReverse false with the enemy up high leaves flippedX false.
        if(enemyState.velocity <= 0) {
            this.reversed = true;
        } else {
            this.reversed = false;
        }
        if(enemyState.position.posY > Battlefield.fieldHeight/2) {
            this.flippedY = true;
            reverse = !reverse;
        } else {
            this.flippedY = false;
        }
        if(!reverse) {
            this.flippedX = true;
        } else {
            this.flippedX = false;
        }
    }
    
    public final KinematicState relative(final KinematicState state) {
        double mirroredH = state.heading;
        double mirroredV = state.velocity;
        double mirroredPositionX = state.position.posX;
        double mirroredPositionY = state.position.posY;
        
        if(this.flippedX) {
            mirroredPositionX = Battlefield.fieldWidth - mirroredPositionX;
            mirroredH = MathUtil.normalizeAngle(-mirroredH);
        }
        if(this.flippedY) {
            mirroredPositionY = Battlefield.fieldHeight - mirroredPositionY;
            // 180 minus the heading mirrors a compass heading top to bottom, just as negating it
            // mirrors left to right.
            mirroredH = MathUtil.normalizeAngle(180 - mirroredH);
        }
        if(this.reversed) {
            mirroredV = -mirroredV;
            mirroredH = MathUtil.oppositeAngle(mirroredH);
        }
        return new KinematicState(new Point2D(mirroredPositionX, mirroredPositionY), mirroredH, mirroredV);
    }
}
