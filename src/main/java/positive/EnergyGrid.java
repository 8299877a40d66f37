/*
 * Keeps a column-by-row grid of cells whose danger values build up as weighted circles are added;
 * cell sizes, counts and the grid itself are set by outside code before use.
 */
package positive;

public final class EnergyGrid {
  public GridCell[][] grid;
  public int columns;
  public int rows;
  public Portia robot;
  public double cellWidth;
  public double cellHeight;
  
  /**
   * Only cells in the clamped bounding box are checked. A cell within radius gains maxVal at the
   * centre falling to minVal at the rim, linear in squared distance, so radius 10, max 5, min 1
   * adds 4 at distance 5.
   */
  public final void addWeightedValue(final Point2D pos, final double radius, final double maxVal, final double minVal) {
      final int minx = (int)Math.max(0, Math.floor((pos.posX-radius)/this.cellWidth));
      final int maxx = (int)Math.min(this.columns-1, Math.ceil((pos.posX+radius)/this.cellWidth));
      final int miny = (int)Math.max(0, Math.floor((pos.posY-radius)/this.cellHeight));
      final int maxy = (int)Math.min(this.rows-1, Math.ceil((pos.posY+radius)/this.cellHeight));

      final double rr = radius*radius, dif = maxVal-minVal;
      for(int x = minx; x <= maxx; x++) {
          final GridCell[] row = this.grid[x];
          for(int y = miny; y <= maxy; y++) {
              final GridCell g = row[y];
              final double d = MathUtil.distanceSquared(pos, g.point);
              if(d <= rr) {
                  g.danger += dif*(1-d/rr)+minVal;
              }
          }
      }
  }
}
