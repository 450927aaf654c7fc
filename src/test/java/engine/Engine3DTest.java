package engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MainLibrary.NanoObj;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.SimpleVector;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import simulator.FreeDiffusionModel;
import simulator.SimpleRX;
import simulator.iManager;

/**
 * The 3D view of a free-diffusion run, drawn headless into an image.
 */
class Engine3DTest {

	Engine3D engine;
	iManager manager;
	SimpleRX rx;

	@BeforeEach
	void setUp() {
		FreeDiffusionModel model = new FreeDiffusionModel("FreeDiffusion");
		model.xDisplacement = 1000000;
		model.yDisplacement = 1000000;
		model.zDisplacement = 1000000;
		engine = new Engine3D();
		manager = new iManager(model, null, engine, false);
		model.networkCreation();
		// If there are several, the last SimpleRX of the first child domain is used.
		for (NanoObj n : manager.rootDomain.getAllChildDomains().get(0).getAllDisposedObj()) {
			if (n instanceof SimpleRX) {
				rx = (SimpleRX) n;
			}
		}
		float[] c = rx.getCenter();
		// The camera sits 40000 behind the receiver on z and looks at it, so the disc starts at
		// the image centre, 400 by 300.
		engine.getMyCam(0).setPosition(c[0], c[1], c[2] - 40000);
		engine.getMyCam(0).lookAt(new SimpleVector(c));
	}

	/**
	 * What the run loop does each frame: the wrappers follow their objects, then the world is
	 * drawn.
	 */
	BufferedImage frame() throws Exception {
		// The wrappers field is private and read by reflection; renaming it breaks this test.
		Field f = Engine3D.class.getDeclaredField("wrappers");
		f.setAccessible(true);
		for (Wrapper3D w : (List<Wrapper3D>) f.get(engine)) {
			w.draw3D();
		}
		// 800 by 600 matches the pixel positions asserted below.
		FrameBuffer buffer = new FrameBuffer(800, 600, 40);
		buffer.clear(Color.blue);
		engine.world.renderScene(buffer);
		engine.world.draw(buffer);
		buffer.update();
		BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		buffer.display(image.getGraphics());
		return image;
	}

	/**
	 * The centre of the receiver's light grey disc.
	 */
	static double[] disc(BufferedImage image) {
		double x = 0, y = 0;
		int n = 0;
		for (int i = 0; i < image.getWidth(); i++) {
			for (int j = 0; j < image.getHeight(); j++) {
				// Only pixels of exactly this colour count.
				if (image.getRGB(i, j) == Color.lightGray.getRGB()) {
					x += i;
					y += j;
					n++;
				}
			}
		}
		assertTrue(n > 0, "no receiver drawn");
		return new double[] {x / n, y / n};
	}

	@Test
	void wrappersFollowTheirObjectsThroughTheSteps() throws Exception {
		double[] before = disc(frame());
		// 1.5 pixels allow for the rounding of the disc's edge.
		assertEquals(400, before[0], 1.5);
		assertEquals(300, before[1], 1.5);
		float[] c = rx.getCenter();
		// Moved before the run, so the frame shows whether the wrapper followed.
		rx.setCenter(c[0] + 4000, c[1], c[2]);
		manager.run(3);
		assertTrue(manager.getCurrentTime() == 3 && engine.title.startsWith("[TimeStep: 3]"), engine.title);
		// Expected x: 400 + 400 × 4000 / 40000 = 440; y stays 300 because the move is sideways
		// only.
		double[] after = disc(frame());
		// 4000 to the side at 40000 ahead, in a 90 degree view 800 pixels wide
		assertEquals(440, after[0], 1.5);
		assertEquals(300, after[1], 1.5);
	}

	@Test
	void draggingTheMouseTurnsTheCamera() throws Exception {
		engine.rotateCameraX(10);
		double[] turned = disc(frame());
		// 10 pixels of drag turn the view by 0.1 rad: 400 tan(0.1) pixels
		assertEquals(400 * Math.tan(0.1), Math.abs(turned[0] - 400), 1.5);
		assertEquals(300, turned[1], 1.5);
	}

	@Test
	void aDomainWithoutWrapperHasNoObject() {
		// the root cube is drawn without a domain wrapper
		assertNull(engine.getWrapperDomain3D(manager.rootDomain));
	}
}
