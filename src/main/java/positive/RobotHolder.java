package positive;

/**
 * Mutable holder that lets a Portia reference be passed around and replaced.
 */
public final class RobotHolder {
    Portia robot;

    public RobotHolder(Portia rob) {
        this.robot = rob;
    }
}
