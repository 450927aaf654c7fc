package engine;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * Dragging turns the 3D view's camera (Engine3D turns it 0.01 rad per pixel); each wheel notch
 * moves it in (wheel pushed away) or out (wheel pulled back). Engine3D registers a separate
 * instance for each kind of event, so the drag is measured from the last position seen by the
 * motion events alone.
 */
public class MyMouseListener extends MouseAdapter {

	private final Engine3D engine;
	private Point last;

	public MyMouseListener(Engine3D engine) {
		this.engine = engine;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Recording plain moves lets the first drag measure from where the pointer was.
		last = e.getPoint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		Point p = e.getPoint();
		// A drag with no earlier position only records it.
		if (last != null) {
			// Horizontal pixels go to rotateCameraX, vertical ones to rotateCameraY.
			engine.rotateCameraX(p.x - last.x);
			engine.rotateCameraY(p.y - last.y);
		}
		last = p;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		int n = e.getWheelRotation();
		// One step per notch; a rotation of 0 does nothing, a negative one moves in.
		for (int i = 0; i < Math.abs(n); i++) {
			if (n < 0) {
				engine.moveCameraIn();
			} else {
				engine.moveCameraOut();
			}
		}
	}
}
