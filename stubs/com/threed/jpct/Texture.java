package com.threed.jpct;

/**
 * Stand-in for jPCT's Texture (jPCT is not served by any registry). Nothing is textured in this
 * stand-in, so the picture file is never read: a texture is a blank placeholder, whether its file
 * exists or not, that can be registered by name in the TextureManager.
 */
public class Texture {

	public Texture(String filename) {
	}
}
