/*
 * Holds a unit direction for a compass heading, with dx as the sine and dy as the cosine, so 0
 * points along +y and 90 along +x. yAtX and xAtY return NaN when the line runs parallel to the
 * queried axis.
 */
package positive;

public final class HeadingVector {
	public final double dx;

	public final double dy;

	public HeadingVector(double heading) {
		this.dx = MathUtil.sinDeg(heading);
		this.dy = MathUtil.cosDeg(heading);
	}

	public final Point2D project(Point2D point, double distance) {
		return new Point2D(point.posX + this.dx * distance, point.posY + this.dy * distance);
	}

	public final double yAtX(Point2D point, double x) {
		if (this.dx == 0.0D) {
			return Double.NaN;
		} else {
			return point.posY + (x - point.posX) / this.dx * this.dy;
		}
	}

	public final double xAtY(Point2D point, double y) {
		if (this.dy == 0.0D) {
			return Double.NaN;
		} else {
			return point.posX + (y - point.posY) / this.dy * this.dx;
		}
	}

}
