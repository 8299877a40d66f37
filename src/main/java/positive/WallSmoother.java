/*
 * Holds only the robot reference given to its constructor.
 */
package positive;

public final class WallSmoother {
    Portia robot;

    public WallSmoother(Portia rob) {
        this.robot = rob;
    }
}
