/*
 * Shows a centered, undecorated splash screen and starts a CL_AsyncImageLoader bound to it, then
 * waits a fixed three seconds and hides the splash. It then opens a web page in the default
 * browser when the desktop supports browsing, copies three bundled jar resources into
 * CL_Path.getDefault(), and exits the JVM.
 */
package Application;

import SplashScreen.CL_AsyncImageLoader;
import SplashScreen.CL_SplashScreen;

import Util.CL_File;
import Util.CL_Path;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

public class CL_Application {
	/**
	 * Captures the working directory once, when the class loads.
	 */
	public static String DEFAULT_JAR = System.getProperty("user.dir");

	public static void main(String[] args) {
		new CL_Application();
	}

	public CL_Application() {
		CL_SplashScreen splash = new CL_SplashScreen();
		splash.setUndecorated(true);
		splash.positionAtCenter(1, 1);
		splash.setVisible(true);

		CL_AsyncImageLoader loader = new CL_AsyncImageLoader(splash);
		loader.start();

		try {
			// The splash stays up for exactly this long, whether or not the loader has finished.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		splash.setVisible(false);

		// On headless or unsupported desktops the page is skipped, and a failed browse is only
		// printed, so jar extraction still runs.
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			try {
				Desktop.getDesktop().browse(new URI("https://links.example/redirections.aspx?SOFTWARE=KE0"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		// Extract the bundled jars into the default path
		CL_File.copy(this.getClass().getResourceAsStream("/APP/ObreVio.jar"), new File(CL_Path.getDefault() + "/ObreVio.jar"));
		CL_File.copy(this.getClass().getResourceAsStream("/APP/JIP.jar"), new File(CL_Path.getDefault() + "/JIP.jar"));
		CL_File.copy(this.getClass().getResourceAsStream("/APP/JPath.jar"), new File(CL_Path.getDefault() + "/JPath.jar"));
		
		// Exiting ends the JVM, which also stops the loader if it is still running.
		System.exit(0);
	}
}
