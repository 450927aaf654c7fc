/*
 * Draws a running simulation in a jPCT 3D world inside a Swing window. Simulation code adds,
 * rebuilds, recolours or removes scene objects through synchronized methods. These methods pair
 * each NanoObj, NodeObj or CarrierObj with a Wrapper3D and each domain with a WrapperDomain3D. The
 * run loop, on its own thread, calls draw3D on every wrapper and then clears, renders and shows
 * the frame about every 35 ms. It holds the same lock while doing so, so the lists and the world
 * do not change mid-frame. The constructors set jPCT's static Config, create the World and ten
 * cameras; run then reads window size, camera, lights and title from inherited fields, so those
 * must be set before the thread starts.
 */
package engine;

import MainLibrary.AbstractDomain;
import MainLibrary.AbstractEngine3D;
import MainLibrary.CarrierObj;
import MainLibrary.InnerSphericalDomain;
import MainLibrary.Manager;
import MainLibrary.NanoObj;
import MainLibrary.NodeObj;

import Octree.OctreeNode;

import com.threed.jpct.Camera;
import com.threed.jpct.Config;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.Primitives;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import simulator.CTC_RX;
import simulator.CalciumCell_RX;
import simulator.CalciumCell_TX;
import simulator.CalciumSphericalDomain;
import simulator.CubicDomain;
import simulator.CylindricDomain;
import simulator.CylindricPoreDomain;
import simulator.CylindricReceptorDomain;
import simulator.Macrophage;
import simulator.MolComML_Node;
import simulator.MolcomML_TX_Punctiform;
import simulator.Platelet;
import simulator.PlateletVessel;
import simulator.RedBloodCell;
import simulator.ShellCylindricDomain;
import simulator.ShellSphericalDomain;
import simulator.TCPLike_TEST_RX;

/**
 * Runnable so run can go on its own thread; every scene-changing method below synchronizes on this
 * instance, the lock run holds while drawing.
 */
public class Engine3D extends AbstractEngine3D implements Runnable{

	

	/**
	 * Each simulation object paired with the sphere or box drawn for it; draw3D runs on every
	 * entry once per frame, and all lookups match by identity (==), not equals.
	 */
	private List<Wrapper3D> wrappers = new ArrayList<Wrapper3D>();	 
	/**
	 * Same pairing for domains; the change, colour, lookup and remove methods search it by
	 * identity.
	 */
	private List<WrapperDomain3D> domainWrappers = new ArrayList<WrapperDomain3D>();
	public List<Object3D> smallPoint= new ArrayList<Object3D>();
	public boolean followNano=false;

	public World world; 
	public FrameBuffer buffer;
	public JFrame frame;
	public Matrix rot;
	
	
	/**
	 * Defaults only; run overwrites both from frameSize before the window opens.
	 */
	public int frameWidth =800,frameHeight =600;

	/**
	 * Index 0 is the world's own camera, which every move and rotate method here acts on; indices
	 * 1 to 9 are fixed viewpoints built from the posCam/lookCam pairs in order.
	 */
	public ArrayList<Camera> cams= new ArrayList<Camera>();

	public SimpleVector posCam1 = new SimpleVector(868125, 868125, 878125);
	public SimpleVector lookCam1 = new SimpleVector(878125,878125, 878125);
	public SimpleVector posCam2 = new SimpleVector(878125, 888125, 878125);
	public SimpleVector lookCam2 = new SimpleVector(878125, 878125, 878125);

	public SimpleVector posCam3 = new SimpleVector(888125, 878125, 878125);
	public SimpleVector lookCam3 = new SimpleVector(878125, 878125, 878125);

	public SimpleVector posCam4 = new SimpleVector(878125, 878125, 888125);
	public SimpleVector lookCam4 = new SimpleVector(878125, 878125, 878125);


	public SimpleVector posCam5 = new SimpleVector(104123, -944250, 98601);
	public SimpleVector lookCam5 = new SimpleVector(0, 100000, 0);

	public SimpleVector posCam6 = new SimpleVector(104123, 102515, 98601);
	public SimpleVector lookCam6 = new SimpleVector(0, 1000000, 0);

	public SimpleVector posCam7 = new SimpleVector(2000000,0, 100000);
	public SimpleVector lookCam7 = new SimpleVector(100000, 100000,100000);

	public SimpleVector posCam8 = new SimpleVector(99000, -3500000,99000);
	public SimpleVector lookCam8 = new SimpleVector(100000, -4000000, 100000);

	public SimpleVector posCam9 = new SimpleVector(9000000, 9000000, 9000000);
	public SimpleVector lookCam9 = new SimpleVector(100000, 100000, 100000);



	/**
	 * Builds the world and cameras without a manager and without the three axes that the Manager
	 * constructor adds.
	 */
	public Engine3D() {
		
		// Config fields are static, so these settings hold for every jPCT World in the process,
		// not only this one.
		int numberOfProcs = Runtime.getRuntime().availableProcessors();
		// Simple config stuff that concerns the engine only
		Config.useMultipleThreads = (numberOfProcs > 1);
		Config.useMultiThreadedBlitting = (numberOfProcs > 1);
		Config.loadBalancingStrategy = 0;
		Config.maxNumberOfCores = numberOfProcs;
		Config.lightMul = 1;
		Config.mtDebug = true;
		Config.glAvoidTextureCopies = true;

		Config.saveMemory = true;

		Config.maxPolysVisible = 512000;

		Config.useMultipleThreads = true;
		Config.fadeoutLight = false;

		world  = new World();
		// The far plane at 9,000,000 is as far as the camera can see. posCam9 sits at that same
		// coordinate and looks back at the axes.
		world.setClippingPlanes(1f, 9000000f);
		
		// Camera 0 must be the world's camera so that getMyCam(0) in run moves the view that
		// renderScene actually uses.
		cams.add(world.getCamera());
		// Each extra Camera is placed first and then aimed, because lookAt orients the camera from
		// its current position toward the target.
		Camera tempCam= new Camera();
		tempCam.setPosition(posCam1);
		tempCam.lookAt(lookCam1);
		cams.add(tempCam);

		tempCam= new Camera();
		tempCam.setPosition(posCam2);
		tempCam.lookAt(lookCam2);
		cams.add(tempCam);

		tempCam= new Camera();
		tempCam.setPosition(posCam3);
		tempCam.lookAt(lookCam3);
		cams.add(tempCam);

		tempCam= new Camera();
		tempCam.setPosition(posCam4);
		tempCam.lookAt(lookCam4);
		cams.add(tempCam);


		tempCam= new Camera();
		tempCam.setPosition(posCam5);
		tempCam.lookAt(lookCam5);
		cams.add(tempCam);

		tempCam= new Camera();
		tempCam.setPosition(posCam6);
		tempCam.lookAt(lookCam6);
		cams.add(tempCam);

		tempCam= new Camera();
		tempCam.setPosition(posCam7);
		tempCam.lookAt(lookCam7);
		cams.add(tempCam);

		tempCam= new Camera();
		tempCam.setPosition(posCam8);
		tempCam.lookAt(lookCam8);
		cams.add(tempCam);

		tempCam= new Camera();
		tempCam.setPosition(posCam9);
		tempCam.lookAt(lookCam9);
		cams.add(tempCam);


	}
	
	/**
	 * Same set-up as the no-argument constructor, plus the manager handed to the parent and three
	 * coloured axes.
	 */
	public Engine3D(Manager m) {
		super(m);
		int numberOfProcs = Runtime.getRuntime().availableProcessors();
		// Simple config stuff that concerns the engine only
		Config.useMultipleThreads = (numberOfProcs > 1);
		Config.useMultiThreadedBlitting = (numberOfProcs > 1);
		Config.loadBalancingStrategy = 0;
		Config.maxNumberOfCores = numberOfProcs;
		Config.lightMul = 1;
		Config.mtDebug = true;
		Config.glAvoidTextureCopies = true;

		Config.saveMemory = true;

		Config.maxPolysVisible = 512000;

		Config.useMultipleThreads = true;
		Config.fadeoutLight = false;

		world  = new World();
		world.setClippingPlanes(1f, 9000000f);

		cams.add(world.getCamera());
		Camera tempCam= new Camera();
		tempCam.setPosition(posCam1);
		tempCam.lookAt(lookCam1);
		cams.add(tempCam);

		tempCam= new Camera();
		tempCam.setPosition(posCam2);
		tempCam.lookAt(lookCam2);
		cams.add(tempCam);

		tempCam= new Camera();
		tempCam.setPosition(posCam3);
		tempCam.lookAt(lookCam3);
		cams.add(tempCam);

		tempCam= new Camera();
		tempCam.setPosition(posCam4);
		tempCam.lookAt(lookCam4);
		cams.add(tempCam);


		tempCam= new Camera();
		tempCam.setPosition(posCam5);
		tempCam.lookAt(lookCam5);
		cams.add(tempCam);

		tempCam= new Camera();
		tempCam.setPosition(posCam6);
		tempCam.lookAt(lookCam6);
		cams.add(tempCam);

		tempCam= new Camera();
		tempCam.setPosition(posCam7);
		tempCam.lookAt(lookCam7);
		cams.add(tempCam);

		tempCam= new Camera();
		tempCam.setPosition(posCam8);
		tempCam.lookAt(lookCam8);
		cams.add(tempCam);

		tempCam= new Camera();
		tempCam.setPosition(posCam9);
		tempCam.lookAt(lookCam9);
		cams.add(tempCam);
		
		// Three axes of length factor 20000 through (100000, 100000, 100000), each turned a
		// quarter turn about a different axis (X, then Y, then Z) so they point along different
		// directions.
		createAxis(100000, 100000,100000, (float)(Math.PI/2), 0, 0, Color.green,20000f);
		createAxis(100000, 100000,100000, 0, (float)(Math.PI/2), 0, Color.ORANGE,20000f);
		createAxis(100000, 100000,100000, 0, 0, (float)(Math.PI/2), Color.BLACK,20000f);
	}

	/**
	 * Renders until interrupted; frameSize, cameraCenter, cameraLookAt, lights and title come from
	 * the parent class and must be filled before this thread starts.
	 */
	@Override
	public void run() {

		
		frameWidth= frameSize[0];
		frameHeight= frameSize[1];
		
		// Only camera 0 is placed here; cameras 1 to 9 keep the positions set in the constructor.
		this.getMyCam(0).setPosition(cameraCenter[0], cameraCenter[1], cameraCenter[2]);
		this.getMyCam(0).lookAt(cameraLookAt);
		world.setAmbientLight(lights[0],lights[1],lights[2]);
		
		

		frame = new JFrame("3D View");
		frame.setSize(frameWidth, frameHeight);
		frame.setVisible(true);
		// Closing only hides the window; the render loop keeps running in the background.
		frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		frame.addMouseWheelListener(new MyMouseListener(this));
		frame.addMouseMotionListener(new MyMouseListener(this));
		frame.addMouseListener(new MyMouseListener(this));
		frame.addWindowListener(new MyWindowListener(this));
		frame.addKeyListener(new MyKeyListener(this));

		// The buffer follows the window's actual size, which can differ from the size requested
		// above.
		this.newFrameBuffer(frame.getWidth(), frame.getHeight());

		while (true) {
			// Reapplied each pass so that changes to the inherited title field appear while
			// running.
			frame.setTitle(title);
			// A resized window gets a buffer of its new size before drawing; dragging an 800x600
			// window to 1024x768 replaces the buffer on the next pass.
			if ((this.buffer.getOutputHeight() != frame.getHeight())
					|| (this.buffer.getOutputWidth() != frame.getWidth()))
				this.newFrameBuffer(frame.getWidth(), frame.getHeight());
			try {
				// Wrappers update their objects before the scene is cleared and rendered, so each
				// frame shows the current simulation state. The lists and the world are held while
				// the simulation thread would change them.
				synchronized (this) {
					for (Wrapper3D w3d : wrappers) {
						w3d.draw3D();
					}
					for (WrapperDomain3D w3d : domainWrappers) {
						w3d.draw3D();
					}
					buffer.clear(Color.blue);
					
					world.renderScene(buffer);
					world.draw(buffer);
				}

				// Update and display run outside the lock, so the simulation thread can change the
				// scene while the finished image is copied to the window.
				buffer.update();
				// A fresh Graphics is taken each frame and disposed right after use to release it.
				Graphics g = frame.getGraphics();
				buffer.display(g);
				g.dispose();
			}
			catch (Exception e)  {
				// Any exception in a frame is printed and the loop goes on to the next frame.
				e.printStackTrace();
			}
			// The 35 ms pause caps the loop near 28 frames per second (1000 / 35 ≈ 28.6), also
			// after a frame that failed. An interrupt ends the loop.
			try {
				Thread.sleep(35);
			} catch (InterruptedException e)  {
				return;
			}

		}
	}

	/**
	 * Creates a textured sphere of radius getRadius()*zoom3D at the object's center (radius 50 and
	 * zoom3D 2 give 100) and records the pair so later redraw, recolour and remove calls can find
	 * it.
	 */
	public synchronized void addWrapper3D(NanoObj p) {


		float xf = p.getCenter()[0];
		float yf = p.getCenter()[1];
		float zf = p.getCenter()[2];

		SimpleVector v0 = new SimpleVector(xf, yf, zf);
		Object3D obj3D = Primitives.getSphere(p.getRadius()*p.zoom3D);
		
		obj3D.setCulling(false);
		obj3D.setTexture("cell");
		obj3D.setAdditionalColor(p.color);		
		obj3D.setEnvmapped(true);
		// The object is built, moved to its place and added to the world; compileAndStrip comes
		// last, once every set-up call is done.
		obj3D.build();
		obj3D.translate(v0);
		world.addObject(obj3D);
		obj3D.compileAndStrip();

		wrappers.add(new Wrapper3D(p, obj3D, this));
	}
	/**
	 * Same as the NanoObj version, except that the texture is chosen from the node's runtime
	 * class.
	 */
	public synchronized void addWrapper3D(NodeObj p) {


		float xf = p.getCenter()[0];
		float yf = p.getCenter()[1];
		float zf = p.getCenter()[2];

		SimpleVector v0 = new SimpleVector(xf, yf, zf);
		Object3D obj3D = Primitives.getSphere(p.getRadius()*p.zoom3D);
		
		obj3D.setCulling(false);

		
		// Each texture is loaded from the texture folder under the user's home directory only the
		// first time any node is added; later calls find the name already registered.
		if(!TextureManager.getInstance().containsTexture("platelet")) {
			Texture plateletTexture = new Texture(System.getProperty("user.home")+"/texture/piatrinaROT.png");
			TextureManager.getInstance().addTexture("platelet", plateletTexture);
		}
		if(!TextureManager.getInstance().containsTexture("redBloodCell")) {
			Texture redBloodCellTexture = new Texture(System.getProperty("user.home")+"/texture/RBC.png");
			TextureManager.getInstance().addTexture("redBloodCell", redBloodCellTexture);
		}
		if(!TextureManager.getInstance().containsTexture("macrophage")) {
			Texture macrophageTexture = new Texture(System.getProperty("user.home")+"/texture/macrophage.png");
			TextureManager.getInstance().addTexture("macrophage", macrophageTexture);
		}
		if(!TextureManager.getInstance().containsTexture("generic")) {
			Texture genericTexture = new Texture(System.getProperty("user.home")+"/texture/textureNode.jpg");
			TextureManager.getInstance().addTexture("generic", genericTexture);
		}
		// Spherical texture coordinates are computed before any texture is assigned, so the image
		// wraps around the sphere.
		obj3D.calcTextureWrapSpherical();
		// These checks are separate ifs, not else-if, so a node matching several of them keeps the
		// last setTexture; a node matching none gets no setTexture call here.
		if(p instanceof RedBloodCell) 
			obj3D.setTexture("redBloodCell");
		if(p instanceof Macrophage)
			obj3D.setTexture("macrophage");
		if (p instanceof Platelet || p instanceof PlateletVessel) 
			obj3D.setTexture("platelet");

		if(p instanceof  CalciumCell_TX) 
			obj3D.setTexture("platelet");
		if(p instanceof  CalciumCell_RX) 
			obj3D.setTexture("generic");

		if(p instanceof  TCPLike_TEST_RX) 
			obj3D.setTexture("macrophage");
		
		// CTC_RX nodes get transparency level 0 instead of a texture, unless they also match
		// another check.
		if(p instanceof  CTC_RX) 
			obj3D.setTransparency(0);

		if(p instanceof  MolComML_Node || p instanceof MolcomML_TX_Punctiform) 
			obj3D.setTexture("generic");
		
obj3D.setAdditionalColor(p.color);		
		obj3D.setEnvmapped(true);
		obj3D.build();
		obj3D.translate(v0);
		world.addObject(obj3D);
		obj3D.compileAndStrip();

		wrappers.add(new Wrapper3D(p, obj3D, this));
	}

	/**
	 * Carriers are drawn as untextured boxes of scale getRadius()*zoom3D and height factor 1, with
	 * culling not changed.
	 */
	public synchronized void addWrapper3D(CarrierObj p) {

		SimpleVector v0 = new SimpleVector(p.getCenter()[0], p.getCenter()[1], p.getCenter()[2]);

		Object3D obj3D = Primitives.getBox(p.getRadius()*p.zoom3D,1);
		obj3D.setAdditionalColor(p.color);
		obj3D.setEnvmapped(true);
		obj3D.build();
		obj3D.translate(v0);
		world.addObject(obj3D);
		obj3D.compileAndStrip();

		wrappers.add(new Wrapper3D(p, obj3D, this));
	}


	/**
	 * Redraws obj from its current center, radius and colour: the old object leaves the world and
	 * the list, and a new wrapper is appended at the end. The break is required because the list
	 * was changed inside the for-each; continuing would throw ConcurrentModificationException. An
	 * obj with no wrapper is ignored.
	 */
	public synchronized void changeWrapper3D(NanoObj obj) {
		for (Wrapper3D wrapper : wrappers) {
			if (wrapper.getObj() == obj) {
				this.world.removeObject(wrapper.getObject3d());
				wrappers.remove(wrapper);
				addWrapper3D(obj);
				break;
			}
		}
	}

	/**
	 * Same as the NanoObj version; rebuilding also picks the node's texture again from its class.
	 */
	@Override
	public synchronized void changeWrapper3D(NodeObj obj) {
		for (Wrapper3D wrapper : wrappers) {
			if (wrapper.getObj() == obj) {

				this.world.removeObject(wrapper.getObject3d());
				wrappers.remove(wrapper);
				addWrapper3D(obj);
				break;

			}
		}
	}

	/**
	 * Same rebuild for carriers, which come back as boxes.
	 */
	public synchronized void changeWrapper3D(CarrierObj obj) {
		for (Wrapper3D wrapper : wrappers) {
			if (wrapper.getObj() == obj) {
				
				this.world.removeObject(wrapper.getObject3d());
				wrappers.remove(wrapper);
				addWrapper3D(obj);
				break;

			}
		}
	}

	/**
	 * There is no break, so every wrapper whose object is obj is recoloured.
	 */
	public synchronized void changeObjColor(NanoObj obj, Color color) {
		for (Wrapper3D wrapper : wrappers) {
			if (wrapper.getObj() == obj) {

				wrapper.changeObj3DColor(color);
			}
		}
	}

	/**
	 * A 90-face cylinder whose height factor is height/2/radius; for example height 400 and radius
	 * 20 give a factor of 10.
	 */
	public synchronized void addWrapper3DDomain(CylindricDomain c) {

		float xf = c.getAbsCenter()[0];
		float yf = c.getAbsCenter()[1];
		float zf = c.getAbsCenter()[2];

		SimpleVector v0 = new SimpleVector(xf, yf, zf);

		Object3D obj3D = Primitives.getCylinder(90, c.getRadius(),
				c.getHeight() / 2 / c.getRadius());
		obj3D.setCulling(false);
		obj3D.setAdditionalColor(Color.WHITE);
		obj3D.setEnvmapped(true);

		// The name "cylindric" is shared by every cylinder domain kind, so whichever method
		// registers it first decides the image that all cylinders using that name show.
		if(!TextureManager.getInstance().containsTexture("cylindric")) {
			Texture cylindricTexture = new Texture(System.getProperty("user.home")+"/texture/textureVetro5.jpg");
			TextureManager.getInstance().addTexture("cylindric", cylindricTexture);
		}
		obj3D.calcTextureWrapSpherical();
		// invert turns the faces inward so the texture is seen from inside the tube.
		obj3D.invert();
		obj3D.setTexture("cylindric");
		obj3D.translate(v0);
		world.addObject(obj3D);
		obj3D.compileAndStrip();
		obj3D.build();

		domainWrappers.add(new WrapperDomain3D(c, obj3D, this));
	}

	/**
	 * Like the CylindricDomain version, but with no spherical texture mapping and a different
	 * image if this is the first to register "cylindric".
	 */
	public synchronized void addWrapper3DDomain(CylindricPoreDomain c) {

		float xf = c.getAbsCenter()[0];
		float yf = c.getAbsCenter()[1];
		float zf = c.getAbsCenter()[2];

		SimpleVector v0 = new SimpleVector(xf, yf, zf);

		Object3D obj3D = Primitives.getCylinder(90, c.getRadius(),
				c.getHeight() / 2 / c.getRadius());

		obj3D.setCulling(false);
		obj3D.setAdditionalColor(Color.WHITE);
		obj3D.setEnvmapped(true);
		if(!TextureManager.getInstance().containsTexture("cylindric")) {
			Texture cylindricTexture = new Texture(System.getProperty("user.home")+"/texture/textureBlood1.jpg");
			TextureManager.getInstance().addTexture("cylindric", cylindricTexture);
		}

		obj3D.invert();
		obj3D.setTexture("cylindric");
		obj3D.translate(v0);
		world.addObject(obj3D);
		obj3D.compileAndStrip();
		obj3D.build();

		domainWrappers.add(new WrapperDomain3D(c, obj3D, this));
	}
	/**
	 * Drawn blue with inverted faces and no setTexture call, so only the colour shows.
	 */
	public synchronized void addWrapper3DDomain(CylindricReceptorDomain c) {



		float xf = c.getAbsCenter()[0];
		float yf = c.getAbsCenter()[1];
		float zf = c.getAbsCenter()[2];
		SimpleVector v0 = new SimpleVector(xf, yf, zf);
		Object3D obj3D = Primitives.getCylinder(90, c.getRadius(), c.getHeight() / 2 / c.getRadius());
		
			obj3D.setCulling(false);
		
			obj3D.setAdditionalColor(Color.BLUE);	
		
			obj3D.setEnvmapped(true);
		if(!TextureManager.getInstance().containsTexture("cylindric")) {
			Texture cylindricTexture = new Texture(System.getProperty("user.home")+"/texture/textureBlood1.jpg");
			TextureManager.getInstance().addTexture("cylindric", cylindricTexture);
		}

		obj3D.invert();
		
		obj3D.translate(v0);
		world.addObject(obj3D);
		obj3D.compileAndStrip();
		obj3D.build();

		domainWrappers.add(new WrapperDomain3D(c, obj3D, this));

	}

	/**
	 * Turned a quarter turn about X and then about Y before texturing, so its axis lies along a
	 * different direction from the other cylinder domains.
	 */
	public synchronized void addWrapper3DDomain(ShellCylindricDomain c) {

		float xf = c.getAbsCenter()[0];
		float yf = c.getAbsCenter()[1];
		float zf = c.getAbsCenter()[2];

		SimpleVector v0 = new SimpleVector(xf, yf, zf);

		Object3D obj3D = Primitives.getCylinder(90, c.getRadius(),
				c.getHeight() / 2 / c.getRadius());

		obj3D.setCulling(false);
		obj3D.setAdditionalColor(Color.WHITE);
		obj3D.setEnvmapped(true);
		obj3D.rotateX((float) (Math.PI / 2));
		obj3D.rotateY((float) (Math.PI / 2));
		if(!TextureManager.getInstance().containsTexture("cylindric")) {
			Texture cylindricTexture = new Texture(System.getProperty("user.home")+"/texture/textureVetro5.jpg");
			TextureManager.getInstance().addTexture("cylindric", cylindricTexture);
		}
		obj3D.calcTextureWrapSpherical();
		obj3D.invert();
		obj3D.setTexture("cylindric");
		obj3D.translate(v0);
		world.addObject(obj3D);
		obj3D.compileAndStrip();
		obj3D.build();

		domainWrappers.add(new WrapperDomain3D(c, obj3D, this));
	}

	/**
	 * Red sphere of the domain's bounding radius; unlike the shell and calcium spheres, it is not
	 * made transparent.
	 */
	public synchronized void addWrapper3DDomain(InnerSphericalDomain c) {

		float xf = c.getAbsCenter()[0];
		float yf = c.getAbsCenter()[1];
		float zf = c.getAbsCenter()[2];

		SimpleVector v0 = new SimpleVector(xf, yf, zf);

		Object3D obj3D = Primitives.getSphere(c.getBoundingRadius());
		obj3D.setCulling(false);
		obj3D.setAdditionalColor(Color.red);
		obj3D.setEnvmapped(true);
		obj3D.build();
		obj3D.translate(v0);
		world.addObject(obj3D);
		obj3D.compileAndStrip();


		domainWrappers.add(new WrapperDomain3D(c, obj3D, this));

	}

	/**
	 * setTransparency(1) makes the red shell see-through so objects inside it stay visible.
	 */
	public synchronized void addWrapper3DDomain(ShellSphericalDomain c) {

		float xf = c.getAbsCenter()[0];
		float yf = c.getAbsCenter()[1];
		float zf = c.getAbsCenter()[2];

		SimpleVector v0 = new SimpleVector(xf, yf, zf);

		Object3D obj3D = Primitives.getSphere(c.getBoundingRadius());
		obj3D.setCulling(false);
		obj3D.setAdditionalColor(Color.red);
		obj3D.setTransparency(1);
		obj3D.setEnvmapped(true);
		obj3D.build();
		obj3D.translate(v0);
		world.addObject(obj3D);
		obj3D.compileAndStrip();


		domainWrappers.add(new WrapperDomain3D(c, obj3D, this));

	}
	/**
	 * Transparent cyan sphere textured with the "sphericalCell" image, which is loaded once on
	 * first use.
	 */
	public synchronized void addWrapper3DDomain(CalciumSphericalDomain c) {

		float xf = c.getAbsCenter()[0];
		float yf = c.getAbsCenter()[1];
		float zf = c.getAbsCenter()[2];

		SimpleVector v0 = new SimpleVector(xf, yf, zf);

		Object3D obj3D = Primitives.getSphere(c.getBoundingRadius());
		obj3D.setCulling(false);
		obj3D.setAdditionalColor(Color.cyan);
		obj3D.setTransparency(1);
		obj3D.setEnvmapped(true);
		
		if(!TextureManager.getInstance().containsTexture("sphericalCell")) {
			Texture sphericalCellTexture = new Texture(System.getProperty("user.home")+"/texture/macrophage-BW.png");
			TextureManager.getInstance().addTexture("sphericalCell", sphericalCellTexture);
		}
		obj3D.setTexture("sphericalCell");
		
		obj3D.build();
		obj3D.translate(v0);
		world.addObject(obj3D);
		obj3D.compileAndStrip();


		domainWrappers.add(new WrapperDomain3D(c, obj3D, this));

	}
	/**
	 * Draws the root cube turned π/4 about Y, but keeps no wrapper, so this cube cannot be
	 * rebuilt, recoloured or removed through the wrapper methods.
	 */
	public synchronized void addWrapper3DRootCubicDomain(float [] center, float halfSide) {

		float xf = center[0];
		float yf = center[1];
		float zf = center[2];

		SimpleVector v0 = new SimpleVector(xf, yf, zf);

		Object3D obj3D = Primitives.getCube(halfSide);
		obj3D.setCulling(false);

		obj3D.setAdditionalColor(Color.yellow);
		obj3D.setEnvmapped(true);
		float yr;
		
		if(!TextureManager.getInstance().containsTexture("cube")) {
			Texture cubeTexture = new Texture(System.getProperty("user.home")+"/texture/textureVetro4.jpg");
			TextureManager.getInstance().addTexture("cube", cubeTexture);
		}
		
		obj3D.setTexture("cube");
		
		yr = (float) (Math.PI / 4);
		obj3D.rotateY(yr);

		obj3D.build();
		obj3D.translate(v0);
		world.addObject(obj3D);
		obj3D.compileAndStrip();
	}
	/**
	 * The cube is turned about Y by the angle between the Y axis and getDirectionP(), plus π/4; a
	 * direction along Y gives π/4, and one along X gives π/2 + π/4 = 3π/4.
	 */
	public synchronized void addWrapper3DDomain(CubicDomain c) {

		float xf = c.getAbsCenter()[0];
		float yf = c.getAbsCenter()[1];
		float zf = c.getAbsCenter()[2];

		SimpleVector v0 = new SimpleVector(xf, yf, zf);

		Object3D obj3D = Primitives.getCube(c.getHalfSide());
		obj3D.setCulling(false);

		obj3D.setAdditionalColor(Color.white);
		obj3D.setEnvmapped(true);
				
		if(!TextureManager.getInstance().containsTexture("cube")) {
			Texture cubeTexture = new Texture(System.getProperty("user.home")+"/texture/huvec.jpg");
			TextureManager.getInstance().addTexture("cube", cubeTexture);
		}
		
		obj3D.setTexture("cube");
		obj3D.setTransparency(1);
		float yr;

		SimpleVector yy = new SimpleVector(0, 1, 0);
		yr = (float) (yy.calcAngle(c.getDirectionP()) + (Math.PI / 4));

		obj3D.rotateY(yr);

		obj3D.build();
		obj3D.translate(v0);
		world.addObject(obj3D);
		obj3D.compileAndStrip();

		
		domainWrappers.add(new WrapperDomain3D(c, obj3D, this));
	}

	/**
	 * Draws a transparent white cube of scale side at the node's x, y, z to show the octree; no
	 * wrapper is kept.
	 */
	public synchronized void addWrapper3DOctree(OctreeNode c) {

		float xf = c.x;
		float yf = c.y;
		float zf = c.z;

		SimpleVector v0 = new SimpleVector(xf, yf, zf);

		Object3D obj3D = Primitives.getCube(c.side);
		obj3D.setCulling(false);

		obj3D.setAdditionalColor(Color.white);
		obj3D.setEnvmapped(true);
		obj3D.setTransparency(1);
		obj3D.build();
		obj3D.translate(v0);
		world.addObject(obj3D);
		obj3D.compileAndStrip();

	}
	/**
	 * The instanceof tests run in this order and the first match wins, so the other three cylinder
	 * kinds are tried before CylindricDomain; a domain matching none adds nothing.
	 */
	@Override
	public synchronized void addWrapper3DDomain(AbstractDomain d) {

		if(d instanceof ShellCylindricDomain){
			addWrapper3DDomain((ShellCylindricDomain) d);}
		else if(d instanceof CylindricPoreDomain) {
			addWrapper3DDomain((CylindricPoreDomain) d);}
		else if(d instanceof CylindricReceptorDomain) {
			addWrapper3DDomain((CylindricReceptorDomain) d);}
		else if(d instanceof CylindricDomain) {
			addWrapper3DDomain((CylindricDomain) d);}
		else if(d instanceof InnerSphericalDomain) {
			addWrapper3DDomain((InnerSphericalDomain) d);}
		else if(d instanceof CubicDomain) {
			addWrapper3DDomain((CubicDomain) d);}
		else if(d instanceof CalciumSphericalDomain) {
			addWrapper3DDomain((CalciumSphericalDomain) d);}
		else if(d instanceof ShellSphericalDomain) {
			addWrapper3DDomain((ShellSphericalDomain) d);}


	}
	/**
	 * Rebuilds the domain's object through the dispatcher, so its type picks the builder again;
	 * isFinished stops the loop right after the removal, before the old size or index is used
	 * again.
	 */
	public synchronized void changeWrapper3DDomain(AbstractDomain d) {
		int size=domainWrappers.size();
		boolean isFinished=false;
		for (int i=0;i<size && !isFinished;i++) {
			WrapperDomain3D wrapper=domainWrappers.get(i);
			if (wrapper.getDomain() == d) {

				this.world.removeObject(wrapper.getObject3d());
				domainWrappers.remove(wrapper);
				addWrapper3DDomain(d);	
				isFinished=true;			
			}			
		}
	}	

	/**
	 * Every wrapper of d is recoloured; the 3D object is kept, not rebuilt.
	 */
	@Override
	public synchronized void changeDomainColor(AbstractDomain d, Color c) {
		for (WrapperDomain3D wrapper : domainWrappers) {
			if (wrapper.getDomain() == d) {

				wrapper.changeObj3DColor(c);
			}
		}

	}
	/**
	 * Removes a Wrapper3D Object from the List wrappers
	 * @param w the Wrapper3D you want to remove
	 */
	public synchronized void removeWrapper3d(Wrapper3D w) {
		// Only the list entry is dropped; the wrapper's Object3D stays in the world, unlike
		// removeWrapper3D(NanoObj), which removes both.
		wrappers.remove(w);
	}
	public synchronized void removeWrapperDomain3d(WrapperDomain3D w) {
		// As above, the domain's Object3D is left in the world.
		domainWrappers.remove(w);
	}

	public void setManager(Manager m) {
		// Replaces the manager passed to the constructor, or supplies one when the no-argument
		// constructor was used.
		this.m = m;
	}

	/**
	 * Uses index i to get Camera from the List cams
	 * @param i Index of the Camera you want to get
	 * @return the Camera with index i
	 */
	public Camera getMyCam(int i) {
		// Valid indices are 0 to 9, the ten cameras both constructors add; other values throw
		// IndexOutOfBoundsException.
		return cams.get(i);
	}

	/**
	 * Create a PLane, described as a rectangle for graphical reasons.
	 * 
	 * @param x,y,z Coordinates of centre of the Plane
	 * @param rx,ry,rz Rotation of the plane 
	 * @param c Color of the plane
	 * @param s size of the plane
	 */
	public void createPlane(float x, float y, float z, float rx,float ry ,float rz,Color c, float s) {
		// Like the other create helpers, this is not synchronized and keeps no wrapper, so the
		// plane stays in the world with no way to find it through this class; it is turned about
		// X, then Y, then Z.
		SimpleVector v0 = new SimpleVector(x, y, z);
		Object3D plane = Primitives.getPlane(10, s);
		plane.setCulling(false);
		plane.setAdditionalColor(c);
		plane.setEnvmapped(true);
		plane.build();
		plane.setCenter(v0);
		plane.setOrigin(v0);
		plane.rotateX(rx);
		plane.rotateY(ry);
		plane.rotateZ(rz);
		


		world.addObject(plane);
		plane.compileAndStrip();
		plane.setTransparency(1);

	}
	
	/**
	 * Builds a mesh from raw vertex coordinates, texture coordinates and indices with the given
	 * texture id; it is not translated, so the coordinates themselves place it.
	 */
	public void customObj3D(float []coord, float []uvs, int [] indices, int texture) {
		
		Object3D obj3D = new Object3D(coord,uvs,indices,texture);
		obj3D.setEnvmapped(true);
				
		
		obj3D.build();

		world.addObject(obj3D);
		obj3D.compileAndStrip();
	}

	public void createAxis(float x, float y, float z, float rx,float ry ,float rz,Color c, float s) {
		SimpleVector v0 = new SimpleVector(x, y, z);
		// A thin box of scale 5 stretched by s along its height, used as a line.
		Object3D axis = Primitives.getBox(5,s);
		axis.setCulling(false);
		axis.setAdditionalColor(c);
		axis.setEnvmapped(true);
		axis.build();
		axis.setCenter(v0);
		axis.setOrigin(v0);
		axis.rotateX(rx);
		axis.rotateY(ry);
		axis.rotateZ(rz);


		world.addObject(axis);
		axis.compileAndStrip();

	}

	public void createBox(float x, float y, float z, float rx,float ry ,float rz, Color c, float s) {
		SimpleVector v0 = new SimpleVector(x, y, z);
		// Unlike the axis, the box's scale is s and its height factor is 1; it is made transparent
		// after compiling.
		Object3D box = Primitives.getBox(s,1);
		box.setCulling(false);
		box.setAdditionalColor(c);
		box.setEnvmapped(true);
		box.build();
		box.setCenter(v0);
		box.setOrigin(v0);
		box.rotateX(rx);
		box.rotateY(ry);
		box.rotateZ(rz);

		

		world.addObject(box);
		box.compileAndStrip();
		box.setTransparency(1);
		

	}
	public void createCylinder(float x, float y, float z, Color c, float s) {
		SimpleVector v0 = new SimpleVector(x, y, z);
		// Set at (x, y, z) through both center and origin, with no rotation, and transparent like
		// the box.
		Object3D cylinder = Primitives.getCylinder(s);
		cylinder.setCulling(false);
		cylinder.setAdditionalColor(c);
		cylinder.setEnvmapped(true);
		cylinder.build();
		cylinder.setCenter(v0);
		cylinder.setOrigin(v0);
		
		

		world.addObject(cylinder);
		cylinder.compileAndStrip();
		cylinder.setTransparency(1);
	}

	public void createPoint(float x, float y, float z,Color c) {
		SimpleVector v0 = new SimpleVector(x, y, z);
		// A fixed box of scale 100 marks the point, whatever the size of the scene around it.
		Object3D point = Primitives.getBox(100,1);
		point.setCulling(false);
		point.setAdditionalColor(c);
		point.setEnvmapped(true);
		point.build();
		point.setCenter(v0);
		point.setOrigin(v0);

		

		world.addObject(point);
		point.compileAndStrip();
	
	}


	public void newFrameBuffer(float w, float h) {
		if (buffer != null) {
			// The old buffer is disposed before a new one replaces it; the float sizes are cut to
			// int, so 800.7 becomes 800.
			buffer.dispose();
		}
		buffer = new FrameBuffer((int) w, (int) h, 40);


	}

	public void setCameraLookAt(float x, float y, float z) {
		SimpleVector vc = new SimpleVector(x, y, z);
		// Turns only the world camera (index 0) toward the point; its position does not change.
		this.world.getCamera().lookAt(vc);

	}

	public void rotateCameraX(float dx) {
		Camera cam = this.world.getCamera();
		// Horizontal motion turns the camera about its Y axis at -0.01 rad per unit, so dx = 100
		// turns it by -1 rad.
		cam.rotateY(-0.01f * dx);

	}

	public void rotateCameraY(float dy) {
		Camera cam = this.world.getCamera();
		// Vertical motion turns the camera about its X axis at +0.01 rad per unit.
		cam.rotateX(0.01f * dy);

	}

	public void moveCameraLeft() {
		Camera cam = this.world.getCamera();
		// The first argument picks the direction from jPCT's camera move modes; each call moves
		// the world camera by one world unit.
		cam.moveCamera(6, 1);

	}

	public void moveCameraRight() {
		Camera cam = this.world.getCamera();
		cam.moveCamera(5, 1);

	}

	public void moveCameraUp() {
		Camera cam = this.world.getCamera();
		cam.moveCamera(4, 1);

	}

	public void moveCameraDown() {
		Camera cam = this.world.getCamera();
		cam.moveCamera(3, 1);

	}

	public void moveCameraIn() {
		Camera cam = this.world.getCamera();
		cam.moveCamera(1, 1);

	}

	public void moveCameraOut() {
		Camera cam = this.world.getCamera();
		cam.moveCamera(2, 1);

	}


	@Override
	public synchronized Object3D getWrapperDomain3D(AbstractDomain d) {
		int size=domainWrappers.size();
		boolean isFinished=false;
		WrapperDomain3D wrapper = null;
		for (int i=0;i<size && !isFinished;i++) {
			wrapper=domainWrappers.get(i);
			if (wrapper.getDomain() == d) {

				isFinished=true;				
			}	
		}
		// A domain without a wrapper has no 3D object.
		return isFinished ? wrapper.getObject3d() : null;
	}

	/**
	 * Removes the object from the world and its wrapper from the list, stopping at the first match
	 * so the list is not read past its new end.
	 */
	public synchronized void removeWrapper3D(NanoObj obj) {
		int size=wrappers.size();
		boolean isFinished=false;
		for (int i=0;i<size && !isFinished ;i++) {
			Wrapper3D wrapper =wrappers.get(i);
			if (wrapper.getObj() == obj) {

				this.world.removeObject(wrapper.getObject3d());
				wrappers.remove(wrapper);
				isFinished=true;

			}
		}	
	}
	/**
	 * Same as the NanoObj version, for domain wrappers.
	 */
	public synchronized void removeWrapper3D(AbstractDomain d) {
		int size=domainWrappers.size();
		boolean isFinished=false;
		for (int i=0;i<size && !isFinished ;i++) {
			WrapperDomain3D wrapper =domainWrappers.get(i);
			if (wrapper.getDomain() == d) {

				this.world.removeObject(wrapper.getObject3d());
				domainWrappers.remove(wrapper);
				isFinished=true;

			}
		}	
	}
}
