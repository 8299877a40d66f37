/*
 * Holds an immutable coordinate pair with checks against the Battlefield limits. For non-NaN
 * coordinates the two checks are exact opposites, and a point lying on a limit counts as in
 * bounds.
 */
package positive;

public final class Point2D {

	public final double posX;

	public final double posY;

	public Point2D(double x, double y) {
		this.posX = x;
		this.posY = y;
	}

	public final boolean isOutOfBounds() {

		if (this.posX < Battlefield.leftLimit) {
			return true;
		} else if (this.posX > Battlefield.rightLimit) {
			return true;
		} else if (this.posY < Battlefield.bottomLimit) {
			return true;
		} else {
			// A NaN coordinate fails every comparison, so it gives false here and also in
			// isInBounds.
			return this.posY > Battlefield.topLimit;
		}
	}

	public final boolean isInBounds() {
		if (this.posX < Battlefield.leftLimit) {
			return false;
		} else if (this.posX > Battlefield.rightLimit) {
			return false;
		} else if (this.posY < Battlefield.bottomLimit) {
			return false;
		} else {
			return this.posY <= Battlefield.topLimit;
		}
	}

}
