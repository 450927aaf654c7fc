package engine;

import java.awt.event.WindowAdapter;

/**
 * The 3D window's listener. The window is HIDE_ON_CLOSE, so closing it only hides it and the run
 * goes on; nothing more is done here.
 */
public class MyWindowListener extends WindowAdapter {

	/**
	 * Nothing is kept; the engine is not used.
	 */
	public MyWindowListener(Engine3D engine) {
	}
}
