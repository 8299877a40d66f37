package positive;

import java.util.ArrayList;

/**
 * The predicted enemy path of the last shot fired, as Trace points for onPaint.
 */
public final class VisitedPoints {

	/**
	 * Holds Trace objects; the raw list accepts any type, so readers cast.
	 */
	public ArrayList points = new ArrayList();

	public VisitedPoints() {
	}
}
