/*
 * Runs the compiled Application.CL_Application class in a separate java process whose working
 * folder is a fresh temporary directory, then compares each extracted jar byte for byte with the
 * jar built in its sibling module. install starts the process, allows it 60 seconds and then
 * requires exit code 0. The tests cover three cases: an empty folder, a folder where one jar is an
 * older file and another is blocked by a directory, and a run where GTK cannot be loaded.
 */
package Application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The installer runs in a JVM of its own, as its users run it, in the folder to install into.
 */
public class CL_ApplicationTest {
	/**
	 * Each row pairs a jar's file name with the module folder whose target holds the built copy;
	 * the second test picks rows 0 and 2 by index, so the order matters.
	 */
	private static final String[][] CARRIED = { { "ObreVio.jar", "004_obrevio" }, { "JIP.jar", "002_jip" },
			{ "JPath.jar", "003_jpath" } };

	private static void install(Path folder) throws Exception {
		install(folder, Map.of());
	}

	private static void install(Path folder, Map<String, String> environment) throws Exception {
		// Uses the JVM running the tests and this module's target/classes as the class path;
		// inheritIO sends the installer's output into the test output.
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				new File("target/classes").getAbsolutePath(), "Application.CL_Application").directory(folder.toFile())
				.inheritIO();
		// The extra variables are added to the inherited environment, not put in its place.
		builder.environment().putAll(environment);
		Process installer = builder.start();
		try {
			// waitFor returns false on timeout, which fails here, while the finally block still
			// kills the process.
			assertTrue(installer.waitFor(60, TimeUnit.SECONDS));
		} finally {
			// An installer that hangs would hold the build's output open.
			installer.destroyForcibly();
		}
		// A nonzero exit code fails the test even when every jar was written.
		assertEquals(0, installer.exitValue());
	}

	private static void assertBuiltJar(Path folder, String[] jar) throws Exception {
		// The jar name is the failure message, so a mismatch says which jar differs.
		assertArrayEquals(jar[0], Files.readAllBytes(Path.of("..", jar[1], "target", jar[0])),
				Files.readAllBytes(folder.resolve(jar[0])));
	}

	@Test
	public void installerLeavesTheThreeBuiltJarsInTheFolderItRunsIn() throws Exception {
		Path folder = Files.createTempDirectory("install");
		install(folder);
		for (String[] jar : CARRIED) assertBuiltJar(folder, jar);
		// Exactly three entries: the installer leaves nothing else behind in the folder.
		assertEquals(3, folder.toFile().list().length);
	}

	@Test
	public void installerReplacesAnOlderJarAndGoesOnPastOneItCannotWrite() throws Exception {
		Path folder = Files.createTempDirectory("install");
		Files.writeString(folder.resolve("ObreVio.jar"), "ancienne version");
		// A non-empty directory under the jar's name cannot be overwritten by a file, so this one
		// extraction fails while the other two must succeed and the exit code must stay 0.
		Files.createDirectories(folder.resolve("JIP.jar").resolve("occupé"));
		install(folder);
		assertBuiltJar(folder, CARRIED[0]);
		assertBuiltJar(folder, CARRIED[2]);
		assertTrue(Files.isDirectory(folder.resolve("JIP.jar")));
	}

	@Test
	public void installerStillExtractsWhereTheDesktopIsNotSupported() throws Exception {
		// Empty files in place of the GTK libraries leave Java without desktop support.
		Path libraries = Files.createTempDirectory("nodesktop");
		Files.createFile(libraries.resolve("libgtk-3.so.0"));
		Files.createFile(libraries.resolve("libgtk-x11-2.0.so.0"));
		Path folder = Files.createTempDirectory("install");
		install(folder, Map.of("LD_LIBRARY_PATH", libraries.toString()));
		for (String[] jar : CARRIED) assertBuiltJar(folder, jar);
	}
}
