package simulator;
import MainLibrary.LigandObserver;
import MainLibrary.MobilityModel;
import MainLibrary.NanoObj;

import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BloodFlowModel extends MobilityModel{
    public int nodeCount = 0;
    public long createdCells = 0;
    public long notCreatedCells = 0;
    private boolean hasToMonitor = true;
    
    @Deprecated
    public void emissionProcessInVesselDeterministic_LongVessel_NEW_CassonCTC(CylindricBloodVesselDomain mainCylinder){
        ArrayList <NanoObj> createdObjs = new ArrayList<>();
        
        List<LigandObserver> observer = new ArrayList<>();
        float bound = mainCylinder.getRadius();
        float depth = 88500.0f;
        // Centres the slab so that its top edge sits 600000 above the cylinder centre: 600000 -
        // 44250 = 555750.
        float displacement = 600000.f-depth/2.0f;
        float[] initialDeploy = {mainCylinder.getAbsCenter()[0], mainCylinder.getAbsCenter()[1] + displacement, mainCylinder.getAbsCenter()[2]};
        
        // Index 0 is red blood cells, 1 macrophages and 2 platelets, as the subtractions below
        // read them. The observer must be a LivingBloodObjObserver.
        long[] originalCount = (((LivingBloodObjObserver)mainCylinder.getLivingObjObserver()).getOriginalCount());
        long[] cellCount = (((LivingBloodObjObserver)mainCylinder.getLivingObjObserver()).getCellCount());
        // A count at or above the original gives zero or less, and then that type is skipped.
        long missCells_red =  originalCount[0] - cellCount[0];
        long missCells_mp =   originalCount[1] - cellCount[1];
        long missCells_plat = originalCount[2] - cellCount[2];
        
        float xx = 0; float yy = 0; float zz = 0;
        int wastedLimit;
        wastedLimit = 100;
        int wastedAttempt = 0;
        boolean hasFinished;
        hasFinished = false;
        float cylQuadraticRadius = mainCylinder.getRadius() * mainCylinder.getRadius();
        
        
        //MACROPHAGE
        if(missCells_mp > 0){
            bound = mainCylinder.getRadius();
            // The config radius is looked up by the same number passed to the constructor as the
            // type, here 15. The cast expects a Float value stored under that key.
            float radius = (Float)mainCylinder.getManager().configWrapper.nodeConfig.get("15-radius");
            bound -= radius;
        
            hasFinished = false;
            while(!hasFinished){
                double[] results = getFlatCoordinates(mainCylinder.getRadius(), radius);
                xx = (float)results[0];
                //YY in [-depth/2 , depth/2]
                yy = (rand.nextFloat() * (2 * depth / 2) - (depth / 2));
                zz = (float)results[1];
                    
                if ((xx*xx + zz*zz) < cylQuadraticRadius){
                    observer = new ArrayList<>();
                    observer.add(CD40LObserver.getInstance());
                    // Positions are absolute: the slab origin plus the random offset.
                    Macrophage macrophage = new Macrophage(mainCylinder,
                                                           initialDeploy[0] + xx, //Occhio al pos relativo con absolute
                                                           initialDeploy[1] + yy,
                                                           initialDeploy[2] + zz,
                                                           15,
                                                           observer);
                    // burstEmission is cleared for every object placed by this method.
                    macrophage.burstEmission = 0;
                    if(macrophage.getTimeToLive() > 0){
                        nodeCount++;
                        wastedAttempt = 0;
                        createdCells++;
                        missCells_mp--;

                        this.setInitializationVelocity(macrophage);
                        createdObjs.add(macrophage); 
                    } 
                    else {
                        wastedAttempt++;
                    };
                
                    // Stops once the type's deficit reaches zero or after more than 100
                    // consecutive failed placements. A success resets the failure run.
                    if((wastedAttempt > wastedLimit) || missCells_mp <= 0){
                        notCreatedCells++;
                        hasFinished = true;
                    };
                }
            }
        }
        
        //RED BLOOD CELL
        if(missCells_red > 0){
            bound = mainCylinder.getRadius();
            float radius = (Float)mainCylinder.getManager().configWrapper.nodeConfig.get("14-radius");
            bound -= radius;
        
            xx = 0; yy = 0; zz = 0;
            wastedAttempt = 0;
            hasFinished = false;
            while(!hasFinished){
                double[] results = getFlatCoordinates(mainCylinder.getRadius(), radius);
                xx = (float)results[0];
                //YY in [-depth/2 , depth/2]
                yy = (rand.nextFloat() * (2 * depth / 2) - (depth / 2));
                zz = (float)results[1];
                    
                if ((xx*xx + zz*zz) < cylQuadraticRadius){
                    observer = new ArrayList<>();
                    observer.add(CD40LObserver.getInstance());
                    RedBloodCell redBloodCell = new RedBloodCell(mainCylinder,
                                                           initialDeploy[0] + xx, //Occhio al pos relativo con absolute
                                                           initialDeploy[1] + yy,
                                                           initialDeploy[2] + zz,
                                                           14,
                                                           observer);
                    redBloodCell.burstEmission = 0;
                    if(redBloodCell.getTimeToLive() > 0){
                        nodeCount++;
                        wastedAttempt = 0;
                        createdCells++;
                        missCells_red--;
                        //all'inizio del sistema si forza un oggetto da monitorare... per capire cosa accade
                        if(hasToMonitor){
                            redBloodCell.exportThis=false;
                            hasToMonitor=false;
                        }
                        this.setInitializationVelocity(redBloodCell);
                        createdObjs.add(redBloodCell); 
                        
                    } 
                    else{
                        wastedAttempt++;
                    };
                
                    if((wastedAttempt > wastedLimit) || missCells_red <= 0){
                        notCreatedCells++;
                        hasFinished = true;
                    };
                
                }
            }
        }
        
        //PLATELET
        if(missCells_plat > 0){
            bound = mainCylinder.getRadius();
            float radius = (Float)mainCylinder.getManager().configWrapper.nodeConfig.get("13-radius");
            bound -= radius;

            xx = 0; yy = 0; zz = 0;
            wastedAttempt = 0;
            hasFinished = false;
            while(!hasFinished){
                double[] results = getFlatCoordinates(mainCylinder.getRadius(), radius);
                xx = (float)results[0];
                //YY in [-depth/2 , depth/2]
                yy = (rand.nextFloat() * (2 * depth / 2) - (depth / 2));
                zz = (float)results[1];
                    
                if ((xx*xx + zz*zz) < cylQuadraticRadius){
                    observer = new ArrayList<>();
                    observer.add(CD40LObserver.getInstance());
                    PlateletVessel platelet1 = new PlateletVessel(mainCylinder,
                                                           initialDeploy[0] + xx, //Occhio al pos relativo con absolute
                                                           initialDeploy[1] + yy,
                                                           initialDeploy[2] + zz,
                                                           13,
                                                           observer);
                    platelet1.burstEmission = 0;
                    
                    if(platelet1.getTimeToLive() > 0){
                        nodeCount++;
                        wastedAttempt = 0;
                        createdCells++;
                        missCells_plat--;
                        
                        this.setInitializationVelocity(platelet1);
                        createdObjs.add(platelet1); 
                    } 
                    else {
                        wastedAttempt++;
                    };
                
                    if((wastedAttempt > wastedLimit) || missCells_plat <= 0){
                        notCreatedCells++;
                        hasFinished = true;
                    };
                }
            }
        }
    }
    
    /**
     * Starts an object moving along the vessel axis only: x and z are zero and y carries the
     * Poiseuille speed for the object's position in its cylindrical domain. The domain must be a
     * CylindricBloodVesselDomain, or the cast fails.
     */
    public void setInitializationVelocity(NanoObj n){
        CylindricBloodVesselDomain d = (CylindricBloodVesselDomain)n.getDomain();
        float dx = 0.0f;
        float dy = this.getPoiseuilleVelocity(d, n);
        float dz = 0.0f;
        float[] angles = n.getVelocityAngles(dx, dy, dz);
        // The speed is computed once and passed both to the mobility-model velocity and to the
        // object's own velocity, so the two start out equal.
        n.setVelocityComponentMM(dy,angles[0], angles[1]);
        n.setVelocityComponent(dy, angles[0], angles[1]);
    }
    
    /**
    * Initializes the vessel with a first slice of cells (one macrophage, red blood cells
    * and platelets) and then replicates that slice along the vessel.
    */
    public void emissionProcessInVesselDeterministicINITIALIZE(CylindricBloodVesselDomain mainCylinder){
        
        ArrayList<Macrophage> firstMacrophage = new ArrayList<>();
        ArrayList<RedBloodCell> firstRedBloodCell = new ArrayList<>();
        ArrayList<PlateletVessel> firstPlatelet = new ArrayList<>();
        
        
        List<LigandObserver> observer = new ArrayList<>();
        float bound = mainCylinder.getRadius();
        float depth = 88500.0f;
        float tempDepth = -1000000;
        float[] initialDeploy = {mainCylinder.getAbsCenter()[0], mainCylinder.getAbsCenter()[1] + tempDepth, mainCylinder.getAbsCenter()[2]};
        // This replaces the y set through tempDepth on the previous line. The first slice is
        // centred at -682500 - 44250 = -726750, whatever the cylinder centre's y is.
        initialDeploy[1] = -682500 - depth/2.0f;
        float xx = 0; float yy = 0; float zz = 0;
        int wastedLimit;
        wastedLimit = 2000;
        int wastedAttempt = 0;
        boolean hasFinished;
        hasFinished = false;
        float cylQuadraticRadius = mainCylinder.getRadius() * mainCylinder.getRadius();
        float radius;
        
        //MACROPHAGE
            bound = mainCylinder.getRadius();
            radius = (Float)mainCylinder.getManager().configWrapper.nodeConfig.get("15-radius");
            bound -= radius;
        
            hasFinished = false;
            boolean isLogged = false;
            
            while(!hasFinished){
                double[] results = getFlatCoordinates(mainCylinder.getRadius(), radius);
                xx = (float)results[0];
                //YY in [-depth/2 , depth/2]
                yy = (rand.nextFloat() * (2 * depth / 2) - (depth / 2));
                zz = (float)results[1];
                    
                // A position counts only if its cross-section point lies strictly inside the
                // cylinder radius. Other draws are thrown away without touching any counter.
                if ((xx*xx + zz*zz) < cylQuadraticRadius){
                    observer = new ArrayList<>();
                    observer.add(CD40LObserver.getInstance());
                    Macrophage macrophage = new Macrophage(mainCylinder,
                                                           initialDeploy[0] + xx, //Occhio al pos relativo con absolute
                                                           initialDeploy[1] + yy,
                                                           initialDeploy[2] + zz,
                                                           15,
                                                           observer);
                    macrophage.burstEmission = 0;
                    // A non-positive time to live is taken to mean the object could not be placed.
                    // Only positive values count as created and are kept for the copies.
                    if(macrophage.getTimeToLive() > 0){
                        nodeCount++;
                        wastedAttempt = 0;
                        createdCells++;
                        // Ends the loop on the first accepted macrophage, so the first slice holds
                        // at most one.
                        hasFinished = true;

                        this.setInitializationVelocity(macrophage);
                        firstMacrophage.add(macrophage); 
                    } 
                    else {
                        wastedAttempt++;
                    };
                
                    // After more than 2000 consecutive rejections this cell is given up and
                    // counted as not created. The next cell still gets tried.
                    if((wastedAttempt > wastedLimit)){
                        notCreatedCells++;
                        hasFinished = true;
                    };
                }
            }

        for(int gg=0; gg < 50; gg++){
        
            for(int hh=0; hh<20; hh++){
                //RED BLOOD CELL
                bound = mainCylinder.getRadius();
                radius = (Float)mainCylinder.getManager().configWrapper.nodeConfig.get("14-radius");
                bound -= radius;

                xx = 0; yy = 0; zz = 0;
                wastedAttempt = 0;
                hasFinished = false;
                while(!hasFinished){
                    double[] results = getFlatCoordinates(mainCylinder.getRadius(), radius);
                    xx = (float)results[0];
                    //YY in [-depth/2 , depth/2]
                    yy = (rand.nextFloat() * (2 * depth / 2) - (depth / 2));
                    zz = (float)results[1];

                    if ((xx*xx + zz*zz) < cylQuadraticRadius){
                        observer = new ArrayList<>();
                        observer.add(CD40LObserver.getInstance());
                        RedBloodCell redBloodCell = new RedBloodCell(mainCylinder,
                                                               initialDeploy[0] + xx, //Occhio al pos relativo con absolute
                                                               initialDeploy[1] + yy,
                                                               initialDeploy[2] + zz,
                                                               14,
                                                               observer);
                        redBloodCell.burstEmission = 0;
                        if(redBloodCell.getTimeToLive() > 0){
                            nodeCount++;
                            wastedAttempt = 0;
                            createdCells++;
                            // Each pass of the while loop places exactly one red cell. The outer
                            // hh loop sets how many are placed per round.
                            hasFinished = true;
                            firstRedBloodCell.add(redBloodCell);

                            this.setInitializationVelocity(redBloodCell);
                        } 
                        else{
                            wastedAttempt++;
                        };

                        if(wastedAttempt > wastedLimit){
                            notCreatedCells++;
                            hasFinished = true;
                        };

                    }
                }
            }
            	
            //PLATELET
            bound = mainCylinder.getRadius();
            radius = (Float)mainCylinder.getManager().configWrapper.nodeConfig.get("13-radius");
            bound -= radius;

            xx = 0; yy = 0; zz = 0;
            wastedAttempt = 0;
            hasFinished = false;
            while(!hasFinished){
                double[] results = getFlatCoordinates(mainCylinder.getRadius(), radius);
                xx = (float)results[0];
                //YY in [-depth/2 , depth/2]
                yy = (rand.nextFloat() * (2 * depth / 2) - (depth / 2));
                zz = (float)results[1];

                if ((xx*xx + zz*zz) < cylQuadraticRadius){
                    observer = new ArrayList<>();
                    observer.add(CD40LObserver.getInstance());
                    PlateletVessel platelet1 = new PlateletVessel(mainCylinder,
                                                           initialDeploy[0] + xx, //Occhio al pos relativo con absolute
                                                           initialDeploy[1] + yy,
                                                           initialDeploy[2] + zz,
                                                           13,
                                                           observer);
                    platelet1.burstEmission = 0;		
                    if(platelet1.getTimeToLive() > 0){
                        nodeCount++;
                        wastedAttempt = 0;
                        createdCells++;
                        hasFinished = true;
                        firstPlatelet.add(platelet1);

                        this.setInitializationVelocity(platelet1);
                    } 
                    else {
                        wastedAttempt++;
                    };

                    if(wastedAttempt > wastedLimit){
                        notCreatedCells++;
                        hasFinished = true;
                    };

                }
            }
        }
        
        Random rr = new Random();
        SimpleVector dVersor = new SimpleVector(0.0f, 1.0f, 0.0f);
        isLogged = false;
        // Replicate the first slice along the vessel, each copy rotated by a random angle around the y axis
        for(int aa = 1; aa < 17; aa++){
            // The sizes are those of the first slice. Cells created in the copies are never added
            // to these lists, so every copy repeats only the first slice.
            int size = firstMacrophage.size();
            System.out.println("=========================");
            System.out.println("Macrophage - SIZE: " + size + " - aa: " + aa);
            System.out.println("Blood Cell - SIZE: " + firstRedBloodCell.size() + " - aa: " + aa);
            System.out.println("Platelet Cell - SIZE: " + firstPlatelet.size() + " - aa: " + aa);
            System.out.println("=========================");
            
            
            // One random angle in [0, 2π) per copy, shared by every cell in it, so each copy is
            // the whole slice turned rigidly, not reshuffled cell by cell.
            float angle = (float)(2.0f*Math.PI*rr.nextDouble());
            //Macrophage 
            for(int i = 0; i < size; i++){
                float[] center = new float[3];
                center[0] = firstMacrophage.get(i).getCenter()[0];
                center[1] = firstMacrophage.get(i).getCenter()[1];
                center[2] = firstMacrophage.get(i).getCenter()[2];
                
                // Moves the point so the rotation is about an axis parallel to y through (100000,
                // 100000, 100000), not about the origin. The matching offset is added back after
                // the rotation. The y shift of 93500*aa is applied here too. A turn about y leaves
                // y unchanged, so the shift survives the rotation.
                center[0] -= 100000.0f;
                center[1] = center[1] - 100000.0f + 93500*aa;
                center[2] -= 100000.0f;
                SimpleVector centerVector = new SimpleVector(center);

                // A new matrix for each cell gives the same rotation, because angle and axis are
                // fixed for the whole copy.
                Matrix rotation = new Matrix();
                rotation.rotateAxis(dVersor, angle);
                centerVector.rotate(rotation);
                
                centerVector.x += 100000.0f;
                centerVector.y += 100000.0f;
                centerVector.z += 100000.0f;
                
                observer = new ArrayList<>();
                observer.add(CD40LObserver.getInstance());
                // Copies keep the same type number and a fresh observer list holding the shared
                // CD40LObserver instance, like the first slice.
                Macrophage macrophage = new Macrophage(mainCylinder,
                                                       centerVector.x, //Occhio al pos relativo con absolute
                                                       centerVector.y,
                                                       centerVector.z,
                                                       15,
                                                       observer);
                macrophage.burstEmission = 0;
                // Copies are not checked against the cylinder radius again. A turn about an axis
                // off the cylinder's own axis can carry a cell outside, and then its time to live
                // decides whether it counts.
                if(macrophage.getTimeToLive() > 0){
                    nodeCount++;
                    wastedAttempt = 0;
                    createdCells++;
                    hasFinished = true;

                    this.setInitializationVelocity(macrophage);
                } 
                else {
                    wastedAttempt++;
                };
            }
            
            //Red Blood Cell
            int size2 = firstRedBloodCell.size();
            for(int i = 0; i < size2; i++){
                float[] center = new float[3];
                center[0] = firstRedBloodCell.get(i).getCenter()[0];
                center[1] = firstRedBloodCell.get(i).getCenter()[1];
                center[2] = firstRedBloodCell.get(i).getCenter()[2];
                
                center[0] -= 100000.0f;
                center[1] = center[1] - 100000.0f + 93500*aa;
                center[2] -= 100000.0f;
                SimpleVector centerVector = new SimpleVector(center);

                Matrix rotation = new Matrix();
                rotation.rotateAxis(dVersor, angle);
                centerVector.rotate(rotation);
                
                centerVector.x += 100000.0f;
                centerVector.y += 100000.0f;
                centerVector.z += 100000.0f;
                
                observer = new ArrayList<>();
                observer.add(CD40LObserver.getInstance());
                RedBloodCell redBloodCell = new RedBloodCell(mainCylinder,
                                                       centerVector.x, 
                                                       centerVector.y,
                                                       centerVector.z,
                                                       14,
                                                       observer);
                redBloodCell.burstEmission = 0;
                if(redBloodCell.getTimeToLive() > 0){
                    nodeCount++;
                    wastedAttempt = 0;
                    createdCells++;
                    hasFinished = true;

                    this.setInitializationVelocity(redBloodCell);
                } 
                else{
                    wastedAttempt++;
                };
            }
            
            //Platelets
            int size3 = firstPlatelet.size();
            for(int i = 0; i < size3; i++){
                float[] center = new float[3];
                center[0] = firstPlatelet.get(i).getCenter()[0];
                center[1] = firstPlatelet.get(i).getCenter()[1];
                center[2] = firstPlatelet.get(i).getCenter()[2];
                
                center[0] -= 100000.0f;
                center[1] = center[1] - 100000.0f + 93500*aa;
                center[2] -= 100000.0f;
                SimpleVector centerVector = new SimpleVector(center);

                Matrix rotation = new Matrix();
                rotation.rotateAxis(dVersor, angle);
                centerVector.rotate(rotation);
                
                centerVector.x += 100000.0f;
                centerVector.y += 100000.0f;
                centerVector.z += 100000.0f;
                
                observer = new ArrayList<>();
                observer.add(CD40LObserver.getInstance());
                PlateletVessel platelet1 = new PlateletVessel(mainCylinder,
                                                       centerVector.x, 
                                                       centerVector.y,
                                                       centerVector.z,
                                                       13,
                                                       observer);
                platelet1.burstEmission = 0;
                if(platelet1.getTimeToLive() > 0){
                    nodeCount++;
                    wastedAttempt = 0;
                    createdCells++;
                    hasFinished = true;

                    this.setInitializationVelocity(platelet1);
                } 
                else{
                    wastedAttempt++;
                };
            }
            
            
        }
    }
    
    
    
}
