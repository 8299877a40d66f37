/*
 * Keeps parallel item and priority arrays as a fixed-size binary max-heap with the largest
 * priority at index 0. Once full, a newcomer only replaces that root when it is smaller, so the
 * heap holds the capacity smallest priorities seen.
 */
package positive;

final class MaxHeap {
    final Object[] items;
    final double[] priorities;
    int size;
    final int capacity;
    public Object value;
    public double priority;

    public MaxHeap(final int capacity) {
        items = new Object[capacity];
        priorities = new double[capacity];
        this.capacity = capacity;
        this.size = 0;
    }

    public final void insert(final double priority, final Object value) {
        if (size < capacity) {
          items[size] = value;
          priorities[size] = priority;
          int cur = size;
          int prt = (cur-1)/2;
          while(cur != 0 && priorities[cur] > priorities[prt]) {
              Object vPrt = items[prt];
              double pPrt = priorities[prt];
              items[prt] = items[cur];
              priorities[prt] = priorities[cur];
              items[cur] = vPrt;
              priorities[cur] = pPrt;

              cur = prt;
              prt = (cur-1)/2;
          }
          size++;
        } else if(priority < priorities[0]) {
            items[0] = value;
            priorities[0] = priority;
            siftDown(0);
        }
    }

  final void siftDown(int parent) {
      // child starts at 1, the left child of index 0, so this walks down from the root, the only
      // parent it is given here.
      int child=1;
      while (child < size) {
          if (child+1 < size && priorities[child] < priorities[child+1]) {
              child++;
          }
          if (priorities[parent] < priorities[child]) {
            Object vPrt = items[parent];
            double pPrt = priorities[parent];
            items[parent] = items[child];
            priorities[parent] = priorities[child];
            items[child] = vPrt;
            priorities[child] = pPrt;

            parent = child;
            child = (child << 1)+1;
          } else {
              break;
          }
      }
  }
}
