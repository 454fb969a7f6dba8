package evnerio.threedcrush;

/**
 * A whole-number position: a cube's place in the stack (column, row, layer) or a corner of it.
 */
public class Vertex {
	public int x, y, z;
}
