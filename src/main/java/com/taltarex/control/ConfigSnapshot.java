package com.taltarex.control;

/**
 * The last configuration change ControlService handled: when, and whether it was portrait.
 */
public class ConfigSnapshot {
	public static long lastChangeTime;
	public static boolean portrait;
}
