package positive;

/**
 * Wraps a single PathSegment in a public, reassignable field.
 */
public final class Candidate
{
    public PathSegment battlefield;

    public Candidate(PathSegment battlefield)
    {
        this.battlefield = battlefield;
    }
}
