package engine;

import com.threed.jpct.SimpleVector;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Keys that move the 3D view's camera: the arrows move it left, right, up and down, Page Up and
 * Page Down (or + and -) move it in and out, and the digits 1 to 9 put it at Engine3D's fixed
 * viewpoints posCam1..9, looking at lookCam1..9.
 */
public class MyKeyListener extends KeyAdapter {

	private final Engine3D engine;

	public MyKeyListener(Engine3D engine) {
		this.engine = engine;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.VK_LEFT:
			engine.moveCameraLeft();
			break;
		case KeyEvent.VK_RIGHT:
			engine.moveCameraRight();
			break;
		case KeyEvent.VK_UP:
			engine.moveCameraUp();
			break;
		case KeyEvent.VK_DOWN:
			engine.moveCameraDown();
			break;
		case KeyEvent.VK_PAGE_UP:
			engine.moveCameraIn();
			break;
		case KeyEvent.VK_PAGE_DOWN:
			engine.moveCameraOut();
			break;
		default:
			// Keys not matched above fall back to the typed character; keys without one match none
			// of the tests and do nothing.
			char k = e.getKeyChar();
			if (k == '+') {
				engine.moveCameraIn();
			} else if (k == '-') {
				engine.moveCameraOut();
			} else if (k >= '1' && k <= '9') {
				// '1' selects viewpoint 1, row 0 of the table.
				view(k - '0');
			}
		}
	}

	private void view(int i) {
		// Built on every key press, so the current posCam and lookCam values are used.
		SimpleVector[][] views = {
			{engine.posCam1, engine.lookCam1}, {engine.posCam2, engine.lookCam2},
			{engine.posCam3, engine.lookCam3}, {engine.posCam4, engine.lookCam4},
			{engine.posCam5, engine.lookCam5}, {engine.posCam6, engine.lookCam6},
			{engine.posCam7, engine.lookCam7}, {engine.posCam8, engine.lookCam8},
			{engine.posCam9, engine.lookCam9}};
		SimpleVector look = views[i - 1][1];
		// Only camera 0 is moved.
		engine.getMyCam(0).setPosition(views[i - 1][0]);
		engine.setCameraLookAt(look.x, look.y, look.z);
	}
}
