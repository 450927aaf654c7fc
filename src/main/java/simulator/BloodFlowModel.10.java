package simulator;
import MainLibrary.AbstractThreadingStrategy;
import MainLibrary.CarrierObj;
import MainLibrary.MobilityModel;
import MainLibrary.NanoObj;

import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;
import java.util.List;

public class BloodFlowModel extends MobilityModel
{
	//plasma viscosity coefficient
	public float plasmaViscosity = 0.0013f;

	public void laminarFlowMovement(List<NanoObj> nanoObjList)
	{
		CylindricBloodVesselDomain c = (CylindricBloodVesselDomain) nanoObjList.get(0).getDomain();
		NanoObj p = null;

		float timeUnit = this.getManager().configWrapper.timeUnit;

		// Interval scaled by 10^u, since dividing by 10^-u multiplies by 10^u; for example
		// timeUnit 0.001 with u 6 gives 1000.
		float interval = (float) (timeUnit / Math.pow(10, -this.getManager()
			.configWrapper.u));

		float timeCarrier = this.getManager().get_dt();

		// Same scaling as interval but based on the manager time step, used only for carriers.
		float intervalCarriers = (float) (timeCarrier / Math.pow(10, -this.getManager()
				.configWrapper.u));

		float ddt_check = this.getManager().configWrapper.ddt;

		// Computed once per call from the domain of the first object, so every object in the list
		// is assumed to share that vessel's axis; an empty list throws at get(0).
		SimpleVector flusso = c.getDirectionP().normalize();

		for (int i = 0; i < nanoObjList.size(); i++)
		{
			p = (NanoObj) nanoObjList.get(i);

			SimpleVector newv = new SimpleVector(p.getVelocityComponent());

			// Only the component along the vessel axis is kept, as the velocity's dot product with
			// the unit flow direction; transverse motion is not carried into the drag update.
			float vmm_flux_module = newv.calcDot(flusso);

			SimpleVector vmm_flux = new SimpleVector(flusso);

			vmm_flux.scalarMul(vmm_flux_module);

			if (!(p instanceof CarrierObj))
			{
				//nanoparticle

				if (ddt_check < 1.0f)
				{
					CylindricBloodVesselDomain d = (CylindricBloodVesselDomain) p
						.getDomain();

					// Mass and radius get the same 10^u scaling as interval, so the scale factors
					// combine consistently in the drag term.
					float m = (float) (p.getMass() / (Math.pow(10.0, -p
						.getManager().configWrapper.u)));

					float R = (float) (p.getRadius() / Math.pow(10, -p
						.getManager().configWrapper.u));

					float velocityRegime = getPoiseuilleVelocity(d, p);

					SimpleVector flowDir = new SimpleVector(d
						.getDirectionP());
					flowDir = flowDir.normalize();
					flowDir.scalarMul(velocityRegime); // velocita di regime [metri/sec]


					SimpleVector oldVelTemp = new SimpleVector(vmm_flux);
					// vmm_flux is a per-step displacement in scaled units; dividing by the
					// interval and then by 10^-u turns it back into a velocity in metres per
					// second, the same unit getPoiseuilleVelocity returns, so the subtraction
					// below compares like with like.
					oldVelTemp.scalarMul(1.0f / interval);

					oldVelTemp.scalarMul(1.0f / (float) Math.pow(10,
						-p.getManager().configWrapper.u));

					SimpleVector oldVelocity = oldVelTemp;

					float rx = flowDir.x - oldVelocity.x;

					float ry = flowDir.y - oldVelocity.y;

					float rz = flowDir.z - oldVelocity.z;

					SimpleVector relVel = new SimpleVector(rx,ry,rz);

					// Drag coefficient 3*pi*2*viscosity*R equals 6*pi*viscosity*R, the Stokes drag
					// on a sphere of radius R, so relVel becomes a drag force proportional to the
					// gap between the regime velocity and the current axial velocity.
					relVel.scalarMul((float) (3.0 * Math.PI * 2.0 * plasmaViscosity * R));
				
					relVel.scalarMul(1.0f / m);

					// Drag divided by mass is an acceleration; multiplying by half the interval
					// gives the velocity change for this step, so a larger interval moves the
					// particle faster toward the regime velocity.
					relVel.scalarMul(interval / 2.0f);

					oldVelocity.add(relVel);

					SimpleVector newVelocity = new SimpleVector(oldVelocity);

					// Converts the updated velocity back into a per-step displacement by reversing
					// the two divisions above, so the value passed to setVelocityComponentMM has
					// the same unit as getVelocityComponent.
					newVelocity.scalarMul((float) (interval * Math.pow(10,
						-p.getManager().configWrapper.u)));

					SimpleVector aaV1 = new SimpleVector(newVelocity);

					float dx = aaV1.x;
					float dy = aaV1.y;
					float dz = aaV1.z;

					float newVelocityModule = aaV1.length();

					float[] angles = p.getVelocityAngles(dx, dy, dz);

					p.setVelocityComponentMM(newVelocityModule, angles[0], angles[1]);
				}
			}
			else
			{

				CylindricBloodVesselDomain d = (CylindricBloodVesselDomain) p
					.getDomain();

				float velocityRegime = getPoiseuilleVelocity(d, p);

				// Carriers skip the drag model and move at the regime velocity; multiplying by the
				// carrier interval and 10^9 gives the displacement module per step.
				velocityRegime = (float) (velocityRegime * intervalCarriers * Math.pow(10, 9));

				float newVelocityModule = velocityRegime;

				// The carrier direction is fixed along +y regardless of the vessel axis returned
				// by getDirectionP.
				float[] angles = p.getVelocityAngles(0.0f, velocityRegime,
					0.0f);

				p.setVelocityComponentMM(newVelocityModule, angles[0], angles[1]);

			}
		}
	}

	public boolean checkCoords(float x, float y, float z)
	{
		// Always reports false for any coordinates.
		return false;
	}

	public void laminarFlowMovement_ORIGINAL(List<NanoObj> nanoObjList)
	{

		CylindricBloodVesselDomain c = (CylindricBloodVesselDomain) nanoObjList.get(0).getDomain();
		NanoObj p = null;

		for (int i = 0; i < nanoObjList.size(); i++)
		{
			p = (NanoObj) nanoObjList.get(i);
			float[] center = p.getCenter();

			SimpleVector flusso = c.getDirectionP().normalize();

			//mm new
			SimpleVector newv = new SimpleVector(p.getVelocityComponent());

			float vmm_flux_module = newv.calcDot(flusso);

			SimpleVector vmm_flux = new SimpleVector(flusso);
			vmm_flux.scalarMul(vmm_flux_module);

			float timeUnit = p.getManager().configWrapper.timeUnit;
			float interval = (float) (timeUnit / Math.pow(10, -p
				.getManager().configWrapper.u));

			float ddt_check = p.getManager().configWrapper.ddt;

			// In this variant ddt gates both nanoparticles and carriers, and positions are
			// advanced here via setCenter, not just velocities.
			if (ddt_check < 1.0f)
			{

				//a fluido
				if (!(p instanceof CarrierObj))
				{

					CylindricBloodVesselDomain d = (CylindricBloodVesselDomain) p
						.getDomain();

					float m = (float) (p.getMass() / (Math.pow(10.0, -p
						.getManager().configWrapper.u)));

					float R = (float) (p.getRadius() / Math.pow(10, -p
						.getManager().configWrapper.u));

					float velocityRegime = getPoiseuilleVelocity(d, p);
					SimpleVector flowDir = new SimpleVector(d.getDirectionP());
					flowDir = flowDir.normalize();
					flowDir.scalarMul(velocityRegime); // velocita di regime in [metri/sec]


					SimpleVector oldVelTemp = new SimpleVector(vmm_flux);

					oldVelTemp.scalarMul(1.0f / interval);

					oldVelTemp.scalarMul(1.0f / (float) Math.pow(10, -p
						.getManager().configWrapper.u));

					SimpleVector oldVelocity = oldVelTemp;

					float rx = flowDir.x - oldVelocity.x;
					float ry = flowDir.y - oldVelocity.y;
					float rz = flowDir.z - oldVelocity.z;

					SimpleVector relVel = new SimpleVector(rx, ry, rz); //la velocita relativa

					relVel.scalarMul((float) (3.0 * Math.PI * 2.0
						* plasmaViscosity * R));
					
					relVel.scalarMul(1.0f / m); //l'accelerazione m/s^2

					relVel.scalarMul(interval / 2.0f);

					oldVelocity.add(relVel); //aggiungo l'accelerazione alla vecchia velocita

					SimpleVector newVelocity = new SimpleVector(oldVelocity);

					newVelocity.scalarMul((float) (interval * Math.pow(10,-p.getManager().configWrapper.u)));

					SimpleVector aaV1 = new SimpleVector(newVelocity);

					float dx = aaV1.x;
					float dy = aaV1.y;
					float dz = aaV1.z;


					float newVelocityModule = aaV1.length();

					float[] angles = p.getVelocityAngles(dx, dy, dz);

					p.setVelocityComponentMM(newVelocityModule,angles[0],angles[1]);

					center[0] = center[0] + aaV1.x;
					center[1] = center[1] + aaV1.y;
					center[2] = center[2] + aaV1.z;

					p.setCenter(center[0], center[1], center[2]);

				}
				else
				{

					//carrier
					CylindricBloodVesselDomain d = (CylindricBloodVesselDomain) p.getDomain();

					float velocityRegime = getPoiseuilleVelocity(d, p);

					// Uses the nanoparticle interval rather than the manager time step for
					// carriers.
					velocityRegime = (float) (velocityRegime* interval * Math.pow(10, 9));


					float newVelocityModule = velocityRegime;
					float[] angles = p.getVelocityAngles(0.0f, velocityRegime, 0.0f);

					p.setVelocityComponentMM(newVelocityModule, angles[0],angles[1]);


					center[0] = center[0];
					center[1] = center[1] + velocityRegime;
					center[2] = center[2];


					p.setCenter(center[0], center[1], center[2]);
				}
			}
		}
	}

	public void laminarFlowMovement_DEBUG_fino_al_31_01_2014(List<NanoObj> nanoObjList)
	{

		CylindricBloodVesselDomain c = (CylindricBloodVesselDomain) nanoObjList.get(0).getDomain();
		NanoObj p = null;

		for (int i = 0; i < nanoObjList.size(); i++)
		{
			p = (NanoObj) nanoObjList.get(i);
			float[] center = p.getCenter();

			//direzione del flusso
			SimpleVector flusso = c.getDirectionP().normalize();

			//mm

			SimpleVector mm = new SimpleVector(p.getVelocityComponentMM());


			//ms

			SimpleVector ms = new SimpleVector(p.getVelocityComponentMS());

			//old (velocita vecchia)

			SimpleVector oldv = new SimpleVector();
			oldv.add(mm);
			oldv.add(ms);

			SimpleVector oldvVERSOR = oldv.normalize();

			//mmproj

			float mmproj = (float) (mm.x * flusso.x + mm.y * flusso.y + mm.z * flusso.z);

			//mm_su_oldv

			float mm_su_oldv = oldvVERSOR.x * mm.x + oldvVERSOR.y * mm.y + oldvVERSOR.z * mm.z;

			// Ratio of the mm projection onto the old total velocity to that velocity's length;
			// stays 0 when the old velocity is zero, avoiding division by zero, and is made
			// non-negative.
			float k_mm_su_oldv = 0.0f;

			if (oldv.length() != 0.0f)
			{
				k_mm_su_oldv = mm_su_oldv / oldv.length();

				if (k_mm_su_oldv < 0.0f)
				{
					k_mm_su_oldv = Math.abs(k_mm_su_oldv);
				}
			}

			//beta = angle_old_mm

			float k_mm_su_mmold = 1.0f;

			if (mm.length() != 0.0f)
			{
				k_mm_su_mmold = mm_su_oldv / mm.length();
			}

			// Clamped to [-1, 1] so Math.acos below never gets an argument outside its domain and
			// returns NaN.
			if (k_mm_su_mmold > 1)
			{
				k_mm_su_mmold = 1;
			}
			else if (k_mm_su_mmold < -1)
			{
				k_mm_su_mmold = -1;
			}

			//velocita nuova (new...)

			SimpleVector newv = new SimpleVector(p.getVelocityComponent());
			SimpleVector newvversor = newv.normalize();

			//mm_su_new

			float mm_su_newV = (float) (k_mm_su_oldv * newv.length());

			//nuovi angoli

			//angle_old_mm = beta (inizialmente)
			float anglebeta = mm.calcAngle(oldv);

			float beta = (float) Math.acos(k_mm_su_mmold);

			float gamma_old = oldv.calcAngle(flusso);

			float sigma_old = mm.calcAngle(flusso);

			float sigma = 0.0f;

			//invece di imporre alfa_old e alfa = 0.0f la velocita iniziale arriva gia' con qualche angolo
			float gamma = newv.calcAngle(flusso);

			float diffAngle = gamma - gamma_old;

			sigma = beta + diffAngle;

			//arrotondamento degli angoli a 7 cifre decimali

			anglebeta = (float) (Math.round(anglebeta * 1E07) / 1E07);
			beta = (float) (Math.round(beta * 1E07) / 1E07);
			gamma_old = (float) (Math.round(gamma_old * 1E07) / 1E07);
			sigma_old = (float) (Math.round(sigma_old * 1E07) / 1E07);
			gamma = (float) (Math.round(gamma * 1E07) / 1E07);
			sigma = (float) (Math.round(sigma * 1E07) / 1E07);


			//mm_post

			float mm2 = (float) (mm_su_newV / k_mm_su_mmold); //mm[m/sec]


			//mm2_su_flusso

			float mm2_su_flusso = (float) (mm2 * Math.cos(sigma));

			SimpleVector mm_flusso = new SimpleVector(flusso);
			mm_flusso.scalarMul(mmproj);

			SimpleVector mm_su_oldvVector = new SimpleVector(oldvVERSOR);
			mm_su_oldvVector.scalarMul(mm_su_oldv);

			SimpleVector asseRotazione0 = mm_su_oldvVector.calcCross(flusso);

			SimpleVector mm_trasverso2 = new SimpleVector(flusso.normalize());

			float mm_traverso_module = (float) (mm.length() * Math.sin(sigma_old));

			// Math.sin is already negative above pi, so this extra flip makes the module positive
			// again in that range.
			if (sigma_old > Math.PI)
			{
				mm_traverso_module = -1 * mm_traverso_module;
			}

			mm_trasverso2.scalarMul(mm_traverso_module);

			float ro0 = (float) (90.0 * Math.PI / 180.0);

			Matrix rotation0 = new Matrix();
			rotation0.rotateAxis(asseRotazione0, ro0);

			mm_trasverso2.rotate(rotation0);


			//mm2_flusso e mm2_trasverso

			SimpleVector mm2_flusso = new SimpleVector(flusso);
			mm2_flusso.scalarMul(mm2_su_flusso);

			SimpleVector mm2_trasverso = new SimpleVector(newvversor);
			mm2_trasverso.scalarMul(mm_su_newV);
			mm2_trasverso = mm2_trasverso.calcSub(mm2_flusso);

			SimpleVector mm2_su_newV = new SimpleVector(newvversor);
			mm2_su_newV.scalarMul(mm_su_newV);

			SimpleVector asseRotazione = mm2_su_newV.calcCross(flusso);

			float ro = (float) ((Math.PI / 2.0) - (sigma));
			// Only this second value is used; the rotation is always a quarter turn.
			ro = (float) ((Math.PI / 2.0));

			float[] nullcoords =
				{ 0.0f, 0.0f, 0.0f };

			SimpleVector mm2_trasverso2 = new SimpleVector(nullcoords);

			// When the new velocity is parallel to the flow the cross product is zero and gives no
			// rotation axis; nudging each component by 1e-7 yields a nonzero axis.
			if ((float) asseRotazione.length() == 0.0f)
			{

				SimpleVector tempVector = new SimpleVector(mm2_su_newV);
				tempVector.x = (float) (tempVector.x + 0.0000001);
				tempVector.y = (float) (tempVector.y + 0.0000001);
				tempVector.z = (float) (tempVector.z + 0.0000001);

				asseRotazione = tempVector.calcCross(flusso);
			}

			mm2_trasverso2 = new SimpleVector(flusso.normalize());

			float mm2_traverso2_module = (float) (mm2 * Math.sin(sigma));

			if (sigma > Math.PI)
			{
				mm2_traverso2_module = -1 * mm2_traverso2_module;
			}

			mm2_trasverso2.scalarMul(mm2_traverso2_module);

			Matrix rotation = new Matrix();
			rotation.rotateAxis(asseRotazione, ro);

			mm2_trasverso2.rotate(rotation);

			mm2_trasverso = mm2_trasverso2;

			float timeUnit = p.getManager().configWrapper.timeUnit;
			float interval = (float) (timeUnit / Math.pow(10, -p
				.getManager().configWrapper.u));

			float ddt_check = p.getManager().configWrapper.ddt;

			//a fluido
			if (ddt_check < 1.0f && !(p instanceof CarrierObj))
			{

				CylindricBloodVesselDomain d = (CylindricBloodVesselDomain) p
					.getDomain();

				float m = (float) (p.getMass() / (Math.pow(10.0, -p
					.getManager().configWrapper.u)));

				float R = (float) (p.getRadius() / Math.pow(10, -p
					.getManager().configWrapper.u));

				float velocityRegime = getPoiseuilleVelocity(d, p); //velocita di regime in [metri/sec]

				SimpleVector flowDir = new SimpleVector(d.getDirectionP());
				flowDir = flowDir.normalize();
				flowDir.scalarMul(velocityRegime);


				SimpleVector oldVelTemp = new SimpleVector(mm2_flusso);

				oldVelTemp.scalarMul(1.0f / interval);

				oldVelTemp.scalarMul(1.0f / (float) Math.pow(10,-p.getManager().configWrapper.u));

				SimpleVector oldVelocity = oldVelTemp;


				float rx = flowDir.x - oldVelocity.x;
				float ry = flowDir.y - oldVelocity.y;
				float rz = flowDir.z - oldVelocity.z;

				SimpleVector relVel = new SimpleVector(rx, ry, rz); //la velocita relativa

				relVel.scalarMul((float) (3.0 * Math.PI * 2.0
					* plasmaViscosity * R));
				
				relVel.scalarMul(1.0f / m); //l'accelerazione m/s^2

				relVel.scalarMul(interval / 2.0f);

				oldVelocity.add(relVel); //aggiungo l'accelerazione alla vecchia velocita

				SimpleVector newVelocity = new SimpleVector(oldVelocity);

				newVelocity.scalarMul((float) (interval * Math.pow(10,-p.getManager().configWrapper.u)));

				SimpleVector aaV1 = new SimpleVector(newVelocity);

				//ATTRITO

				SimpleVector attritoTemp = new SimpleVector(mm2_trasverso);
				attritoTemp.scalarMul(1.0f / interval);

				attritoTemp.scalarMul(1.0f / (float) Math.pow(10,-p.getManager().configWrapper.u));

				float rxx = -attritoTemp.x;
				float ryy = -attritoTemp.y;
				float rzz = -attritoTemp.z;

				SimpleVector relVelAttrito = new SimpleVector(rxx, ryy, rzz); //la velocita relativa

				relVelAttrito.scalarMul((float) (3.0 * Math.PI * 2.0
					* plasmaViscosity * R));
				
				relVelAttrito.scalarMul(1.0f / m); //l'accelerazione m/s^2

				relVelAttrito.scalarMul(interval / 2.0f);

				attritoTemp.add(relVelAttrito); //aggiungo l'accelerazione alla vecchia velocita

				SimpleVector newVelocityTang = new SimpleVector(attritoTemp);

				newVelocityTang.scalarMul((float) (interval * Math.pow(10,-p.getManager().configWrapper.u)));

				aaV1.add(newVelocityTang);
				//FINE ATTRITO

				float dx = aaV1.x;
				float dy = aaV1.y;
				float dz = aaV1.z;


				float newVelocityModule = aaV1.length();

				float[] angles = p.getVelocityAngles(dx, dy, dz);

				p.setVelocityComponentMM(newVelocityModule, angles[0], angles[1]);

				//media dello scostamento dalla velocita di regime: oltre la soglia si riporta il modulo al regime
				float timeInterval = (float) (interval * Math.pow(10,
					-p.getManager().configWrapper.u));

				// Displacement divided by the step length gives a speed comparable to
				// velocityRegime.
				float updateCheck = (float) newVelocityModule / (float) timeInterval;

				float alfa = (float) 0.5;

				float delta = (float) updateCheck - (float) velocityRegime;

				// p.check holds an exponential moving average of the excess over regime speed with
				// weight 0.5; a value of exactly zero is treated as uninitialised and seeded with
				// half the current excess.
				if (p.check != 0.0f)
				{

					float newCheck = alfa * p.check + (1 - alfa) * delta;

					float old = p.check;

					p.check = newCheck;

					float velocityThreshold = (float) 0.001;

					// Once the average excess reaches 0.001 the module is reset to the regime
					// displacement and the average is halved, but the position below still uses
					// aaV1.
					if (newCheck >= velocityThreshold)
					{

						newVelocityModule = velocityRegime * timeInterval;

						p.setVelocityComponentMM(newVelocityModule, angles[0], angles[1]);

						p.check = alfa * old;
					}
				}
				else
				{
					p.check = (1 - alfa) * delta;
				}

				center[0] = center[0] + aaV1.x;
				center[1] = center[1] + aaV1.y;
				center[2] = center[2] + aaV1.z;

				p.setCenter(center[0], center[1], center[2]);
			}
			else
			{

				//carrier
				CylindricBloodVesselDomain d = (CylindricBloodVesselDomain) p.getDomain();

				float velocityRegime = getPoiseuilleVelocity(d, p);

				velocityRegime = (float) (velocityRegime* interval * Math.pow(10, 9));


				float newVelocityModule = velocityRegime;
				float[] angles = p.getVelocityAngles(0.0f, velocityRegime, 0.0f);

				p.setVelocityComponentMM(newVelocityModule, angles[0],angles[1]);


				center[0] = center[0];
				center[1] = center[1] + velocityRegime;
				center[2] = center[2];


				p.setCenter(center[0], center[1], center[2]);
			}
		}
	}

	/**
	 * Returns null to signal that this model runs without a threading strategy.
	 */
	public AbstractThreadingStrategy getThreadingStrategy() {
	    	// no threading
	    	return null;
    }

}
