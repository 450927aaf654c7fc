package simulator;

import MainLibrary.CarrierObj;
import MainLibrary.MobilityModel;
import MainLibrary.NanoObj;

import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;
import java.util.List;

/**
 * BloodFlowModel is a Mobility Model that simulates the laminar flow of Nano Objects inside a Cylindric Blood Vessel Domain.
 * @see MobilityModel
 *
 */
public class BloodFlowModel extends MobilityModel {

	/**
	 * Plasma inside mammary artery has a non Newtonian behaviour (viscosity is not constant, but depends on flow speed) so, for a flow speed in range [10<sup>-9</sup>, 10<sup>-7</sup>] m/s, a medium value is
	 * used: 0.0013 N*s/m<sup>2</sup>
	 */
	public float plasmaViscosity = (float) 0.0013;
	/**
	 * Flow velocity regime, passed by user, default value is -1.0
	 */
	public float meanFlowVel = (float) -1.0;

	/**
	 * Old collision mechanism between two NanoObj instances: both objects are moved back to the contact point, the
	 * velocity components along the line of centers are exchanged basing on their masses, then both objects are moved
	 * forward again with the new velocities.
	 *
	 * @param p1
	 *            first colliding {@code NanoObj}
	 * @param p2
	 *            second colliding {@code NanoObj}
	 */
	@Deprecated
	public void relocateObjs_OLDBLOODFLOW(NanoObj p1, NanoObj p2) {
		float[] center1 = p1.getCenter();
		float[] center2 = p2.getCenter();
		float[] velocity1 = p1.getVelocityComponent();
		float[] velocity2 = p2.getVelocityComponent();
		float r1 = p1.getRadius();
		float r2 = p2.getRadius();
		float modVelocity1 = p1.getVelocityModule();
		float modVelocity2 = p2.getVelocityModule();
		double dt = 0.0;
		// The equality check skips self-collision. When both velocity modules are zero, nothing
		// moves, so there is nothing to resolve.
		if (!((Object) p1).equals(p2) && (modVelocity1 != 0 || modVelocity2 != 0)) {
			float dx21 = center2[0] - center1[0];
			float dy21 = center2[1] - center1[1];
			float dz21 = center2[2] - center1[2];

			float dx12 = center1[0] - center2[0];
			float dy12 = center1[1] - center2[1];
			float dz12 = center1[2] - center2[2];

			float distance = (float) Math.sqrt(dx21 * dx21 + dy21 * dy21 + dz21 * dz21);
			if (distance < r1 + r2) {
				// versor of the line of centers
				float ax = dx21 / distance;
				float ay = dy21 / distance;
				float az = dz21 / distance;

				float alfa = 0;
				// The zero guard prevents division by zero. Math.acos returns NaN rather than
				// throwing for arguments outside [-1, 1], so the catch never triggers and NaN
				// passes into alfa.
				if (modVelocity1 * distance != 0) {
					try {
						float args = (velocity1[0] * dx21 + velocity1[1] * dy21 + velocity1[2] * dz21)
								/ (modVelocity1 * distance);
						alfa = (float) Math.acos(args);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				float alfaX1 = (float) Math.acos(dx21 / distance);
				float alfaY1 = (float) Math.acos(dy21 / distance);
				float alfaZ1 = (float) Math.acos(dz21 / distance);

				// p1 velocity split into a component along the line of centers (va) and the rest (vb)
				float modVa1 = (float) (Math.abs(modVelocity1) * Math.cos(alfa));
				float vax1 = (float) (Math.abs(modVa1) * Math.cos(alfaX1));
				float vay1 = (float) (Math.abs(modVa1) * Math.cos(alfaY1));
				float vaz1 = (float) (Math.abs(modVa1) * Math.cos(alfaZ1));
				float vbx1 = velocity1[0] - vax1;
				float vby1 = velocity1[1] - vay1;
				float vbz1 = velocity1[2] - vaz1;

				float beta = 0;
				if (modVelocity2 * distance != 0) {
					try {
						float args = (velocity2[0] * dx12 + velocity2[1] * dy12 + velocity2[2] * dz12)
								/ (modVelocity2 * distance);
						beta = (float) Math.acos(args);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				float alfaX2 = (float) Math.acos(dx12 / distance);
				float alfaY2 = (float) Math.acos(dy12 / distance);
				float alfaZ2 = (float) Math.acos(dz12 / distance);

				// p2 velocity split into a component along the line of centers (va) and the rest (vb)
				float modVa2 = (float) (Math.abs(modVelocity2) * Math.cos(beta));
				float vax2 = (float) (Math.abs(modVa2) * Math.cos(alfaX2));
				float vay2 = (float) (Math.abs(modVa2) * Math.cos(alfaY2));
				float vaz2 = (float) (Math.abs(modVa2) * Math.cos(alfaZ2));
				float vbx2 = velocity2[0] - vax2;
				float vby2 = velocity2[1] - vay2;
				float vbz2 = velocity2[2] - vaz2;

				float va1t = velocity1[0] * ax + velocity1[1] * ay + velocity1[2] * az;
				float va2t = velocity2[0] * ax + velocity2[1] * ay + velocity2[2] * az;

				// time needed to go back until the distance between centers is r1+r2
				dt = (r1 + r2 - distance) / Math.abs(va1t - va2t);
				if (dt > 1.1)
					dt = 1.0;

				center1[0] = (float) (center1[0] - velocity1[0] * dt);
				center1[1] = (float) (center1[1] - velocity1[1] * dt);
				center1[2] = (float) (center1[2] - velocity1[2] * dt);
				p1.setCenter(center1[0], center1[1], center1[2]);

				center2[0] = (float) (center2[0] - velocity2[0] * dt);
				center2[1] = (float) (center2[1] - velocity2[1] * dt);
				center2[2] = (float) (center2[2] - velocity2[2] * dt);
				p2.setCenter(center2[0], center2[1], center2[2]);

				float mass1 = p1.getMass();
				float mass2 = p2.getMass();
				float[] vaP1 = new float[3];
				// Impulse exchange along the line of centers with restitution ed. With equal
				// masses and ed = 1, vaP1 becomes vax2, so the normal components swap. Both masses
				// must be non-zero.
				vaP1[0] = (float) (vax1 + (1.0 + ed) * (vax2 - vax1) / (1.0F + mass1 / mass2));
				vaP1[1] = (float) (vay1 + (1.0 + ed) * (vay2 - vay1) / (1.0F + mass1 / mass2));
				vaP1[2] = (float) (vaz1 + (1.0 + ed) * (vaz2 - vaz1) / (1.0F + mass1 / mass2));
				float[] vaP2 = new float[3];
				vaP2[0] = (float) (vax2 + (1.0 + ed) * (vax1 - vax2) / (1.0F + mass2 / mass1));
				vaP2[1] = (float) (vay2 + (1.0 + ed) * (vay1 - vay2) / (1.0F + mass2 / mass1));
				vaP2[2] = (float) (vaz2 + (1.0 + ed) * (vaz1 - vaz2) / (1.0F + mass2 / mass1));

				// p1's new velocity component
				float vxRound = vaP1[0] + vbx1;
				float vyRound = vaP1[1] + vby1;
				float vzRound = vaP1[2] + vbz1;
				velocity1[0] = vxRound;
				velocity1[1] = vyRound;
				velocity1[2] = vzRound;

				// new angles
				float fi1 = p1.getVelocityAngles(velocity1[0], velocity1[1], velocity1[2])[0];
				float theta1 = p1.getVelocityAngles(velocity1[0], velocity1[1], velocity1[2])[1];

				// new velocity module
				float nextVelocityModule1 = (float) Math.sqrt(velocity1[0] * velocity1[0] + velocity1[1] * velocity1[1]
						+ velocity1[2] * velocity1[2]);
				p1.setVelocityComponent(nextVelocityModule1, fi1, theta1);

				// p2's new velocity component
				vxRound = vaP2[0] + vbx2;
				vyRound = vaP2[1] + vby2;
				vzRound = vaP2[2] + vbz2;
				velocity2[0] = vxRound;
				velocity2[1] = vyRound;
				velocity2[2] = vzRound;

				// new angles
				float fi2 = p2.getVelocityAngles(velocity2[0], velocity2[1], velocity2[2])[0];
				float theta2 = p2.getVelocityAngles(velocity2[0], velocity2[1], velocity2[2])[1];

				// new velocity module
				float nextVelocityModule2 = (float) Math.sqrt(velocity2[0] * velocity2[0] + velocity2[1] * velocity2[1]
						+ velocity2[2] * velocity2[2]);
				p2.setVelocityComponent(nextVelocityModule2, fi2, theta2);

				// After the velocity update, each object moves forward for the same dt it was
				// rewound. The velocity1 and velocity2 arrays must already hold the new velocity
				// at this point.
				center1[0] = (float) (center1[0] + velocity1[0] * dt);
				center1[1] = (float) (center1[1] + velocity1[1] * dt);
				center1[2] = (float) (center1[2] + velocity1[2] * dt);
				p1.setCenter(center1[0], center1[1], center1[2]);
				center2[0] = (float) (center2[0] + velocity2[0] * dt);
				center2[1] = (float) (center2[1] + velocity2[1] * dt);
				center2[2] = (float) (center2[2] + velocity2[2] * dt);
				p2.setCenter(center2[0], center2[1], center2[2]);

				modVelocity1 = (float) Math.sqrt(velocity1[0] * velocity1[0] + velocity1[1] * velocity1[1]
						+ velocity1[2] * velocity1[2]);
				modVelocity2 = (float) Math.sqrt(velocity2[0] * velocity2[0] + velocity2[1] * velocity2[1]
						+ velocity2[2] * velocity2[2]);
			}
		}
	}// end relocateObjs_OLDBLOODFLOW

	/**
	 * Calculates the Poiseuille velocity of the fluid at the radial position of the given particle inside the vessel.
	 *
	 * @param c
	 *            the vessel domain
	 * @param p
	 *            the particle
	 * @return the fluid velocity at the particle's distance from the vessel axis
	 */
	public float getPoiseuilleVelocity(CylindricBloodVesselDomain c, NanoObj p) {

		// The velocity of plasma is a function of Plasma Viscosity, the pressure drop and the length of the tube
		// measured in meters
		float pipeLength = (float) (c.getHeight() / Math.pow(10, -p.getManager().configWrapper.u));
		float pipeRadius = (float) (c.getRadius() / Math.pow(10, -p.getManager().configWrapper.u));
		// SI Units of Measurement: meter squared.
		float sectionArea;
		sectionArea = (float) (Math.PI * Math.pow(pipeRadius, 2));
		float flowRate = sectionArea * meanFlowVel; // m^3/s
		// Hagen-Poiseuille pressure drop, dP = 8*mu*L*Q/(pi*R^4). With Q = pi*R^2*meanFlowVel this
		// reduces to 8*mu*L*meanFlowVel/R^2, so the default meanFlowVel of -1.0 gives a negative
		// pressure drop and a reversed profile.
		float pressureDifference = (float) (8 * plasmaViscosity * pipeLength * flowRate / (Math.PI * Math.pow(pipeRadius, 4)));

		// distances1 holds the distances of the particle from the tube axis
		float[] distances1 = c.getCollisionStrategy().getDistanceOnAxis(c, p);

		// Only distances1[1] and distances1[2] are used, as offsets along the N and O directions.
		// Their vector sum is the radial offset from the axis, and index 0 is ignored here.
		SimpleVector vectorN = (new SimpleVector(c.getDirectionN()));
		vectorN.scalarMul(distances1[1]);
		SimpleVector vectorO = (new SimpleVector(c.getDirectionO()));
		vectorO.scalarMul(distances1[2]);
		// N and O on the same plane containing the axis
		vectorN.add(vectorO);
		// unit of m to conversion
		double distanceN = vectorN.length() * (Math.pow(10, p.getManager().configWrapper.u));

		// Parabolic profile v(r) = dP/(4*mu*L)*(R^2 - r^2). It peaks at r = 0 with twice
		// meanFlowVel and is 0 at the wall. For r > R the sign flips, so a particle outside the
		// vessel radius gets a reverse velocity.
		float velocityRegime = (float) (1 / (4 * plasmaViscosity) * (pressureDifference / pipeLength) * (Math.pow(pipeRadius, 2) - Math.pow(distanceN, 2)));

		// Rounds to seven decimal places: 0.00012345678 becomes 0.0001235, and anything below 5E-8
		// in magnitude becomes 0.
		velocityRegime = (float) (Math.round(velocityRegime * 1E07) / 1E07);

		return velocityRegime;

	}// end getPoiseuilleVelocity

	/**
	 * Each NanoObj travels the cylindric blood vessel at a velocity depending on its radial
	 * distance from the axis, this is called Poiseuille Velocity. Hence, this method calculates the new position of each
	 * passed NanoObj instance.
	 *
	 * @param nanoObjList,
	 *            The {@code NanoObj} instances list that are travelling the vessel
	 */
	public void laminarFlowMovement_OLD_OK(List<NanoObj> nanoObjList) {

		NanoObj p = null;
		// The domain is read from the first element, so an empty list throws. Every particle is
		// assumed to live in a CylindricBloodVesselDomain.
		CylindricBloodVesselDomain c = (CylindricBloodVesselDomain) nanoObjList.get(0).getDomain();
		for (int i = 0; i < nanoObjList.size(); i++) {
			p = nanoObjList.get(i);
			// WARNING: Particle p has no other forces act on the fluid (e.g., thermal force, gravity)

			float[] center = p.getCenter();
			SimpleVector flusso = c.getDirectionP().normalize();

			// old MM-MS = MM+MS

			SimpleVector mm = new SimpleVector(p.getVelocityComponentMM());
			SimpleVector ms = new SimpleVector(p.getVelocityComponentMS());
			SimpleVector oldv = new SimpleVector();
			oldv.add(mm);
			oldv.add(ms);
			// oldv is MM+MS. If it is zero, normalize cannot give a direction, and every
			// projection below then rests on that result.
			SimpleVector oldvVERSOR = oldv.normalize();
			// modulus of the projection of mm on the flow
			float mmproj = (mm.x * flusso.x + mm.y * flusso.y + mm.z * flusso.z);
			// modulus of mm on oldv
			float mm_su_oldv = (oldvVERSOR.x * mm.x + oldvVERSOR.y * mm.y + oldvVERSOR.z * mm.z);

			SimpleVector mm_lungo_oldv = new SimpleVector(oldvVERSOR);
			mm_lungo_oldv.scalarMul(mm_su_oldv);

			float k_mm_su_oldv = 0;
			if (oldv.length() != 0) {
				k_mm_su_oldv = mm_su_oldv / oldv.length();
				// Only the magnitude of the projection ratio is kept, so an obtuse angle between
				// mm and oldv is treated like its acute counterpart.
				if (k_mm_su_oldv < 0) // deveessere eprche gamma old noon e piu ottuso di beta
					k_mm_su_oldv = Math.abs(k_mm_su_oldv);
			}

			float k_mm_su_mmold = 1;
			if (mm.length() != 0) {
				k_mm_su_mmold = mm_su_oldv / mm.length(); // coseno beta
			}

			// The value is clamped to [-1, 1] so that Math.acos below always returns a real angle
			// and not NaN.
			if (k_mm_su_mmold > 1)
				k_mm_su_mmold = 1;
			if (k_mm_su_mmold < -1)
				k_mm_su_mmold = -1;

			// new velocity
			SimpleVector newv = new SimpleVector(p.getVelocityComponent());
			SimpleVector newvversor = newv.normalize();

			// metodo 1: si asserva modulo del MS. Il delta che va aggiunto a MM e solo riell'asse della nuova velocita

			// asserviamo il modulo di MS e modifichiamo il delta ortogonale ad MS

			// mm su newv
			// scomponiamo mm nel sistema newv-flusso (perche l'angolo gamma=newv-flusso notebook)
			// mm2_su_newV e la proiezione di mm lungo la nuova velocita
			float mm_su_newV = k_mm_su_oldv * newv.length();
			// scomponiamo mm nel sistema oldv-flusso (perche l'angolo beta=oldV-mm notebook)
			float beta = (float) Math.acos(k_mm_su_mmold);
			float gamma_old = oldv.calcAngle(flusso);

			float sigma_old = gamma_old - beta; // angolo tra mm e la proiezione di flusso;
			float sigma = 0;
			float gamma = newv.calcAngle(flusso);
			if (gamma <= Math.PI / 2)
				sigma = gamma - beta;
			else if (gamma > Math.PI / 2 && gamma < 1.5 * Math.PI)
				sigma = gamma + beta;
			else
				sigma = gamma + beta; // non interessa entrano in MS
			if (sigma < 0)
				sigma = beta - gamma;
			// k_mm_su_mmold equals 0 when mm is at a right angle to oldv, which makes mm2 infinite
			// or NaN.
			float mm2 = mm_su_newV / k_mm_su_mmold;

			// decompongo e calcolo la mm2 nel sistema di assi cartesiani con asse x verso flusso
			float mm2_su_flusso = (float) (mm2 * Math.cos(sigma));

			// calcolo il vettore mm_old_flusso trasformando lo scalare
			SimpleVector mm_flusso = new SimpleVector(flusso);
			mm_flusso.scalarMul(mmproj);

			// mm_trasverso locale e il vettore normale al flusso che giace nel piano formato da mm e flusso
			SimpleVector mm_trasverso = new SimpleVector(oldvVERSOR);
			mm_trasverso.scalarMul(mm_su_oldv);
			mm_trasverso = mm_trasverso.calcSub(mm_flusso);

			// l'asse di rotazione e dato dal prodotto vettoriale tra il vettore mm e il versore del flusso
			SimpleVector mm_su_oldvVector = new SimpleVector(oldvVERSOR);
			mm_su_oldvVector.scalarMul(mm_su_oldv);
			SimpleVector asseRotazione0 = mm_su_oldvVector.calcCross(flusso);
			float ro0 = (float) ((Math.PI / 2) - sigma_old);
			SimpleVector mm_trasverso2 = new SimpleVector(flusso.normalize());
			float mm_traverso_module = (float) (mm.length() * Math.sin(sigma_old));
			if (sigma_old > Math.PI)
				mm_traverso_module *= -1;
			mm_trasverso2.scalarMul(mm_traverso_module);
			// This overrides the value computed just above, so the rotation is always a quarter
			// turn. The same applies to ro below.
			ro0 = (float) (Math.PI / 2);
			Matrix rotation0 = new Matrix();
			rotation0.rotateAxis(asseRotazione0, ro0);
			mm_trasverso2.rotate(rotation0);
			SimpleVector mm_verifica = new SimpleVector();
			mm_verifica.add(mm_trasverso2);
			mm_verifica.add(mm_flusso);

			// calcolo il vettore mm2_flusso trasformando lo scalare
			SimpleVector mm2_flusso = new SimpleVector(flusso);
			mm2_flusso.scalarMul(mm2_su_flusso);

			SimpleVector mm2_trasverso = new SimpleVector(newvversor);
			mm2_trasverso.scalarMul(mm_su_newV);
			mm2_trasverso = mm2_trasverso.calcSub(mm2_flusso);

			// l'asse di rotazione e dato dal prodotto vettoriale tra il vettore mm e il versore del flusso
			SimpleVector mm2_su_newV = new SimpleVector(newvversor);
			mm2_su_newV.scalarMul(mm_su_newV);
			SimpleVector asseRotazione = mm2_su_newV.calcCross(flusso);
			float ro = (float) ((Math.PI / 2) - sigma);
			ro = (float) (Math.PI / 2);
			float[] nullcoords = { 0f, 0f, 0f };
			SimpleVector mm2_trasverso2 = new SimpleVector(nullcoords);
			// A zero cross product means mm2 is parallel to the flow, which gives no rotation
			// axis. A small offset of 0.001 on each coordinate makes the axis non-degenerate.
			if (asseRotazione.length() == 0) {
				// perturbo un pochino il vettore per evitare l'incontro con zero
				SimpleVector tempVector = new SimpleVector(mm2_su_newV);
				tempVector.x += 0.001;
				tempVector.y += 0.001;
				tempVector.z += 0.001;
				asseRotazione = tempVector.calcCross(flusso);
			}
			// mi calcolo il vettore flusso, che giace sul nuovo asse x della matrice di rotazione
			mm2_trasverso2 = new SimpleVector(flusso.normalize());
			float mm2_traverso2_module = (float) (mm2 * Math.sin(sigma));
			if (sigma > Math.PI)
				mm2_traverso2_module *= -1;
			mm2_trasverso2.scalarMul(mm2_traverso2_module);

			Matrix rotation = new Matrix();
			rotation.rotateAxis(asseRotazione, ro);
			mm2_trasverso2.rotate(rotation);
			mm2_trasverso = mm2_trasverso2;
			SimpleVector mm_verifica2 = new SimpleVector();
			mm_verifica2.add(mm2_trasverso2);
			mm_verifica2.add(mm2_flusso);

			float timeUnit = p.getManager().configWrapper.timeUnit;
			float interval = (float) (timeUnit / Math.pow(10, -p.getManager().configWrapper.u)); // s

			// The drag-relaxation branch runs only when ddt < 1 and the particle is not a
			// CarrierObj. Carriers, and any particle when ddt >= 1, are put directly onto the
			// Poiseuille velocity.
			if (p.getManager().configWrapper.ddt < 1 && !(p instanceof CarrierObj) ) {
				// starting velocity = old velocity component along the flow

				CylindricBloodVesselDomain d = (CylindricBloodVesselDomain) p.getDomain();
				float m = (float) (p.getMass() / Math.pow(10, -p.getManager().configWrapper.u));
				float R = (float) (p.getRadius() / Math.pow(10, -p.getManager().configWrapper.u));
				float velocityRegime = getPoiseuilleVelocity(d, p);
				SimpleVector flowDir = new SimpleVector(d.getDirectionP());
				flowDir = flowDir.normalize();
				flowDir.scalarMul(velocityRegime);
				// scale the flow-aligned mm component to the units of the fluid velocity
				SimpleVector oldVelTemp = new SimpleVector(mm2_flusso);
				// Displacement per step is converted to m/s by dividing by the step length in
				// seconds. A further division by 10^-u converts units to metres.
				oldVelTemp.scalarMul((float) (1 / interval));
				oldVelTemp.scalarMul(1.0F / (float) Math.pow(10, -p.getManager().configWrapper.u));
				SimpleVector oldVelocity = oldVelTemp;

				// Difference between fluid velocity and particle velocity is vx-v; vy-v, vz-v
				float rx = flowDir.x - oldVelocity.x;
				float ry = flowDir.y - oldVelocity.y;
				float rz = flowDir.z - oldVelocity.z;
				SimpleVector relVel = new SimpleVector(rx, ry, rz);

				// Stokes drag is F = 6*pi*mu*R*(v_fluid - v). Dividing by m gives acceleration,
				// and multiplying by interval/2 applies half a step of velocity change.
				relVel.scalarMul((float) (Math.PI * 6 * plasmaViscosity * R)); // now it is Drag Force from Stoke's Law as a vector
				relVel.scalarMul((float) (1 / m)); // vector is now acceleration due to drag force
				relVel.scalarMul(interval / 2); // now it is a change in velocity
				oldVelocity.add(relVel);

				SimpleVector newVelocity = new SimpleVector(oldVelocity);
				// The velocity is converted back into a displacement for one step, in model length
				// units.
				newVelocity.scalarMul((float) (interval * Math.pow(10, -p.getManager().configWrapper.u)));
				// Set current velocity as new velocity
				SimpleVector aaV1 = new SimpleVector(newVelocity);
				float dx = aaV1.x;
				float dy = aaV1.y;
				float dz = aaV1.z;
				float newVelocityModule = aaV1.length(); // velocita di particella aumentata di diluzione FLUIDO
				float[] angles = p.getVelocityAngles(dx, dy, dz);
				p.setVelocityComponentMM(newVelocityModule, angles[0], angles[1]);
				center[0] += aaV1.x;
				center[1] += aaV1.y;
				center[2] += aaV1.z;
				p.setCenter(center[0], center[1], center[2]);
			} else {
				CylindricBloodVesselDomain d = (CylindricBloodVesselDomain) p.getDomain();
				float velocityRegime = getPoiseuilleVelocity(d, p);
				// m/s multiplied by the step in seconds gives metres per step, then multiplying by
				// 10^9 gives nanometres. Motion here is always along +y, whatever direction the
				// vessel axis points.
				velocityRegime = (float) (velocityRegime * interval * Math.pow(10, 9));// get nanometre per time unit.
				float newVelocityModule = velocityRegime;
				float[] angles = p.getVelocityAngles(0, velocityRegime, 0);
				p.setVelocityComponentMM(newVelocityModule, angles[0], angles[1]);
				center[1] += velocityRegime; // particella aumentata di velocita di diluizione fluido + uniforme
				p.setCenter(center[0], center[1], center[2]);
			} // end if

		} // fine--for i (particle index)
	}// fine--laminarFlowMovement_OLD_OK

}
