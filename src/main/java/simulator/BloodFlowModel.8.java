package simulator;
import MainLibrary.MobilityModel;
import MainLibrary.NanoObj;

/**
 * A bloodFlow model
 *
 */
public class BloodFlowModel extends MobilityModel{
	public long nanoCollision = 0;

	@Override
	public void relocateObjs(NanoObj obj1, NanoObj obj2){ //COPPIA DI OGGETTI che possono rimbalzare

		float c1t[] = obj1.getCenter();
		float c2t[] = obj2.getCenter();
		// Copies, so the centres returned by getCenter are not changed before setCenter is called.
		float c1[] = {c1t[0], c1t[1], c1t[2]};
		float c2[] = {c2t[0], c2t[1], c2t[2]};
		float vel1[] = obj1.getVelocityComponent();
		float vel2[] = obj2.getVelocityComponent();
		float r1 = obj1.getRadius();
		float r2 = obj2.getRadius();
		float moduloVel1 = obj1.getVelocityModule();
		float moduloVel2 = obj2.getVelocityModule();
		float m1 = obj1.getMass();
		float m2 = obj2.getMass();
		double dt=0;

		double mvtot=moduloVel1*m1;
		double mvtot2=moduloVel2*m2;
		double mvtotv=mvtot+mvtot2;

            // If both objects are still, nothing is moved and the counter is not incremented.
            if(moduloVel1 == 0 && moduloVel2 == 0){
                  System.out.println("VELOCITA' NULLE!");
            }
            else{
            // Counts every pair where at least one object moves, even when they do not overlap.
            nanoCollision ++;
            float dx21 = c2[0]-c1[0];
            float dy21 = c2[1]-c1[1];
            float dz21 = c2[2]-c1[2];
            float dx12 = c1[0]-c2[0];
            float dy12 = c1[1]-c2[1];
            float dz12 = c1[2]-c2[2];
            float dist = (float)Math.sqrt(dx21*dx21+dy21*dy21+dz21*dz21);
            // Only overlapping pairs are relocated. Touching exactly (dist == r1+r2) is left
            // alone.
            if(dist<r1+r2){

				// Unit vector from obj1 towards obj2. When dist is 0 these are NaN, and so is
				// everything derived from them.
				float ax = dx21/dist;
				float ay = dy21/dist;
				float az = dz21/dist;
				float beta, alfa, args;

				alfa=0;
				// Skips the angle when obj1 is still or the centres coincide; alfa then stays 0.
				if(moduloVel1*dist!=0){
				try{
					args=(vel1[0]*(dx21)+vel1[1]*(dy21)+vel1[2]*(dz21))/(moduloVel1*dist);
					// Rounding can push the cosine slightly outside [-1,1], and Math.acos returns
					// NaN there, so it is clamped.
					if(args>1){
						args=1;
					}
					else if(args<-1){
						args=-1;
					}
					alfa=(float)Math.acos(args);
				}
				catch (NumberFormatException e) {
					e.printStackTrace();
				}
				}

				if(ax>1||ax<-1||ay>1||ay<-1||az>1||az<-1){
					System.out.println("==========================================================================");
				    System.out.println(" RelocateNANOOBJ - gli ax ay e az eccedono i limiti dell'arccos() "+dist);
				    System.out.println("==========================================================================");
				}

				// Direction angles of the contact axis. Their cosines give back ax, ay, az, so
				// vel_aaAx..z is the normal part of vel1 laid along that axis.
				float fax = (float) Math.acos((dx21)/dist);
				float fay = (float) Math.acos(dy21/dist);
				float faz = (float) Math.acos(dz21/dist);

				// Signed normal speed of obj1. Only its size is used below, so the normal part
				// always points from obj1 to obj2.
				float vel_aaA = (float)(Math.abs(moduloVel1)*Math.cos(alfa));
				float vel_aaAx = (float)(Math.abs(vel_aaA)*Math.cos(fax));
				float vel_aaAy = (float)(Math.abs(vel_aaA)*Math.cos(fay));
				float vel_aaAz = (float)(Math.abs(vel_aaA)*Math.cos(faz));
				float vel_bbBx = vel1[0]-(vel_aaAx);
				float vel_bbBy = vel1[1]-(vel_aaAy);
				float vel_bbBz = vel1[2]-(vel_aaAz);

				beta=0;
				if(moduloVel2*dist!=0){
				try{
					args=(vel2[0]*(dx12)+vel2[1]*(dy12)+vel2[2]*(dz12))/(moduloVel2*dist);
					if(args>1){
						args=1;
					}
					else if(args<-1){
						args=-1;
					}
					beta=(float)Math.acos(args);
				}
				catch (NumberFormatException e) {
					e.printStackTrace();
				}
				}
				float fax2 = (float) Math.acos(dx12/dist);
				float fay2 = (float) Math.acos(dy12/dist);
				float faz2 = (float) Math.acos(dz12/dist);
				// Same split for obj2, measured along the axis from obj2 to obj1.
				float vel_aaB = (float)(Math.abs(moduloVel2)*Math.cos(beta));
				float vel_aaBx = (float)(Math.abs(vel_aaB)*Math.cos(fax2));
				float vel_aaBy = (float)(Math.abs(vel_aaB)*Math.cos(fay2));
				float vel_aaBz = (float)(Math.abs(vel_aaB)*Math.cos(faz2));
				float vel_bbAx = vel2[0]-(vel_aaBx);
				float vel_bbAy = vel2[1]-(vel_aaBy);
				float vel_bbAz = vel2[2]-(vel_aaBz);

				//usando questi vettori posso calcolare il distacco dei due oggetti
				float va1 = vel1[0]*(ax)+vel1[1]*(ay)+vel1[2]*(az);
				float va2 = vel2[0]*(ax)+vel2[1]*(ay)+vel2[2]*(az);
				// Time to undo the overlap: overlap depth over the closing speed along the contact
				// axis. With r1+r2=2, dist=1.5 and va1-va2=1, dt=0.5 and becomes 1.0 after
				// doubling. The overlap depth is always positive here, so equal normal speeds give
				// Infinity, which the clamp below turns into 1.0 and then 2.0.
				dt = (r1+r2-dist)/(Math.abs(va1-va2));

				//Un debugger: non la usiamo se supera di molto i secondi reali
				if(dt>1.1){
				   dt=1.0;
				}

				// The doubled dt is used both to step back and to step forward, so the net move is
				// the new velocity minus the old, times dt.
				dt*=2.0;

				//Porto all'istante corretto i due oggetti: tutte le coordinate e con rimbalzi nel caso tre dimensionale
				//Sottraggo al centro di entrambi los pazio percorso da loro
				c1[0]=(float)(c1[0]-vel1[0]*dt);
				c1[1]=(float)(c1[1]-vel1[1]*dt);
				c1[2]=(float)(c1[2]-vel1[2]*dt);

				obj1.setCenter(c1[0], c1[1], c1[2]);

				c2[0]=(float)(c2[0]-vel2[0]*dt);
                c2[1]=(float)(c2[1]-vel2[1]*dt);
                c2[2]=(float)(c2[2]-vel2[2]*dt);

                obj2.setCenter(c2[0], c2[1], c2[2]);

				float[] vapR1 = new float[3];
				// This is a one-dimensional collision along the contact axis using the inherited
				// coefficient ed. With equal masses and ed=1, vapR1 equals the old normal part of
				// obj2, so the normal parts swap. This divides by m2 and fails to give a finite
				// value when m2 is 0.
				vapR1[0]= (float)(vel_aaAx+(1+ed)*(vel_aaBx-vel_aaAx)/(1+m1/m2));
				vapR1[1]= (float)(vel_aaAy+(1+ed)*(vel_aaBy-vel_aaAy)/(1+m1/m2));
				vapR1[2]= (float)(vel_aaAz+(1+ed)*(vel_aaBz-vel_aaAz)/(1+m1/m2));

				float[] vapR2 = new float[3];
				vapR2[0]= (float)(vel_aaBx+(1+ed)*(vel_aaAx-vel_aaBx)/(1+m2/m1));
				vapR2[1]= (float)(vel_aaBy+(1+ed)*(vel_aaAy-vel_aaBy)/(1+m2/m1));
				vapR2[2]= (float)(vel_aaBz+(1+ed)*(vel_aaAz-vel_aaBz)/(1+m2/m1));

				// New velocity is the exchanged normal part plus the unchanged tangential part
				// vel_bbB.
				float validx = (vapR1[0]+vel_bbBx);
				float validy = (vapR1[1]+vel_bbBy);
				float validz = (vapR1[2]+vel_bbBz);

				vel1[0]=validx;
				vel1[1]=validy;
				vel1[2]=validz;

				// The new direction is stored as the two angles from getVelocityAngles, together
				// with the magnitude, rather than as raw components.
				float alfrand = obj1.getVelocityAngles(vel1[0], vel1[1], vel1[2])[0];
				float betarand = obj1.getVelocityAngles(vel1[0], vel1[1], vel1[2])[1];
				float newrand1 = (float)Math.sqrt(vel1[0]*vel1[0]+vel1[1]*vel1[1]+vel1[2]*vel1[2]);

				obj1.setVelocityComponent(newrand1, alfrand, betarand);

				validx = (vapR2[0]+vel_bbAx);
				validy = (vapR2[1]+vel_bbAy);
				validz = (vapR2[2]+vel_bbAz);

				vel2[0]=validx;
			    vel2[1]=validy;
			    vel2[2]=validz;

			    alfrand = obj2.getVelocityAngles(vel2[0], vel2[1], vel2[2])[0];
			    betarand = obj2.getVelocityAngles(vel2[0], vel2[1], vel2[2])[1];
			    float newrand2 = (float)Math.sqrt(vel2[0]*vel2[0]+vel2[1]*vel2[1]+vel2[2]*vel2[2]);

			    obj2.setVelocityComponent(newrand2, alfrand, betarand);

			    mvtot=newrand1*m1;
			    mvtot2=newrand2*m2;
			    double mvtotv2=mvtot+mvtot2;

			    // If the speed-times-mass sum grew by more than 10%, both speeds are scaled by the
			    // same factor back to the old sum. For example, 10 before and 12 after gives a
			    // factor of 0.833.
			    if(mvtotv*1.1<mvtotv2){
                	double fatore_cor = mvtotv/mvtotv2;
					newrand1 = (float)(newrand1*fatore_cor);
					newrand2 = (float)(newrand2*fatore_cor);
                	obj1.setVelocityModule(newrand1);
                	obj2.setVelocityModule(newrand2);
                	// Re-read the components so the forward step below uses the rescaled speeds
                	// and not the vel1/vel2 computed above.
                	vel1 = obj1.getVelocityComponent();
                	vel2 = obj2.getVelocityComponent();
            	}

              	//Porto in avanti le coordinate di quanto ho fatto indietro entrambe le palline, vuol dire che porto tutto al tempo in cui sono arrivato.
                //QUì SAREBBE MEGLIO INSERIRE IL MODULO DEFINITIVO E L'ANGOLO DEFINITIVO, quindi prima ricavo la velocità definitiva e poi faccio questo, cosa che ho fatta.
				c1[0]=(float)(c1[0]+vel1[0]*dt);
				c1[1]=(float)(c1[1]+vel1[1]*dt);
				c1[2]=(float)(c1[2]+vel1[2]*dt);
				obj1.setCenter(c1[0], c1[1], c1[2]);

			    c2[0]=(float)(c2[0]+vel2[0]*dt);
			    c2[1]=(float)(c2[1]+vel2[1]*dt);
			    c2[2]=(float)(c2[2]+vel2[2]*dt);
			    obj2.setCenter(c2[0], c2[1], c2[2]);

			    // These recomputed speeds are local only; the objects already hold their speeds
			    // from setVelocityComponent or setVelocityModule.
			    moduloVel1 = (float)Math.sqrt(vel1[0]*vel1[0]+vel1[1]*vel1[1]+vel1[2]*vel1[2]);
			    moduloVel2 = (float)Math.sqrt(vel2[0]*vel2[0]+vel2[1]*vel2[1]+vel2[2]*vel2[2]);
            }//if(dist<r1+r2)
            }
    }//void relocateObjs

    /**
     * Same steps as relocateObjs, line for line.
     */
    public void relocateObjs_FOR_STATIC_PLATELET(NanoObj obj1, NanoObj obj2){ //COPPIA DI OGGETTI che possono rimbalzare

		float c1t[] = obj1.getCenter();
		float c2t[] = obj2.getCenter();
		float c1[] = {c1t[0], c1t[1], c1t[2]};
		float c2[] = {c2t[0], c2t[1], c2t[2]};
		float vel1[] = obj1.getVelocityComponent();
		float vel2[] = obj2.getVelocityComponent();
		float r1 = obj1.getRadius();
		float r2 = obj2.getRadius();
		float moduloVel1 = obj1.getVelocityModule();
		float moduloVel2 = obj2.getVelocityModule();
		float m1 = obj1.getMass();
		float m2 = obj2.getMass();
		double dt=0;

		// Sum of speed times mass before the collision, used as the reference for the cap further
		// down.
		double mvtot=moduloVel1*m1;
		double mvtot2=moduloVel2*m2;
		double mvtotv=mvtot+mvtot2;

            if(moduloVel1 == 0 && moduloVel2 == 0){
                  System.out.println("VELOCITA' NULLE!");
            }
            else{
            nanoCollision ++;
            float dx21 = c2[0]-c1[0];
            float dy21 = c2[1]-c1[1];
            float dz21 = c2[2]-c1[2];
            float dx12 = c1[0]-c2[0];
            float dy12 = c1[1]-c2[1];
            float dz12 = c1[2]-c2[2];
            float dist = (float)Math.sqrt(dx21*dx21+dy21*dy21+dz21*dz21);
            if(dist<r1+r2){

				float ax = dx21/dist;
				float ay = dy21/dist;
				float az = dz21/dist;
				float beta, alfa, args;

				alfa=0;
				if(moduloVel1*dist!=0){
				try{
					args=(vel1[0]*(dx21)+vel1[1]*(dy21)+vel1[2]*(dz21))/(moduloVel1*dist);
					if(args>1){
						args=1;
					}
					else if(args<-1){
						args=-1;
					}
					alfa=(float)Math.acos(args);
				}
				catch (NumberFormatException e) {
					e.printStackTrace();
				}
				}

				if(ax>1||ax<-1||ay>1||ay<-1||az>1||az<-1){
					System.out.println("==========================================================================");
				    System.out.println(" RelocateNANOOBJ - gli ax ay e az eccedono i limiti dell'arccos() "+dist);
				    System.out.println("==========================================================================");
				}

				float fax = (float) Math.acos((dx21)/dist);
				float fay = (float) Math.acos(dy21/dist);
				float faz = (float) Math.acos(dz21/dist);

				float vel_aaA = (float)(Math.abs(moduloVel1)*Math.cos(alfa));
				float vel_aaAx = (float)(Math.abs(vel_aaA)*Math.cos(fax));
				float vel_aaAy = (float)(Math.abs(vel_aaA)*Math.cos(fay));
				float vel_aaAz = (float)(Math.abs(vel_aaA)*Math.cos(faz));
				float vel_bbBx = vel1[0]-(vel_aaAx);
				float vel_bbBy = vel1[1]-(vel_aaAy);
				float vel_bbBz = vel1[2]-(vel_aaAz);

				beta=0;
				if(moduloVel2*dist!=0){
				try{
					args=(vel2[0]*(dx12)+vel2[1]*(dy12)+vel2[2]*(dz12))/(moduloVel2*dist);
					if(args>1){
						args=1;
					}
					else if(args<-1){
						args=-1;
					}
					beta=(float)Math.acos(args);
				}
				catch (NumberFormatException e) {
					e.printStackTrace();
				}
				}
				float fax2 = (float) Math.acos(dx12/dist);
				float fay2 = (float) Math.acos(dy12/dist);
				float faz2 = (float) Math.acos(dz12/dist);
				float vel_aaB = (float)(Math.abs(moduloVel2)*Math.cos(beta));
				float vel_aaBx = (float)(Math.abs(vel_aaB)*Math.cos(fax2));
				float vel_aaBy = (float)(Math.abs(vel_aaB)*Math.cos(fay2));
				float vel_aaBz = (float)(Math.abs(vel_aaB)*Math.cos(faz2));
				float vel_bbAx = vel2[0]-(vel_aaBx);
				float vel_bbAy = vel2[1]-(vel_aaBy);
				float vel_bbAz = vel2[2]-(vel_aaBz);

				//usando questi vettori posso calcolare il distacco dei due oggetti
				float va1 = vel1[0]*(ax)+vel1[1]*(ay)+vel1[2]*(az);
				float va2 = vel2[0]*(ax)+vel2[1]*(ay)+vel2[2]*(az);
				// Overlap over closing speed. Equal normal speeds give Infinity, which the clamp
				// turns into 2.0 after doubling.
				dt = (r1+r2-dist)/(Math.abs(va1-va2));

				//Un debugger: non la usiamo se supera di molto i secondi reali
				if(dt>1.1){
				   dt=1.0;
				}

				dt*=2.0;

				//Porto all'istante corretto i due oggetti: tutte le coordinate e con rimbalzi nel caso tre dimensionale
				//Sottraggo al centro di entrambi los pazio percorso da loro
				c1[0]=(float)(c1[0]-vel1[0]*dt);
				c1[1]=(float)(c1[1]-vel1[1]*dt);
				c1[2]=(float)(c1[2]-vel1[2]*dt);

				obj1.setCenter(c1[0], c1[1], c1[2]);

				c2[0]=(float)(c2[0]-vel2[0]*dt);
                c2[1]=(float)(c2[1]-vel2[1]*dt);
                c2[2]=(float)(c2[2]-vel2[2]*dt);

                obj2.setCenter(c2[0], c2[1], c2[2]);

				float[] vapR1 = new float[3];
				// One-dimensional exchange along the contact axis with coefficient ed. With equal
				// masses and ed=1, the normal parts swap.
				vapR1[0]= (float)(vel_aaAx+(1+ed)*(vel_aaBx-vel_aaAx)/(1+m1/m2));
				vapR1[1]= (float)(vel_aaAy+(1+ed)*(vel_aaBy-vel_aaAy)/(1+m1/m2));
				vapR1[2]= (float)(vel_aaAz+(1+ed)*(vel_aaBz-vel_aaAz)/(1+m1/m2));

				float[] vapR2 = new float[3];
				vapR2[0]= (float)(vel_aaBx+(1+ed)*(vel_aaAx-vel_aaBx)/(1+m2/m1));
				vapR2[1]= (float)(vel_aaBy+(1+ed)*(vel_aaAy-vel_aaBy)/(1+m2/m1));
				vapR2[2]= (float)(vel_aaBz+(1+ed)*(vel_aaAz-vel_aaBz)/(1+m2/m1));

				float validx = (vapR1[0]+vel_bbBx);
				float validy = (vapR1[1]+vel_bbBy);
				float validz = (vapR1[2]+vel_bbBz);

				vel1[0]=validx;
				vel1[1]=validy;
				vel1[2]=validz;

				float alfrand = obj1.getVelocityAngles(vel1[0], vel1[1], vel1[2])[0];
				float betarand = obj1.getVelocityAngles(vel1[0], vel1[1], vel1[2])[1];
				float newrand1 = (float)Math.sqrt(vel1[0]*vel1[0]+vel1[1]*vel1[1]+vel1[2]*vel1[2]);

				obj1.setVelocityComponent(newrand1, alfrand, betarand);

				validx = (vapR2[0]+vel_bbAx);
				validy = (vapR2[1]+vel_bbAy);
				validz = (vapR2[2]+vel_bbAz);

				vel2[0]=validx;
			    vel2[1]=validy;
			    vel2[2]=validz;

			    alfrand = obj2.getVelocityAngles(vel2[0], vel2[1], vel2[2])[0];
			    betarand = obj2.getVelocityAngles(vel2[0], vel2[1], vel2[2])[1];
			    float newrand2 = (float)Math.sqrt(vel2[0]*vel2[0]+vel2[1]*vel2[1]+vel2[2]*vel2[2]);

			    obj2.setVelocityComponent(newrand2, alfrand, betarand);

			    mvtot=newrand1*m1;
			    mvtot2=newrand2*m2;
			    double mvtotv2=mvtot+mvtot2;

			    // Caps the growth of the speed-times-mass sum at 10% by scaling both speeds by the
			    // same factor.
			    if(mvtotv*1.1<mvtotv2){
                	double fatore_cor = mvtotv/mvtotv2;
					newrand1 = (float)(newrand1*fatore_cor);
					newrand2 = (float)(newrand2*fatore_cor);
                	obj1.setVelocityModule(newrand1);
                	obj2.setVelocityModule(newrand2);
                	// Re-read so the forward step uses the rescaled components.
                	vel1 = obj1.getVelocityComponent();
                	vel2 = obj2.getVelocityComponent();
            	}

              	//Porto in avanti le coordinate di quanto ho fatto indietro entrambe le palline, vuol dire che porto tutto al tempo in cui sono arrivato.
                //QUì SAREBBE MEGLIO INSERIRE IL MODULO DEFINITIVO E L'ANGOLO DEFINITIVO, quindi prima ricavo la velocità definitiva e poi faccio questo, cosa che ho fatta.
				c1[0]=(float)(c1[0]+vel1[0]*dt);
				c1[1]=(float)(c1[1]+vel1[1]*dt);
				c1[2]=(float)(c1[2]+vel1[2]*dt);
				obj1.setCenter(c1[0], c1[1], c1[2]);

			    c2[0]=(float)(c2[0]+vel2[0]*dt);
			    c2[1]=(float)(c2[1]+vel2[1]*dt);
			    c2[2]=(float)(c2[2]+vel2[2]*dt);
			    obj2.setCenter(c2[0], c2[1], c2[2]);

			    moduloVel1 = (float)Math.sqrt(vel1[0]*vel1[0]+vel1[1]*vel1[1]+vel1[2]*vel1[2]);
			    moduloVel2 = (float)Math.sqrt(vel2[0]*vel2[0]+vel2[1]*vel2[1]+vel2[2]*vel2[2]);
            }//if(dist<r1+r2)
            }
    }
}
