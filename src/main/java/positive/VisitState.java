/*
 * Marks which children of a NeighborIndex node nearest has entered.
 */
package positive;

enum VisitState
{
    NONE, LEFTVISITED, RIGHTVISITED, ALLVISITED;
}
