package MainLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * A receptor on the surface of a body (its inner domain), at (cx, cy, cz) from the body's centre.
 * A download receptor catches a compatible carrier and, after its download time, hands it over
 * (downloadCarrier); an upload receptor takes a carrier from inside the body and releases it
 * outside. A catch takes one step, or a random 1 to 10 steps.
 */
public abstract class UniversalReceptor {

	/**
	 * Offset of the receptor from the inner body's centre; the absolute position is that centre
	 * plus this offset.
	 */
	public float cx;
	public float cy;
	public float cz;
	public short radius;
	protected boolean canDownload;

	private AbstractDomain parent;
	private AbstractDomain innerBody;
	private int ID;
	private EventHandlerForReceptors eventHandler;
	private List<LigandObserver> observers = new ArrayList<LigandObserver>();
	private CarrierObj carrier = null;
	private boolean uploading = false;
	private int remainingTime = 0;

	protected UniversalReceptor(AbstractDomain parent, AbstractDomain innerBody, boolean canDownload, float[] center, short radius, int ID, EventHandlerForReceptors e) {
		this.parent = parent;
		this.innerBody = innerBody;
		this.canDownload = canDownload;
		cx = center[0];
		cy = center[1];
		cz = center[2];
		this.radius = radius;
		this.ID = ID;
		this.eventHandler = e;
	}

	public abstract void downloadCarrier(CarrierObj c);

	public abstract Map<Object, Object> export();

	public abstract LigandObserver getMyObserver();

	public abstract String assignName();

	public boolean isFree() {
		return carrier == null;
	}

	public boolean canDownload() {
		return canDownload;
	}

	public float[] getRelativeCoords() {
		return new float[] {cx, cy, cz};
	}

	public float[] getAbsoluteCoords() {
		float[] c = innerBody.getAbsCenter();
		c[0] += cx;
		c[1] += cy;
		c[2] += cz;
		return c;
	}

	protected AbstractDomain getInnerDomain() {
		return innerBody;
	}

	public int getID() {
		return ID;
	}

	public float getRadius() {
		return radius;
	}

	public float getRelativeDistancePlusRadius() {
		return (float) Math.sqrt(cx * cx + cy * cy + cz * cz) + radius;
	}

	public float getRelativeDistanceMinusRadius() {
		return (float) Math.sqrt(cx * cx + cy * cy + cz * cz) - radius;
	}

	public void attachObs(LigandObserver o) {
		observers.add(o);
	}

	/**
	 * A carrier is compatible when its ligand kind is one the receptor observes.
	 */
	public boolean checkCarrierCompatibility(CarrierObj c) {
		// Lookup uses equals over the attached observers; with none attached, no carrier is
		// compatible.
		return observers.contains(c.getMyObserver());
	}

	public void configureForDownload(CarrierObj c) {
		configureForDownload(c, false);
	}

	/**
	 * Catches the carrier, which leaves the medium until the download ends.
	 */
	public void configureForDownload(CarrierObj c, boolean isRandomDownload) {
		catchCarrier(c, false, isRandomDownload);
	}

	/**
	 * Takes a carrier from inside the body, to release it outside next step.
	 */
	public void configureForUpload(CarrierObj c) {
		catchCarrier(c, true, false);
	}

	private void catchCarrier(CarrierObj c, boolean upload, boolean random) {
		c.removeFromActualDomain();
		carrier = c;
		uploading = upload;
		// nextInt(10) gives 0 to 9, so a random catch waits 1 to 10 steps; a plain catch waits 1.
		remainingTime = random ? 1 + ThreadLocalRandom.current().nextInt(10) : 1;
		// Registered here and removed again in finalize.
		eventHandler.addReceptor(this);
	}

	/**
	 * One step of work: when the time is up, a downloaded carrier is handed over and an uploaded
	 * one is released just outside the receptor.
	 */
	public void trigger() {
		// Decremented before the test: with remainingTime 3, the carrier is handed over on the
		// third trigger after the catch. With no carrier nothing changes.
		if (carrier == null || --remainingTime > 0) {
			return;
		}
		CarrierObj c = carrier;
		// Cleared before the handover, so the receptor already reads as free while downloadCarrier
		// runs.
		carrier = null;
		if (uploading) {
			float[] body = innerBody.getAbsCenter();
			float d = (float) Math.sqrt(cx * cx + cy * cy + cz * cz);
			// Scale that puts the carrier on the ray from the body's centre through the receptor,
			// just clear of both. Example: offset (3, 4, 0), d 5, bounding radius 10, radius 2,
			// carrier radius 1: out is 13 / 5 = 2.6, giving centre + (7.8, 10.4, 0). A receptor at
			// the very centre gives 0, the body's centre.
			float out = d == 0 ? 0 : (innerBody.getBoundingRadius() + radius + c.getRadius()) / d;
			c.setCenter(body[0] + cx * out, body[1] + cy * out, body[2] + cz * out);
			parent.attachNanoObj(c);
			c.disposeOnMedium();
			// Velocity turned along the receptor's offset, speed kept, so the carrier heads away
			// from the body.
			float[] angles = c.getVelocityAngles(cx, cy, cz);
			c.setVelocityComponent(c.getVelocityModule(), angles[0], angles[1]);
		} else {
			downloadCarrier(c);
		}
	}

	/**
	 * Lets go of the receptor; a carrier it held ends.
	 */
	public void finalize() {
		if (carrier != null) {
			carrier.destroy();
			carrier = null;
		}
		eventHandler.removeReceptor(this);
	}
}
