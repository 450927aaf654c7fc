package com.threed.jpct;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Stand-in for jPCT's FrameBuffer (jPCT is not served by any registry): a picture that the world
 * is drawn into, shown once update() has made the drawn picture the one to display.
 */
public class FrameBuffer {

	private final int width, height;
	private final BufferedImage drawn, shown;

	/**
	 * The sampling mode is not used: the picture always has the given size.
	 */
	public FrameBuffer(int width, int height, int samplingMode) {
		this.width = width;
		this.height = height;
		drawn = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
		shown = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
	}

	public int getOutputWidth() {
		return width;
	}

	public int getOutputHeight() {
		return height;
	}

	public void clear(Color c) {
		Graphics2D g = drawn.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, drawn.getWidth(), drawn.getHeight());
		g.dispose();
	}

	public void update() {
		Graphics2D g = shown.createGraphics();
		g.drawImage(drawn, 0, 0, null);
		g.dispose();
	}

	/**
	 * Paints the picture at the top left corner of g; a missing g (a window not shown yet) is
	 * skipped.
	 */
	public void display(Graphics g) {
		if (g != null) {
			g.drawImage(shown, 0, 0, null);
		}
	}

	/**
	 * Lets go of the pictures; the buffer is not drawn into afterwards.
	 */
	public void dispose() {
		drawn.flush();
		shown.flush();
	}

	Graphics2D graphics() {
		Graphics2D g = drawn.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		return g;
	}
}
