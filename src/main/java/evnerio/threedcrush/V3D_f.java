package evnerio.threedcrush;

/**
 * A projected point of a cube face: screen position and depth, and c, the palette index of the
 * face's colour.
 */
public class V3D_f {
	public float x, y, z;
	public int c;
}
