package com.threed.jpct;

/**
 * Stand-in for jPCT's Config (jPCT is not served by any registry): the engine settings the
 * simulator assigns. They are only kept; none of them changes what this stand-in draws.
 */
public class Config {

	public static boolean useMultipleThreads = false;
	public static boolean useMultiThreadedBlitting = false;
	public static int loadBalancingStrategy = 0;
	public static int maxNumberOfCores = 1;
	public static float lightMul = 1;
	public static boolean mtDebug = false;
	public static boolean glAvoidTextureCopies = false;
	public static boolean saveMemory = false;
	public static int maxPolysVisible = 4096;
	public static boolean fadeoutLight = true;
}
