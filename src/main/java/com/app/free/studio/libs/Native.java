/*
 * Loads the native library named studio and exposes its native methods through public wrappers
 * that only forward the call.
 */
package com.app.free.studio.libs;

import android.content.Context;

public class Native {

	static native String getHelp();

	static native String getTime();
	
	static native String getVi();
	
	static native String getFi();
	
	/**
	 * The methods that take a Context are instance methods, so callers need a Native object; the
	 * String getters are static.
	 */
	native int getFormat(Context context);
	
	native int getFlag1(Context context);

	native int getFlag2(Context context);

	native int getType(Context context);
	
	public static String getRealHelp(){
		return getHelp();
	}
	
	public static String getRealTime(){
		return getTime();
	}
	
	public static String getVis(){
		return getVi();
	}
	
	public static String getFis(){
		return getFi();
	}
	
	public int getRFormat(Context context){
		return getFormat(context);
	}
	
	public int getRFlag1(Context context){
		return getFlag1(context);
	}
	
	public int getRFlag2(Context context){
		return getFlag2(context);
	}
	
	public int getRType(Context context){
		return getType(context);
	}
	
	native int getFlag3(Context context);
	
	public int getRFlag3(Context context){
		return getFlag3(context);
	}
	static native String getLet();

	static native String getTil();

	static native String getSign();

	public static String getIntLet(){
		return getLet();
	}

	public static String getInTil(){
		return getTil();
	}
	
	static {
		// Runs once when the class is first used, before any native method can be called; an
		// UnsatisfiedLinkError here means the library was not found.
		System.loadLibrary("studio");
	}
	
	public static String getLegalSign() {
		return getSign();
	}
}
