package evnerio.threedcrush;

/**
 * A falling cube: grid column i and row j, height y in 32-unit steps of one layer, and col, its
 * palette index.
 */
public class CUBE {
	public int i, j, y, col;
}
