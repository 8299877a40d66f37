/*
 * Wraps one PathSegment in a mutable public field.
 */
package positive;

public final class Candidate
{
    public PathSegment segment;

    public Candidate(PathSegment segment)
    {
        this.segment = segment;
    }
}
