package com.threed.jpct;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for jPCT's TextureManager (jPCT is not served by any registry): one registry, for the
 * whole JVM, of textures by name.
 */
public class TextureManager {

	private static final TextureManager INSTANCE = new TextureManager();

	private final Map<String, Texture> textures = new ConcurrentHashMap<String, Texture>();

	private TextureManager() {
	}

	public static TextureManager getInstance() {
		return INSTANCE;
	}

	public boolean containsTexture(String name) {
		return textures.containsKey(name);
	}

	/**
	 * Registers the texture under the name, replacing any texture already there.
	 */
	public void addTexture(String name, Texture t) {
		textures.put(name, t);
	}
}
