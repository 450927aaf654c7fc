package MainLibrary;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * How the objects of a domain move and collide. The model given to the Manager builds the
 * network; each domain holds a model of its own that moves its objects.
 */
public abstract class MobilityModel {

	protected RootDomain rootDomain;
	protected Random rand = new Random();
	protected String extraInfo = "";
	/** Restitution of the collisions between objects: 1 is elastic. */
	protected float ed = 1;
	protected long moveTime = 0;
	protected long checkTime = 0;
	protected long avoidTime = 0;

	private Manager manager;

	protected MobilityModel() {
	}

	protected MobilityModel(RootDomain domain) {
		rootDomain = domain;
		manager = domain.getManager();
	}

	public Manager getManager() {
		return manager;
	}

	void setManager(Manager m) {
		manager = m;
	}

	public abstract void networkCreation();

	public abstract void move(List<NanoObj> nanoList);

	public AbstractThreadingStrategy getThreadingStrategy() {
		return null;
	}

	/**
	 * Moves the domain's objects, finds their collisions, then handles them.
	 */
	public void algorithm(AbstractDomain domain) {
		// The same list is moved and then checked, so objects disposed during the move are not
		// checked this step.
		List<NanoObj> nanoObjList = domain.getAllDisposedObj();
		try {
			long start = System.currentTimeMillis();
			move(nanoObjList);
			moveTime += System.currentTimeMillis() - start;
		} catch (Exception e) {
			System.out.println("-- Error on MobilityModel.algorithm.move: " + e.toString());
		}
		try {
			long start = System.currentTimeMillis();
			if (nanoObjList.size() > 0) {
				checkCollision(nanoObjList);
			}
			checkTime += System.currentTimeMillis() - start;
		} catch (Exception e) {
			System.out.println("-- Error on MobilityModel.algorithm.checkCollision: " + e.toString());
		}
		try {
			long start = System.currentTimeMillis();
			// avoidCollision ends by clearing the list, so this loop runs once unless collisions
			// are added meanwhile.
			while (domain.getCollisionsList().size() > 0) {
				avoidCollision(domain);
			}
			avoidTime += System.currentTimeMillis() - start;
		} catch (Exception e) {
			System.out.println("-- Error on MobilityModel.algorithm.avoidCollision: " + e.toString());
		}
	}

	public void checkCollision(List<NanoObj> objsToCheck) {
		// The base model has no threading strategy, so it finds no collisions unless a subclass
		// supplies one.
		if (objsToCheck.size() > 0 && getThreadingStrategy() != null) {
			getThreadingStrategy().checkCollision(objsToCheck);
		}
	}

	/**
	 * Handles the domain's collisions, the earliest first, then empties its list.
	 */
	public synchronized void avoidCollision(AbstractDomain d) {
		try {
			// Sorting first makes the earliest contact act first, before later ones move the same
			// objects.
			reorderCollision_byHeap(d);
			List<AbstractCollision> list = d.getCollisionsList();
			// The size is read on every pass, so collisions a handler appends to this list are
			// handled too.
			for (int i = 0; i < list.size(); i++) {
				list.get(i).handleCollision();
			}
		} catch (Exception e) {
			System.out.println("-- Error on avoidCollision. " + e.toString());
			e.printStackTrace();
		}
		// The clear is outside the try, so the list empties even after a failed handler and the
		// loop in algorithm ends.
		d.getCollisionsList().clear();
	}

	/**
	 * Two objects collide when their centres are closer than the sum of their radii; the time
	 * since the contact is the overlap over their relative speed along the line of centres.
	 */
	public void detectCollision(NanoObj particle1, NanoObj particle2) {
		float[] center1 = particle1.getCenter();
		float[] center2 = particle2.getCenter();
		float distance = distance(center1, center2);
		float r = particle1.getRadius() + particle2.getRadius();
		if (distance < r) {
			// The pair is recorded only in particle1's domain.
			particle1.getDomain().addToCollisionsList(particle1, particle2, contactTime(particle1, particle2, r - distance));
		}
	}

	/**
	 * Time (in steps, at most 1) since two overlapping objects touched: overlap over their
	 * relative speed along the line of centres.
	 */
	static float contactTime(NanoObj a, NanoObj b, float overlap) {
		float[] c1 = a.getCenter();
		float[] c2 = b.getCenter();
		float[] v1 = a.getVelocityComponent();
		float[] v2 = b.getVelocityComponent();
		float dx = c2[0] - c1[0], dy = c2[1] - c1[1], dz = c2[2] - c1[2];
		float distance = distance(c1, c2);
		// Coincident centres give no line of centres, so the whole step is taken.
		if (distance == 0) {
			return 1;
		}
		// va is the closing speed along the line from a to b, positive when approaching; e.g. v1 =
		// (1,0,0), v2 = 0, centres 1 apart on x gives va = 1.
		float va = ((v1[0] - v2[0]) * dx + (v1[1] - v2[1]) * dy + (v1[2] - v2[2]) * dz) / distance;
		// A pair that is separating or at rest cannot be dated, so the whole step is taken.
		if (va <= 0) {
			return 1;
		}
		// With overlap 0.5 and va 1 this gives 0.5; overlap 3 and va 2 would give 1.5 and is
		// capped at 1.
		return Math.min(1, overlap / va);
	}

	/**
	 * Separates two colliding objects: both go back to the contact, exchange the components of
	 * their velocities along the line of centres (restitution ed; an object that does not move
	 * counts as infinitely heavy), then go forward for the same time.
	 */
	public void relocateObjs(NanoObj p1, NanoObj p2) {
		float r = p1.getRadius() + p2.getRadius();
		float[] c1 = p1.getCenter();
		float[] c2 = p2.getCenter();
		float[] v1 = p1.getVelocityComponent();
		float[] v2 = p2.getVelocityComponent();
		boolean fixed1 = p1.getMotionStrategy() instanceof NoMotion;
		boolean fixed2 = p2.getMotionStrategy() instanceof NoMotion;
		// dt is taken from the positions before the rewind below changes them.
		float dt = contactTime(p1, p2, r - distance(c1, c2));
		for (int i = 0; i < 3; i++) {
			c1[i] -= v1[i] * dt;
			c2[i] -= v2[i] * dt;
		}
		float distance = distance(c1, c2);
		float[] n = new float[3];
		for (int i = 0; i < 3; i++) {
			// When the centres still coincide after the rewind, the x axis serves as the line of
			// centres.
			n[i] = distance == 0 ? (i == 0 ? 1 : 0) : (c2[i] - c1[i]) / distance;
		}
		float v1n = v1[0] * n[0] + v1[1] * n[1] + v1[2] * n[2];
		float v2n = v2[0] * n[0] + v2[1] * n[1] + v2[2] * n[2];
		float m1 = p1.getMass(), m2 = p2.getMass();
		float n1, n2;
		// Two fixed objects keep their velocities; a fixed one reflects the other, e.g. ed = 1,
		// v1n = 2, v2n = 0 gives n1 = -2.
		if (fixed1 && fixed2) {
			n1 = v1n;
			n2 = v2n;
		} else if (fixed2) {
			n1 = v2n - ed * (v1n - v2n);
			n2 = v2n;
		} else if (fixed1) {
			n1 = v1n;
			n2 = v1n + ed * (v1n - v2n);
		} else {
			// With equal masses, ed = 1, v1n = 1 and v2n = 0 this gives n1 = 0 and n2 = 1: the
			// normal speeds are exchanged.
			n1 = (m1 * v1n + m2 * v2n - m2 * ed * (v1n - v2n)) / (m1 + m2);
			n2 = (m1 * v1n + m2 * v2n + m1 * ed * (v1n - v2n)) / (m1 + m2);
		}
		for (int i = 0; i < 3; i++) {
			// Only the normal component changes; the tangential part is kept.
			v1[i] += (n1 - v1n) * n[i];
			v2[i] += (n2 - v2n) * n[i];
			c1[i] += v1[i] * dt;
			c2[i] += v2[i] * dt;
		}
		// objects still overlapping are pushed apart along the line of centres
		distance = distance(c1, c2);
		// When both are fixed, p2 is the one pushed, because fixed1 is tested first.
		if (distance < r) {
			float gap = r - distance;
			for (int i = 0; i < 3; i++) {
				if (fixed1) {
					c2[i] += gap * n[i];
				} else if (fixed2) {
					c1[i] -= gap * n[i];
				} else {
					c1[i] -= gap * n[i] / 2;
					c2[i] += gap * n[i] / 2;
				}
			}
		}
		// The getters returned copies, so nothing changes until these setters run.
		setVelocity(p1, v1);
		setVelocity(p2, v2);
		p1.setCenter(c1[0], c1[1], c1[2]);
		p2.setCenter(c2[0], c2[1], c2[2]);
	}

	private static float distance(float[] a, float[] b) {
		float dx = a[0] - b[0], dy = a[1] - b[1], dz = a[2] - b[2];
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	private void setVelocity(NanoObj p, float[] v) {
		// getVelocityAngles gives [fi, theta], the order setVelocityComponent takes.
		float[] angles = p.getVelocityAngles(v[0], v[1], v[2]);
		p.setVelocityComponent((float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]), angles[0], angles[1]);
	}

	/**
	 * Standard deviation, in the simulation's length unit, of one step of Brownian motion.
	 */
	public float getDiffusionCoefficient(NanoObj n) {
		// The base model gives 0, so there is no Brownian step unless a subclass overrides this.
		return 0;
	}

	public float getGauss(float sigma) {
		return (float) (ThreadLocalRandom.current().nextGaussian() * sigma);
	}

	/**
	 * A direction uniform over the sphere: [0] the polar angle theta, [1] the azimuth fi.
	 */
	public float[] getRandomAngles() {
		ThreadLocalRandom r = ThreadLocalRandom.current();
		float[] angles = new float[2];
		// acos(2u - 1) spreads directions evenly over the sphere. This array is [theta, fi], the
		// reverse of getVelocityAngles.
		angles[0] = (float) Math.acos(2 * r.nextDouble() - 1);
		angles[1] = (float) (2 * Math.PI * r.nextDouble());
		return angles;
	}

	/**
	 * Orders the domain's collisions from the earliest contact (the longest time since it) to the
	 * latest.
	 */
	protected boolean reorderCollision_byHeap(AbstractDomain d) {
		d.getCollisionsList().sort(Comparator.comparingDouble(AbstractCollision::getTime).reversed());
		// Always true.
		return true;
	}

	/**
	 * The child domains of d, from the farthest from its centre to the nearest, the order of the
	 * objects that the threading strategies check against them.
	 */
	public List<AbstractDomain> reorderDomain_byHeap(AbstractDomain d) {
		// The list is a copy, so sorting does not reorder the domain's own children.
		List<AbstractDomain> list = new ArrayList<AbstractDomain>(d.getAllChildDomains());
		// The key is the child's farthest point from d's centre: its distance plus its bounding
		// radius.
		list.sort(Comparator.comparingDouble((AbstractDomain c) -> c.getDistance() + c.getBoundingRadius()).reversed());
		return list;
	}
}
