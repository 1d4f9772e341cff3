/*
 * Starts stubs/PublicIpService.java once for the class, as its own java process on a free local
 * port, and points MyIP at it through the jip.services system property, a comma-separated list of
 * URLs. deadUrl names a second free port that nothing binds, so a request to it fails. Each test
 * sets the property itself, because it is JVM-wide and is never reset. tearDown disposes every
 * window after each test.
 */
package jip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Gui.*;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jip.splashscreen.CL_SplashScreen;

/**
 * MyIP asks the stand-in from stubs/, started as the README starts it, for its public address.
 */
public class MainTest {
	private static Process standIn;
	private static String standInUrl;
	private static String deadUrl;

	@BeforeClass
	public static void startStandIn() throws Exception {
		int port = freePort();
		// The script path is relative to the repository root, one folder above the module the
		// tests run in.
		standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PublicIpService.java",
				String.valueOf(port)).directory(new File("..")).inheritIO().start();
		standInUrl = "http://127.0.0.1:" + port + "/";
		// Nothing in the test binds this port, so a connection to it is refused.
		deadUrl = "http://127.0.0.1:" + freePort() + "/";
		// Starting the process returns before the server listens, so this polls with a TCP connect
		// until one succeeds.
		waitFor("the stand-in to listen", () -> {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
	}

	private static int freePort() throws Exception {
		// Port 0 lets the system pick a free port; closing the socket frees it for the server to
		// bind.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@AfterClass
	public static void stopStandIn() {
		standIn.destroy();
	}

	@After
	public void tearDown() throws Exception {
		disposeAll();
	}

	@Test
	public void startShowsSplashThenWindow() throws Exception {
		System.setProperty("jip.services", standInUrl);
		assertStarts(() -> Main.main(new String[0]), CL_SplashScreen.class, w -> w instanceof Main);
	}

	@Test
	public void lookUpTriesTheServicesInTurnAndCopiesTheAddresses() throws Exception {
		// The dead URL comes first, so the look-up must move past a failing service to reach the
		// live one.
		System.setProperty("jip.services", deadUrl + "," + standInUrl);
		Main main = get(Main::new);
		waitFor("the look-up", () -> label(main, "Informations à jour") != null);
		assertTrue(button(main, "Actualiser").isEnabled() && button(main, "Copier les informations").isEnabled());

		click(main, "Copier les informations");
		InetAddress local = InetAddress.getLocalHost();
		assertEquals("MyIP : " + local.getHostName() + " / " + local.getHostAddress() + " / 127.0.0.1", clipboard());
	}

	@Test
	public void refreshRunsTheLookUpAgainAndShowsWhenNoServiceAnswers() throws Exception {
		System.setProperty("jip.services", standInUrl);
		Main main = get(Main::new);
		waitFor("the look-up", () -> label(main, "127.0.0.1") != null);

		// Changed after Main was built: the refresh must read the property again to reach the dead
		// URL.
		System.setProperty("jip.services", deadUrl);
		click(main, "Actualiser");
		waitFor("the failure", () -> label(main, "Connexion impossible — vérifiez votre accès Internet") != null);
		// With no service answering, the address shows "Indisponible" and the refresh button is
		// enabled again for another try.
		assertNotNull(label(main, "Indisponible"));
		assertTrue(button(main, "Actualiser").isEnabled());
	}
}
