/*
 * Serializable int counts: nine zeros by default, or the given array as is.
 */
package positive;

import java.io.Serializable;

	final class SegmentCounts implements Serializable
	{
		int[] counts;
		
		public SegmentCounts()
		{
			counts = new int[9];
		}
		
		public SegmentCounts(int[] counts)
		{
			this.counts = counts;
		}

	}
