/*
 * Checks KdTree against brute force: nearest() must return the k closest of the points it still
 * holds, with squared distances, and inserts past the size limit must drop the oldest points
 * first.
 */
package positive;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

class KdTreeTest
{
    /** nearest() answers what a brute-force search over the kept (newest sizeLimit) points does. */
    @Test
    void nearestMatchesBruteForceOverTheKeptPoints()
    {
        // A fixed seed makes any failure reproducible; about one coordinate in four is exactly
        // 0.5, so many points tie on a coordinate.
        Random random = new Random(7);
        int dims = 8, limit = 1000;
        KdTree tree = new KdTree(dims, limit);
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i < 2 * limit; i++)
        {
            double[] p = new double[dims];
            for (int d = 0; d < dims; d++)
                p[d] = random.nextInt(4) == 0 ? 0.5 : random.nextDouble();
            points.add(p);
            tree.insert(p, p);
        }
        // After 2000 inserts with limit 1000, only the newest 1000 may come back.
        List<double[]> kept = points.subList(limit, 2 * limit);
        for (int q = 0; q < 100; q++)
        {
            double[] query = new double[dims];
            for (int d = 0; d < dims; d++)
                query[d] = random.nextDouble();
            double[] expected = kept.stream().mapToDouble(p -> squared(p, query)).sorted().limit(13).toArray();
            // Distances are compared after sorting, since equal distances may be returned in any
            // order.
            List found = tree.nearest(query, 13, true);
            double[] actual = new double[found.size()];
            for (int i = 0; i < actual.length; i++)
            {
                ValuePair pair = (ValuePair) found.get(i);
                assertTrue(kept.contains(pair.tag), "an evicted point came back");
                assertEquals(squared((double[]) pair.tag, query), pair.distance, 1e-12);
                actual[i] = pair.distance;
            }
            Arrays.sort(actual);
            assertArrayEquals(expected, actual, 1e-12);
        }
    }

    /** Past its limit a tree that never split keeps only the newest points. */
    @Test
    void smallTreeDropsItsOldestPoints()
    {
        KdTree tree = new KdTree(1, 10);
        for (int i = 0; i < 25; i++)
            tree.insert(new double[] { i }, i);
        assertEquals(10, tree.size);
        List found = tree.nearest(new double[] { 0 }, 1, true);
        // Values 0 to 24 with limit 10 keep 15 to 24, so the one nearest 0 is 15.
        assertEquals(15, ((ValuePair) found.get(0)).tag);
    }

    private static double squared(double[] a, double[] b)
    {
        double sum = 0;
        for (int i = 0; i < a.length; i++)
            sum += (a[i] - b[i]) * (a[i] - b[i]);
        return sum;
    }
}
