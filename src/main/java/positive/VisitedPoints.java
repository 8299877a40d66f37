package positive;

import java.util.ArrayList;

/**
 * Wraps one public, untyped ArrayList that callers fill directly.
 */
public final class VisitedPoints {

	public ArrayList points = new ArrayList();

	public VisitedPoints() {
	}
}
