/*
 * Wraps a public ArrayList of items and adds nothing else.
 */
package positive;

import java.util.ArrayList;

	public final class ItemList
	{
		public ArrayList items = new ArrayList();
		
		public ItemList() 
		{
			
		}
	}
