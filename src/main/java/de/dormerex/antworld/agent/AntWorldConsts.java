/*
 * Holds the string constants the agent shares with the ants: the service name it registers in the
 * directory as both type and name, the action names, and the color names.
 */
package de.dormerex.antworld.agent;

/**
 * Ant World consts.
 * 
 */
public class AntWorldConsts {

	// version
	public static final String VERSION = "antWorld 2017 1.0";
	
	// DF service name
	public static final String SEVICE_NAME = "antWorld2017";
	
	// ant actions
	public static final String ANT_ACTION_BIRTH = "ANT_ACTION_BIRTH";
	public static final String ANT_ACTION_VOID = "ANT_ACTION_VOID";
	public static final String ANT_ACTION_GOUP = "ANT_ACTION_GOUP";
	public static final String ANT_ACTION_GODOWN = "ANT_ACTION_GODOWN";
	public static final String ANT_ACTION_GOLEFT = "ANT_ACTION_GOLEFT";
	public static final String ANT_ACTION_GORIGHT = "ANT_ACTION_GORIGHT";
	public static final String ANT_ACTION_PICK = "ANT_ACTION_PICK";
	public static final String ANT_ACTION_DROP = "ANT_ACTION_DROP";
		
	// ant colors
	public static final String ANT_COLOR_RED = "ANT_COLOR_RED";
	/**
	 * getAntColor compares an incoming color with these four strings exactly, case included; any
	 * other value yields null, so the request gets not-understood.
	 */
	public static final String ANT_COLOR_GREEN = "ANT_COLOR_GREEN";
	public static final String ANT_COLOR_BLUE = "ANT_COLOR_BLUE";
	public static final String ANT_COLOR_YELLOW = "ANT_COLOR_YELLOW";
}
