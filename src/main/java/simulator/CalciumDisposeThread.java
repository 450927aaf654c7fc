/*
 * A worker thread that fills a domain with background calcium carriers at random positions around
 * an origin, then counts down a latch so the caller can wait for all workers. run uses only the
 * cube fill. The ring, sphere and fixed-position fills place carriers by radius and angle.
 */
package simulator;

import MainLibrary.AbstractDomain;

import java.util.Random;
import java.util.concurrent.CountDownLatch;

public class CalciumDisposeThread extends Thread
{
	AbstractDomain domain;
	long quantity;
	float bound;
	float[] origin = new float[3];
	int type;
	float depth = 1.0f;
	private CountDownLatch latch;
	
	public CalciumDisposeThread( AbstractDomain domain, long quantity, float bound, float depth, float[] origin, int type, CountDownLatch latch )
	{
		this.domain = domain;
		this.quantity = quantity;
		this.bound = bound;
		this.type = type;
		this.latch = latch;
		this.depth = depth;
		// The stored origin is the domain's absolute center minus the given point, and every fill
		// method places carriers around it.
		this.origin[0] = domain.getAbsCenter()[0]-origin[0];
		this.origin[1] = domain.getAbsCenter()[1]-origin[1];
		this.origin[2] = domain.getAbsCenter()[2]-origin[2];
	}
	
	public void run()
	{
		fillOnCube();
		latch.countDown();
	}
	
	public void fillOnCube()
	{
		Random rand = new Random();
		// bound is a half side and is doubled in place. Each coordinate is then origin plus an
		// offset in [-bound, bound) of the original value; for example, a bound of 50 gives
		// offsets from -50 to 50.
		bound = 2*bound;
		
		for ( long i=0; i < quantity; i++ )
		{
			float x = (float)((rand.nextDouble()-0.5)*bound+origin[0]);
			float y = (float)((rand.nextDouble()-0.5)*bound+origin[1]);
			float z = (float)((rand.nextDouble()-0.5)*bound+origin[2]);
			new CalciumCarrierBG( domain, x, y, z, type );
		}
	}
	
	public void fillOnRing()
	{
		Random rand = new Random();
		float theta = (float)0;
		float fi = (float)0;
		
		for ( long i=0; i < quantity; i++ )
		{
			// Theta and fi come from two separate calls, each taking one element of a fresh angle
			// pair.
			theta = domain.getMobilityModel().getRandomAngles()[0];
			fi = domain.getMobilityModel().getRandomAngles()[1];
			double rr = rand.nextDouble();
			double rr1 = rr*depth;
			// Radii fall in [bound+1, bound+depth+1), giving a shell just outside the bound.
			double rad = bound+rr1+1.0;
			
			float x = (float)(rad*Math.sin( theta )*Math.cos( fi ))+origin[0];
			float y = (float)(rad*Math.sin( theta )*Math.sin( fi ))+origin[1];
			float z = (float)(rad*Math.cos( theta ))+origin[2];
						
			new CalciumCarrierBG( domain, x, y, z, type );
		}		
	}
	
	public void fillOnSphere()
	{
		Random rand = new Random();
		float theta = (float)0;
		float fi = (float)0;
		
		for ( long i=0; i < quantity; i++ )
		{
			theta = domain.getMobilityModel().getRandomAngles()[0];
			fi = domain.getMobilityModel().getRandomAngles()[1];
			double rr = rand.nextDouble();
			// Radii fall in [-1, bound-1). A negative radius points the carrier the opposite way.
			double rad = bound*rr-1.0;

			float x = (float)(rad*Math.sin( theta )*Math.cos( fi ))+origin[0];
			float y = (float)(rad*Math.sin( theta )*Math.sin( fi ))+origin[1];
			float z = (float)(rad*Math.cos( theta ))+origin[2];
			
			new CalciumCarrierBG( domain, x, y, z, type );
		}
	}
	
	public void fillOnFixedPosition()
	{
		Random rand = new Random();
		// With theta fixed at pi, sin(theta) is almost zero and cos(theta) is -1. Every carrier
		// therefore lies on the -z axis below the origin, at a distance from bound+1 to
		// bound+depth+1.
		float theta = (float)Math.PI;
		float fi = (float)0;
		
		for ( long i=0; i < quantity; i++ )
		{
			double rad = bound+rand.nextDouble()*depth+1.0;
			
			float x = (float)(rad*Math.sin( theta )*Math.cos( fi ))+origin[0];
			float y = (float)(rad*Math.sin( theta )*Math.sin( fi ))+origin[1];
			float z = (float)(rad*Math.cos( theta ))+origin[2];
			
			new CalciumCarrierBG( domain, x, y, z, type );
		}		
	}	
}
