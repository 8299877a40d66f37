/*
 * Stores double[] points with attached values in a bucketed k-d tree and answers k-nearest
 * queries. insert descends from the root, adding the point to every node's size and bounds on the
 * way. A full leaf is split at the midpoint of its widest dimension into two FixedStatistics
 * children, or doubled in place when its points cannot be separated. nearest does a depth-first
 * walk without recursion, using parent links and each node's visitState, and keeps the best amount
 * entries in a MaxHeap. It skips subtrees with distanceToBox, and subclasses supply both metrics.
 * A root built with a capacity removes the oldest point once it holds more than that.
 */
package positive;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class NeighborIndex
{
    /**
     * Number of coordinates used for bounds and splits.
     */
    private final int dims;
    /**
     * Null only for the root; nearest climbs these links instead of keeping a stack, and removal
     * follows them to decrement sizes.
     */
    private final NeighborIndex parent;


    /**
     * Only a root built with a capacity has this list; children always get null.
     */
    private final LinkedList insertionOrder;
    private final Integer capacity;
    /**
     * Parallel leaf arrays; both become null when the node splits, and a null points array marks
     * an internal node.
     */
    private double[][] points;
    private Object[] values;
    /**
     * Counts every point in this subtree, not only this node's arrays, since insert increments it
     * on each node along the path.
     */
    public int size;


    private NeighborIndex left;
    private NeighborIndex right;

    /** Split dimension */
    private int splitDim;

    /** Split value */
    private double splitValue;

    /** The minimum range in each dimension */
    private double[] minBounds;

    /** The maximum range in each dimension */
    private double[] maxBounds;

    /**
     * When true, nearest gives every point in the leaf the distance of the first one and may enter
     * the subtree without a box test.
     */
    private boolean allPointsEqual;

    /**
     * Progress of the current nearest call through this node's children, reset to NONE as the node
     * is entered.
     */
    private VisitState visitState;

    /**
     * Root constructor. Leaves start with 32 slots, and a non-null capacity turns on oldest-first
     * eviction through insertionOrder.
     */
    private NeighborIndex(int dims, Integer capacity, byte b)
    {
        this.dims = dims;
        this.points = new double[32][];
        this.values = new Object[32];
        this.size = 0;
        this.allPointsEqual = true;
        this.parent = null;
        this.capacity = capacity;

        if (capacity != null)
        {
            insertionOrder = new LinkedList();
        } else
        {
            insertionOrder = null;
        }
    }

    /**
     * Child arrays hold at least the parent's size, so the split loop can copy every parent point
     * into one child without running out of room.
     */
    private NeighborIndex(NeighborIndex parentNode, byte b)
    {
        this.dims = parentNode.dims;
        this.points = new double[Math.max(32, parentNode.size)][];
        this.values = new Object[Math.max(32, parentNode.size)];
        this.size = 0;
        this.allPointsEqual = true;
        this.parent = parentNode;
        // Eviction is tracked only at the root.
        this.insertionOrder = null;
        this.capacity = null;
    }

    public final void insert(double[] point, Object value)
    {
        NeighborIndex node = this;

        // Continues while the node is internal or full; a full leaf is split or grown first, then
        // the walk goes on into the side the point belongs to.
        while (node.points == null || node.size >= node.points.length)
        {
            if (node.points != null)
            {
                // Picks the dimension with the largest spread; a NaN spread counts as 0, and
                // dimension 0 wins ties.
                int widestDim = 0;

                double spread;
                if (Double.isNaN(spread = (node.maxBounds[0] - node.minBounds[0])))
                {
                    spread = 0.0D;
                }

                for (int m = 1; m < node.dims; ++m)
                {
                    double dimSpread;
                    if (Double.isNaN(dimSpread = (node.maxBounds[m] - node.minBounds[m])))
                    {
                        dimSpread = 0.0D;
                    }

                    if (dimSpread > spread)
                    {
                        widestDim = m;
                        spread = dimSpread;
                    }
                }

                node.splitDim = widestDim;
                // Midpoint split, e.g. bounds 2 and 10 give 6; an infinite or NaN midpoint is
                // replaced with a finite value so comparisons still route points.
                node.splitValue = (node.minBounds[node.splitDim] + node.maxBounds[node.splitDim]) * 0.5D;
                if (node.splitValue == Double.POSITIVE_INFINITY)
                {
                    node.splitValue = Double.MAX_VALUE;
                } else if (node.splitValue == Double.NEGATIVE_INFINITY)
                {
                    node.splitValue = -1.7976931348623157E308D;
                } else if (Double.isNaN(node.splitValue))
                {
                    node.splitValue = 0.0D;
                }

                // With no spread even in the widest dimension, no split can separate the points,
                // so the arrays double and the point is stored in this leaf.
                if (node.minBounds[node.splitDim] == node.maxBounds[node.splitDim])
                {
                    double[][] grownPoints;
                    System.arraycopy(node.points, 0, grownPoints = new double[node.points.length << 1][], 0, node.size);
                    node.points = grownPoints;
                    Object[] grownValues;
                    System.arraycopy(node.values, 0, grownValues = new Object[grownPoints.length], 0, node.size);
                    node.values = grownValues;
                    break;
                }

                // If the midpoint rounds up to the max, e.g. for adjacent doubles, no point would
                // go right; splitting at the min keeps both sides non-empty.
                if (node.splitValue == node.maxBounds[node.splitDim])
                {
                    node.splitValue = node.minBounds[node.splitDim];
                }

                // Children are always FixedStatistics instances, whatever subclass this node is.
                NeighborIndex left = new FixedStatistics(node);
                NeighborIndex right = new FixedStatistics(node);

                for (int x = 0; x < node.size; ++x)
                {
                    double[] xPoint = node.points[x];
                    Object xValue = node.values[x];
                    // Points equal to splitValue go left, the same routing used for new points and
                    // by nearest.
                    if (xPoint[node.splitDim] > node.splitValue)
                    {
                        right.points[right.size] = xPoint;
                        right.values[right.size] = xValue;
                        ++right.size;
                        right.updateBounds(xPoint);
                    } else
                    {
                        left.points[left.size] = xPoint;
                        left.values[left.size] = xValue;
                        ++left.size;
                        left.updateBounds(xPoint);
                    }
                }

                node.left = left;
                node.right = right;
                // Dropping the arrays makes this an internal node, while its size and bounds still
                // cover every point.
                node.points = null;
                node.values = null;
            }

            // The new point is counted on every node it passes, including one just split.
            ++node.size;
            node.updateBounds(point);
            if (point[node.splitDim] > node.splitValue)
            {
                node = node.right;
            } else
            {
                node = node.left;
            }
        }

        node.points[node.size] = point;
        node.values[node.size] = value;
        ++node.size;
        node.updateBounds(point);
        NeighborIndex leaf;
        // Only this.capacity is checked, so only a root built with a capacity removes points.
        if (this.capacity != null)
        {
            insertionOrder.add(point);
            // this.size already includes the new point. insertionOrder holds points in insertion
            // order, so the first entry is the oldest.
            if (this.size > this.capacity.intValue())
            {
                // Drop the oldest point once the capacity is exceeded
                node = this;
                double[] oldest = (double[]) insertionOrder.removeFirst();

                // Follows the same split routing as insert down to the leaf holding the oldest
                // point.
                for (leaf = node; leaf.points == null; leaf =
                        oldest[leaf.splitDim] > leaf.splitValue ?
                                leaf.right :
                                leaf.left)
                {
                    ;
                }

                int e;
                // Matches by reference, so the exact array instance that was inserted must be
                // present.
                for (e = 0; e < leaf.size && leaf.points[e] != oldest; ++e)
                {
                    ;
                }

                if (e < leaf.size)
                {
                    // Shifts later entries down one slot and nulls the freed last slot.
                    System.arraycopy(leaf.points, e + 1, leaf.points, e,
                            leaf.size - e - 1);
                    leaf.points[leaf.size - 1] = null;
                    System.arraycopy(leaf.values, e + 1, leaf.values, e,
                            leaf.size - e - 1);
                    leaf.values[leaf.size - 1] = null;

                    // Decrements size in the leaf and every ancestor up to the root; bounds are
                    // not shrunk, so they may still cover the removed point.
                    do
                    {
                        --leaf.size;
                    } while ((leaf = leaf.parent) != null);
                }

            }
        }

    }

    /**
     * The first point sets both bounds, later points only widen them, and a NaN coordinate turns
     * that dimension's bounds into NaN.
     */
    private final void updateBounds(double[] point)
    {
        if (this.minBounds == null)
        {
            this.minBounds = new double[this.dims];
            System.arraycopy(point, 0, this.minBounds, 0, this.dims);
            this.maxBounds = new double[this.dims];
            System.arraycopy(point, 0, this.maxBounds, 0, this.dims);
        } else
        {
            for (int i = 0; i < this.dims; ++i)
            {
                if (Double.isNaN(point[i]))
                {
                    this.maxBounds[i] = this.minBounds[i] = Double.NaN;
                    // allPointsEqual stays true only while the bounds have never widened, that is,
                    // while every point equals the first one.
                    this.allPointsEqual = false;
                } else if (this.minBounds[i] > point[i])
                {
                    this.minBounds[i] = point[i];
                    this.allPointsEqual = false;
                } else if (this.maxBounds[i] < point[i])
                {
                    this.maxBounds[i] = point[i];
                    this.allPointsEqual = false;
                }
            }

        }
    }

    /**
     * Returns up to amount ValuePair entries of distance and value; with order true they are
     * sorted nearest first, otherwise left in heap array order.
     */
    public final List nearest(double[] query, int amount, boolean order)
    {
        NeighborIndex node = this;
        // Only the root is reset here; every child is reset as it is entered.
        this.visitState = VisitState.NONE;
        // Stays infinite until the heap holds amount entries, so nothing is pruned before then.
        double worstQuality = Double.POSITIVE_INFINITY;
        MaxHeap candidates = new MaxHeap(amount);

        do
        {
            double d;
            int j;
            if (node.visitState == VisitState.ALLVISITED)
            {
                node = node.parent;
            } else if (node.visitState != VisitState.NONE || node.points == null)
            {
                NeighborIndex child;
                if (node.visitState == VisitState.NONE)
                {
                    // The child on the query's side of the split is searched first.
                    if (query[node.splitDim] > node.splitValue)
                    {
                        child = node.right;
                        node.visitState = VisitState.RIGHTVISITED;
                    } else
                    {
                        child = node.left;
                        node.visitState = VisitState.LEFTVISITED;
                    }
                } else if (node.visitState == VisitState.LEFTVISITED)
                {
                    child = node.right;
                    node.visitState = VisitState.ALLVISITED;
                } else if (node.visitState == VisitState.RIGHTVISITED)
                {
                    child = node.left;
                    node.visitState = VisitState.ALLVISITED;
                } else
                {
                    child = null;
                }

                // The second child is entered only if it is non-empty and either holds only equal
                // points or its box could hold a point within worstQuality.
                if (node.visitState != VisitState.ALLVISITED || child.size != 0 && (child.allPointsEqual ||
                        !(this.distanceToBox(query, child.minBounds, child.maxBounds) > worstQuality)))
                {
                    node = child;
                    child.visitState = VisitState.NONE;
                }
            } else
            {
                // Every point of a leaf with mixed points is offered to the heap with its own
                // distance.
                if (node.size > 0)
                {
                    if (!node.allPointsEqual)
                    {
                        for (j = 0; j < node.size; ++j)
                        {
                            candidates.insert(
                                    distance(node.points[j], query),
                                    node.values[j]);
                        }
                    } else if ((d = distance(node.points[0], query)) <= worstQuality)
                    {
                        // For an all-equal leaf one distance serves every point, and the leaf is
                        // skipped when that distance exceeds worstQuality.
                        for (j = 0; j < node.size; ++j)
                        {
                            candidates.insert(d, node.values[j]);
                        }
                    }

                    // Once the heap is full, the bound becomes its largest kept distance, at index
                    // 0.
                    worstQuality = candidates.size < candidates.capacity ?
                            Double.POSITIVE_INFINITY :
                            candidates.priorities[0];
                }

                // A root that is itself a leaf ends the search after one pass.
                if (node.parent == null)
                {
                    break;
                }

                node = node.parent;
            }
        }
        while (node.parent != null || node.visitState != VisitState.ALLVISITED);

        ArrayList result = new ArrayList(candidates.size);


        if (!order)
        {
            for (int i = 0; i < candidates.size; ++i)
            {
                result.add(
                        new ValuePair(
                                candidates.priorities[i],
                                candidates.items[i]));
            }

            return result;
        } else
        {
            // Pops the maximum each time and prepends it; e.g. distances 5, 2, 9 pop as 9, 5, 2
            // and end up as 2, 5, 9.
            while (candidates.size > 0)
            {
                if (candidates.size == 0)
                {
                    throw new IllegalStateException();
                }

                candidates.value = candidates.items[0];
                candidates.priority = candidates.priorities[0];
                --candidates.size;
                candidates.items[0] = candidates.items[candidates.size];
                candidates.priorities[0] = candidates.priorities[candidates.size];
                candidates.siftDown(0);
                result.add(0, new ValuePair(candidates.priority, candidates.value));
            }

            return result;
        }
    }

    /**
     * Metric used to rank candidates.
     */
    protected abstract double distance(double[] point, double[] query);

    /**
     * Lower bound on the distance from query to the box; pruning stays exact only if it never
     * exceeds the distance of a point inside.
     */
    protected abstract double distanceToBox(double[] query, double[] min, double[] max);

    NeighborIndex(NeighborIndex node)
    {
        this(node, (byte) 0);
    }

    /**
     * A null maxSize turns off eviction.
     */
    NeighborIndex(int dim, Integer maxSize)
    {
        this(dim, maxSize, (byte) 0);
    }
}
