package positive;

// which half of the field a robot is in, and whether its velocity is negative
public final class Mirror {
	public final boolean movingBackward;
	public final boolean inTopHalf;
	public final boolean inRightHalf;

	public Mirror(KinematicState state) {
		this.movingBackward = state.velocity < 0.0D;

		Point2D position;

		// Strict comparisons: a robot exactly on a midline counts as neither top nor right half.
		this.inTopHalf = (position = state.position).posY > Battlefield.fieldHeight / 2.0D;

		this.inRightHalf = position.posX > Battlefield.fieldWidth / 2.0D;
	}
}
