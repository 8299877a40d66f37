package positive;

/**
 * An enemy's recorded features, each with the path node they start from, for the 1-vs-1
 * path-matching gun.
 */
public final class NeighbourStore
{
    public final KdTree neighbours = new KdTree(8, 1000);

    public NeighbourStore()
    {
    }
}
