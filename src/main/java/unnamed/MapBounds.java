/*
 * Declares a grid position, a per-cell move check and a finished flag.
 */
package unnamed;

public interface MapBounds
{
    int getColumn();

    int getRow();

    boolean canMoveTo(final int column, final int row);

    boolean isFinished();
}
