package Util;

import Application.CL_Application;

public class CL_Path {
	/**
	 * The default folder: the working folder when the installer started.
	 */
	public static String getDefault() {
		return CL_Application.DEFAULT_JAR;
	}
}
