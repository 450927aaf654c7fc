package simulator;

import MainLibrary.LigandObserver;
import MainLibrary.MobilityModel;
import MainLibrary.NanoObj;
import java.util.ArrayList;
import java.util.List;

/**
 * Injects blood cells into a cylindrical vessel, one cell per call, following a step/cycle
 * schedule: one macrophage (type 15), then 20 red blood cells (type 14), then one platelet (type
 * 13), repeated for cycles.
 */
public class BloodFlowModel extends MobilityModel {

	public int plateletLevel = 0;

	public int nodeCount = 0;
	public long createdCells = 0;
	public long notCreatedCells = 0;
	public int step = 0;
	public int cycle = 0;

	public boolean hasCreatedTxNode = false;

	private boolean hasToMonitor = true;

	public void emissionProcessInVesselDeterministic(CylindricBloodVesselDomain mainCylinder) {
		// create the list of observer for children nodes
		List<LigandObserver> observer = new ArrayList<LigandObserver>();
		float bound = mainCylinder.getRadius();
		float length = (float) 88500;
		float tempDepth = (float) (-1 * Math.pow(10, 6));
		float[] initialDeploy = new float[] { mainCylinder.getAbsCenter()[0],
				mainCylinder.getAbsCenter()[1] + tempDepth, mainCylinder.getAbsCenter()[2] };
		// This overwrites the y set just above: with length 88500 the deploy y is -682500 - 44250
		// = -726750, no matter what the cylinder centre's y is.
		initialDeploy[1] = (float) -682500 - length / 2;
		// The 0.2e9 threshold is divided by configWrapper.timeUnit to turn it into simulation
		// ticks. With timeUnit 1000, for example, platelets appear once the current time is past
		// 200000.
		long plateletTime = (long) (0.2 * Math.pow(10, 9) / getManager().configWrapper.timeUnit);
		// Fixed platelets are placed once: after the first call to createFixedPlatelet returns
		// true, hasCreatedTxNode stays true and this block never runs again for this model.
		if (getManager().getCurrentTime() > plateletTime && hasCreatedTxNode == false) {
			int plateletNumber = plateletLevel;
			hasCreatedTxNode = createFixedPlatelet(mainCylinder, plateletNumber);
		}

		float xx = 0.0f;
		float yy = 0.0f;
		float zz = 0.0f;
		int wastedLimit = 100;
		int wastedAttempt = 0;
		boolean hasFinished = false;
		float cylQuadraticRadius = mainCylinder.getRadius() * mainCylinder.getRadius();

		// Forcing step to -1 makes every branch below miss in this method (0, 1..20 and 21 all
		// fail), so only the timed platelet creation above runs on each call.
		step = -1;

		if (step == 0) {
			float radius = (float) mainCylinder.getManager().configWrapper.nodeConfig.get("15" + "-radius");
			bound -= radius;
			hasFinished = false;
			while (!hasFinished) {
				double[] coordinate = getFlatCoordinates(mainCylinder.getRadius(), radius);
				xx = (float) coordinate[0];
				// This is uniform in [-length/2, length/2): rand.nextFloat() * 88500 - 44250, so
				// the cell lands anywhere along an 88500-long window centred on initialDeploy[1].
				yy = rand.nextFloat() * 2 * length / 2 - length / 2.0F;
				zz = (float) coordinate[1];

				// Points outside the cylinder cross-section are thrown away without counting as
				// wasted attempts, so if getFlatCoordinates never returned an inside point this
				// loop would never end.
				if ((xx * xx + zz * zz) < cylQuadraticRadius) {
					observer = new ArrayList<LigandObserver>();
					observer.add(CD40LObserver.getInstance());
					Macrophage macrophage = new Macrophage(mainCylinder, initialDeploy[0] + xx,
							initialDeploy[1] + yy, initialDeploy[2] + zz, 15, observer);
					// the child counts as created only if it has been initialized
					macrophage.burstEmission = 0;
					// A time to live of 0 or less counts as a failed placement. After more than
					// wastedLimit failures in a row (101) the slot is abandoned and counted in
					// notCreatedCells.
					if (macrophage.getTimeToLive() > 0) {
						this.nodeCount++;
						wastedAttempt = 0;
						this.createdCells++;
						hasFinished = true;
						this.setInitializationVelocity(macrophage);
					} else
						wastedAttempt++;

					if (wastedAttempt > wastedLimit) {
						this.notCreatedCells++;
						hasFinished = true;
					}
				}
			}
			return;
		}

		// 14
		if (step > 0 && step <= 20) {
			bound = mainCylinder.getRadius();
			float radius = (float) mainCylinder.getManager().configWrapper.nodeConfig.get("14" + "-radius");
			bound -= radius;
			xx = 0.0f;
			yy = 0.0f;
			zz = 0.0f;
			wastedAttempt = 0;
			hasFinished = false;
			while (!hasFinished) {
				double[] coordinate = getFlatCoordinates(mainCylinder.getRadius(), radius);
				xx = (float) coordinate[0];
				yy = rand.nextFloat() * 2 * length / 2 - length / 2.0F;
				zz = (float) coordinate[1];
				if ((xx * xx + zz * zz) < cylQuadraticRadius) {
					observer = new ArrayList<LigandObserver>();
					observer.add(CD40LObserver.getInstance());
					RedBloodCell redBloodCell = new RedBloodCell(mainCylinder, initialDeploy[0] + xx,
							initialDeploy[1] + yy, initialDeploy[2] + zz, 14, observer);
					redBloodCell.burstEmission = 0;
					if (redBloodCell.getTimeToLive() > 0) {
						this.nodeCount++;
						wastedAttempt = 0;
						this.createdCells++;
						hasFinished = true;
						this.setInitializationVelocity(redBloodCell);
					} else
						wastedAttempt++;

					if (wastedAttempt > wastedLimit) {
						notCreatedCells++;
						hasFinished = true;
					}
				}
			}
			step++;
			return;
		}

		// 13
		if (step == 21) {

			bound = mainCylinder.getRadius();
			float radius = (float) mainCylinder.getManager().configWrapper.nodeConfig.get("13" + "-radius");
			bound -= radius;
			xx = 0.0f;
			yy = 0.0f;
			zz = 0.0f;
			wastedAttempt = 0;
			hasFinished = false;
			while (!hasFinished) {
				double[] coordinate = getFlatCoordinates(mainCylinder.getRadius(), radius);
				xx = (float) coordinate[0];
				yy = rand.nextFloat() * 2 * length / 2 - length / 2.0F;
				zz = (float) coordinate[1];
				if ((xx * xx + zz * zz) < cylQuadraticRadius) {
					observer = new ArrayList<LigandObserver>();
					observer.add(CD40LObserver.getInstance());
					PlateletVessel platelet = new PlateletVessel(mainCylinder, initialDeploy[0] + xx,
							initialDeploy[1] + yy, initialDeploy[2] + zz, 13, observer);
					platelet.burstEmission = 0;
					if (platelet.getTimeToLive() > 0) {
						this.nodeCount++;
						wastedAttempt = 0;
						this.createdCells++;
						hasFinished = true;
						this.setInitializationVelocity(platelet);
					} else
						wastedAttempt++;

					if (wastedAttempt > wastedLimit) {
						notCreatedCells++;
						hasFinished = true;
					}
				}
			}
			// After the platelet, step goes back to 1 for another 20 red cells and a platelet.
			// Once cycle reaches 50, the counts are printed and both counters reset, so the next
			// macrophage comes at step 0.
			if (cycle < 50) {
				cycle++;
				step = 1;
				return;
			} else {
				System.out.println("| Step | " + step + "  | Cycle | " + cycle + " | Created | "
						+ this.createdCells + " | Not Created | " + this.notCreatedCells);
				cycle = 0;
				step = 0;
				return;
			}
		}
	}

	public void emissionProcessInVesselDeterministic_LongVessel(CylindricBloodVesselDomain mainCylinder) {

		// Filled with each created cell but never read within this method, so it is dropped when
		// the method returns.
		ArrayList<NanoObj> countForAvgVelocity = new ArrayList<>();

		// create the list of observer for children nodes
		List<LigandObserver> observer = new ArrayList<LigandObserver>();
		float bound = mainCylinder.getRadius();
		float length = (float) 88500;
		float[] initialDeploy = new float[] { mainCylinder.getAbsCenter()[0],
				mainCylinder.getAbsCenter()[1] + ((float) (-1.4 * Math.pow(10, 6)) - length / 2), mainCylinder.getAbsCenter()[2] };
		long plateletTime = (long) (0.2 * Math.pow(10, 9) / getManager().configWrapper.timeUnit);
		if (getManager().getCurrentTime() > plateletTime && hasCreatedTxNode == false) {
			int plateletNumber = plateletLevel;
			hasCreatedTxNode = createFixedPlatelet_LongVessel(mainCylinder, plateletNumber);
		}

		float xx = 0.0f;
		float yy = 0.0f;
		float zz = 0.0f;
		int wastedLimit = 100;
		int wastedAttempt = 0;
		boolean hasFinished = false;
		float cylQuadraticRadius = mainCylinder.getRadius() * mainCylinder.getRadius();

		if (step == 0) {
			float radius = (float) mainCylinder.getManager().configWrapper.nodeConfig.get("15" + "-radius");
			bound -= radius;
			hasFinished = false;
			while (!hasFinished) {
				double[] coordinate = getFlatCoordinates(mainCylinder.getRadius(), radius);
				xx = (float) coordinate[0];
				yy = rand.nextFloat() * 2 * length / 2 - length / 2.0F;
				zz = (float) coordinate[1];

				if ((xx * xx + zz * zz) < cylQuadraticRadius) {
					observer = new ArrayList<LigandObserver>();
					observer.add(CD40LObserver.getInstance());
					Macrophage macrophage = new Macrophage(mainCylinder, initialDeploy[0] + xx,
							initialDeploy[1] + yy, initialDeploy[2] + zz, 15, observer);
					macrophage.burstEmission = 0;
					// the child counts as created only if it has been initialized
					if (macrophage.getTimeToLive() > 0) {
						this.nodeCount++;
						wastedAttempt = 0;
						this.createdCells++;
						hasFinished = true;
						this.setInitializationVelocity(macrophage);
						countForAvgVelocity.add(macrophage);
					} else
						wastedAttempt++;

					if (wastedAttempt > wastedLimit) {
						this.notCreatedCells++;
						hasFinished = true;
					}
				}
			}
			// Unlike the first method, step 0 moves on to 1 here, so the macrophage phase takes
			// exactly one call per round.
			step++;
			return;
		}

		// 1-20
		if (step > 0 && step <= 20) {
			bound = mainCylinder.getRadius();
			float radius = (float) mainCylinder.getManager().configWrapper.nodeConfig.get("14" + "-radius");
			bound -= radius;
			xx = 0.0f;
			yy = 0.0f;
			zz = 0.0f;
			wastedAttempt = 0;
			hasFinished = false;
			while (!hasFinished) {
				double[] coordinate = getFlatCoordinates(mainCylinder.getRadius(), radius);
				xx = (float) coordinate[0];
				yy = rand.nextFloat() * 2 * length / 2 - length / 2.0F;
				zz = (float) coordinate[1];
				if ((xx * xx + zz * zz) < cylQuadraticRadius) {
					observer = new ArrayList<LigandObserver>();
					observer.add(CD40LObserver.getInstance());
					RedBloodCell redBloodCell = new RedBloodCell(mainCylinder, initialDeploy[0] + xx,
							initialDeploy[1] + yy, initialDeploy[2] + zz, 14, observer);
					redBloodCell.burstEmission = 0;
					if (redBloodCell.getTimeToLive() > 0) {
						this.nodeCount++;
						wastedAttempt = 0;
						this.createdCells++;
						hasFinished = true;
						this.setInitializationVelocity(redBloodCell);
						countForAvgVelocity.add(redBloodCell);
					} else
						wastedAttempt++;

					if (wastedAttempt > wastedLimit) {
						notCreatedCells++;
						hasFinished = true;
					}
				}
			}
			step++;
			return;
		}

		// 21
		if (step == 21) {

			bound = mainCylinder.getRadius();
			float radius = (float) mainCylinder.getManager().configWrapper.nodeConfig.get("13" + "-radius");
			bound -= radius;
			xx = 0.0f;
			yy = 0.0f;
			zz = 0.0f;
			wastedAttempt = 0;
			hasFinished = false;
			while (!hasFinished) {
				double[] coordinate = getFlatCoordinates(mainCylinder.getRadius(), radius);
				xx = (float) coordinate[0];
				yy = rand.nextFloat() * 2 * length / 2 - length / 2.0F;
				zz = (float) coordinate[1];
				if ((xx * xx + zz * zz) < cylQuadraticRadius) {
					observer = new ArrayList<LigandObserver>();
					observer.add(CD40LObserver.getInstance());
					PlateletVessel platelet = new PlateletVessel(mainCylinder, initialDeploy[0] + xx,
							initialDeploy[1] + yy, initialDeploy[2] + zz, 13, observer);
					platelet.burstEmission = 0;
					if (platelet.getTimeToLive() > 0) {
						this.nodeCount++;
						wastedAttempt = 0;
						this.createdCells++;
						hasFinished = true;
						this.setInitializationVelocity(platelet);
						countForAvgVelocity.add(platelet);
					} else
						wastedAttempt++;

					if (wastedAttempt > wastedLimit) {
						notCreatedCells++;
						hasFinished = true;
					}
				}
			}
			if (cycle < 50) {
				cycle++;
				step = 1;
				return;
			} else {
				System.out.println("| Step | " + step + "  | Cycle | " + cycle + " | Created | "
						+ this.createdCells + " | Not Created | " + this.notCreatedCells);
				cycle = 0;
				step = 0;
				return;
			}
		}
	}

	/**
	 * Unlike the step schedule, this keeps the vessel at the population recorded by
	 * LivingBloodObjObserver: each call recreates exactly the cells missing per type (index 0 red,
	 * 1 macrophage, 2 platelet), in the order macrophages, red cells, platelets.
	 */
	public void emissionProcessInVesselDeterministic_LongVessel_NEW_Casson(CylindricBloodVesselDomain mainCylinder) {

		ArrayList<NanoObj> countForAvgVelocity = new ArrayList<>();

		// create the list of observer for children nodes
		List<LigandObserver> observer = new ArrayList<LigandObserver>();
		float bound = mainCylinder.getRadius();
		float length = (float) 88500;
		float[] initialDeploy = new float[] { mainCylinder.getAbsCenter()[0],
				mainCylinder.getAbsCenter()[1] + ((float) (600 * 1000) - length / 2), mainCylinder.getAbsCenter()[2] };

		// refill the channel with the cells missing from the original count
		long[] originalCount = ((LivingBloodObjObserver) mainCylinder.getLivingObjObserver()).getOriginalCount();
		long[] cellCount = ((LivingBloodObjObserver) mainCylinder.getLivingObjObserver()).getCellCount();
		// A negative difference (more cells alive than the original count) simply skips that type;
		// nothing is removed.
		long miss_red = originalCount[0] - cellCount[0];
		long miss_mac = originalCount[1] - cellCount[1];
		long miss_plat = originalCount[2] - cellCount[2];

		float xx = 0.0f;
		float yy = 0.0f;
		float zz = 0.0f;
		int wastedLimit = 100;
		int wastedAttempt = 0;
		boolean hasFinished = false;
		float cylQuadraticRadius = mainCylinder.getRadius() * mainCylinder.getRadius();

		// Each loop runs until the shortfall reaches zero or 101 failures occur in a row. For
		// example, miss_mac = 3 creates three macrophages in one call.
		if (miss_mac > 0) {
			float radius = (float) mainCylinder.getManager().configWrapper.nodeConfig.get("15" + "-radius");
			bound -= radius;
			hasFinished = false;
			while (!hasFinished) {
				double[] coordinate = getFlatCoordinates(mainCylinder.getRadius(), radius);
				xx = (float) coordinate[0];
				yy = rand.nextFloat() * 2 * length / 2 - length / 2.0F;
				zz = (float) coordinate[1];
				if ((xx * xx + zz * zz) < cylQuadraticRadius) {
					observer = new ArrayList<LigandObserver>();
					observer.add(CD40LObserver.getInstance());
					Macrophage macrophage = new Macrophage(mainCylinder, initialDeploy[0] + xx,
							initialDeploy[1] + yy, initialDeploy[2] + zz, 15, observer);
					macrophage.burstEmission = 0;
					if (macrophage.getTimeToLive() > 0) {
						this.nodeCount++;
						wastedAttempt = 0;
						this.createdCells++;
						miss_mac--;
						this.setInitializationVelocity(macrophage);
						countForAvgVelocity.add(macrophage);
					} else
						wastedAttempt++;

					// notCreatedCells is incremented whenever this loop ends, including when every
					// missing cell was created, so here it counts finished refill loops rather
					// than only failures.
					if (wastedAttempt > wastedLimit || miss_mac <= 0) {
						this.notCreatedCells++;
						hasFinished = true;
					}
				}
			}
		}

		if (miss_red > 0) {
			bound = mainCylinder.getRadius();
			float radius = (float) mainCylinder.getManager().configWrapper.nodeConfig.get("14" + "-radius");
			bound -= radius;
			xx = 0.0f;
			yy = 0.0f;
			zz = 0.0f;
			wastedAttempt = 0;
			hasFinished = false;
			while (!hasFinished) {
				double[] coordinate = getFlatCoordinates(mainCylinder.getRadius(), radius);
				xx = (float) coordinate[0];
				yy = rand.nextFloat() * 2 * length / 2 - length / 2.0F;
				zz = (float) coordinate[1];
				if ((xx * xx + zz * zz) < cylQuadraticRadius) {
					observer = new ArrayList<LigandObserver>();
					observer.add(CD40LObserver.getInstance());
					RedBloodCell redBloodCell = new RedBloodCell(mainCylinder, initialDeploy[0] + xx,
							initialDeploy[1] + yy, initialDeploy[2] + zz, 14, observer);
					redBloodCell.burstEmission = 0;
					if (redBloodCell.getTimeToLive() > 0) {
						this.nodeCount++;
						wastedAttempt = 0;
						this.createdCells++;
						miss_red--;
						// only the first created red blood cell is excluded from export
						if (hasToMonitor) {
							redBloodCell.exportThis = false;
							hasToMonitor = false;
						}
						this.setInitializationVelocity(redBloodCell);
						countForAvgVelocity.add(redBloodCell);
					} else
						wastedAttempt++;

					if (wastedAttempt > wastedLimit || miss_red <= 0) {
						this.notCreatedCells++;
						hasFinished = true;
					}
				}
			}
		}

		if (miss_plat > 0) {
			bound = mainCylinder.getRadius();
			float radius = (float) mainCylinder.getManager().configWrapper.nodeConfig.get("13" + "-radius");
			bound -= radius;
			xx = 0.0f;
			yy = 0.0f;
			zz = 0.0f;
			wastedAttempt = 0;
			hasFinished = false;
			while (!hasFinished) {
				double[] coordinate = getFlatCoordinates(mainCylinder.getRadius(), radius);
				xx = (float) coordinate[0];
				yy = rand.nextFloat() * 2 * length / 2 - length / 2.0F;
				zz = (float) coordinate[1];
				if ((xx * xx + zz * zz) < cylQuadraticRadius) {
					observer = new ArrayList<LigandObserver>();
					observer.add(CD40LObserver.getInstance());
					PlateletVessel platelet = new PlateletVessel(mainCylinder, initialDeploy[0] + xx,
							initialDeploy[1] + yy, initialDeploy[2] + zz, 13, observer);
					platelet.burstEmission = 0;
					if (platelet.getTimeToLive() > 0) {
						this.nodeCount++;
						wastedAttempt = 0;
						this.createdCells++;
						miss_plat--;
						this.setInitializationVelocity(platelet);
						countForAvgVelocity.add(platelet);
					} else
						wastedAttempt++;

					if (wastedAttempt > wastedLimit || miss_plat <= 0) {
						this.notCreatedCells++;
						hasFinished = true;
					}
				}
			}
			// This return is at the end of the method, so it changes nothing; the method also ends
			// normally when no platelets are missing.
			return;
		}
	}
}
