package com.synotra.LEGOgame;

/**
 * Every flag is a compile-time constant, so javac inlines its value and can drop code guarded by a
 * false flag; change flags only with a full rebuild.
 */
public class Config {

	// TRUE if we are building the Google Play version
	public static final boolean GOOGLEBUILD = true;

	// TRUE if we are building the Amazon version
	public static final boolean AMAZONBUILD = false;

	// TRUE if we are using Google Play Services
	public static final boolean USINGGOOGLEPLAYSERVICES = true;

	// Enable debugging
	public static final boolean ENABLEGPUDEBUGGING = false;
	public static final boolean DEBUG = false;
	
	// Enable downloader
	public static final boolean ENABLEDOWNLOADER = true;
	
	// Enable Play Haven
	public static final boolean ENABLEPLAYHAVEN = false;
	
	// Enable Achievements
	public static final boolean ENABLEACHIEVEMENTS = true;
	
	// Enabled Flurry
	public static final boolean ENABLEFLURRY = true;
	
	// Enable Gamecicle
	public static final boolean ENABLEGAMECICLE = false;
	
	// Enabled Kontagent
	public static final boolean ENABLEKONTAGENT = true;
}
