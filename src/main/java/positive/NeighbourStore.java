package positive;

/**
 * Holds one KdTree. The field is final and never reassigned.
 */
public final class NeighbourStore
{
    public final KdTree neighbours = new KdTree(8, 1000);

    public NeighbourStore()
    {
    }
}
