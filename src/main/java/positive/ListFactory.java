/*
 * Each call to newList creates a new ArrayList and discards it.
 */
package positive;

import java.util.ArrayList;

public final class ListFactory {
	public static void newList() {
		new ArrayList();
	}
}
