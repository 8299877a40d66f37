package positive;

import java.util.ArrayList;

/**
 * Wraps one public, untyped ArrayList that callers fill directly.
 */
public final class ItemList2 {

	public ArrayList items = new ArrayList();

	public ItemList2() {
	}
}
