/*
 * Holds a weight, starting at zero, and a color.
 */
package positive;

import java.awt.Color;

public final class Marker {
	public double weight = 0;
	public Color color;
}
