package MainLibrary;

import java.util.ArrayList;

/**
 * Sorts a node's receptors into eight quadrants of its surface (four of the azimuth fi times two
 * of the polar angle theta), so that a carrier is offered only to the receptors facing it.
 */
public class ReceptorService {

	private ArrayList<ArrayList<UniversalReceptor>> quadrants = new ArrayList<ArrayList<UniversalReceptor>>();

	public ReceptorService() {
		for (int i = 0; i < 8; i++) {
			quadrants.add(new ArrayList<UniversalReceptor>());
		}
	}

	/**
	 * The quadrant, 0 to 7, of the direction with azimuth fi and polar angle theta.
	 */
	public short getQuadrant(float fi, float theta) {
		// Java's % keeps the sign, so a negative fi (atan2 gives -π to π) is brought into [0, 2π).
		double f = fi % (2 * Math.PI);
		if (f < 0) {
			f += 2 * Math.PI;
		}
		// The min keeps an f that rounds to 2π in sector 3 instead of 4.
		int sector = Math.min(3, (int) (f / (Math.PI / 2)));
		// Below the equator adds 4: fi = π gives sector 2, and with theta = 2 the quadrant is 6.
		return (short) (sector + (theta > Math.PI / 2 ? 4 : 0));
	}

	/**
	 * The quadrant of the node facing the carrier.
	 */
	public short getQuadrantForCarrier(NodeObj n, CarrierObj c) {
		float[] nc = n.getCenter();
		float[] cc = c.getCenter();
		// getVelocityAngles serves only to get [fi, theta] of the direction from the node to the
		// carrier.
		float[] angles = n.getVelocityAngles(cc[0] - nc[0], cc[1] - nc[1], cc[2] - nc[2]);
		return getQuadrant(angles[0], angles[1]);
	}

	public ArrayList<UniversalReceptor> getQuadrantList(short quadrant) {
		return quadrants.get(quadrant);
	}

	/**
	 * Files the receptor under the quadrant of its position on the surface.
	 */
	public void addReceptor(UniversalReceptor r) {
		double d = Math.sqrt(r.cx * r.cx + r.cy * r.cy + r.cz * r.cz);
		// A receptor at zero offset gets theta 0.
		float theta = d == 0 ? 0 : (float) Math.acos(r.cz / d);
		quadrants.get(getQuadrant((float) Math.atan2(r.cy, r.cx), theta)).add(r);
	}
}
