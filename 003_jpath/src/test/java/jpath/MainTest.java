/*
 * Tests JPath's window through the Gui helpers, choosing the folder it shows by setting the
 * user.dir system property. tearDown puts the original value back and disposes every window, so
 * later tests and JUnit itself see the real working folder. open builds Main on the event thread
 * and shows it. history and field read the list and the text field on the event thread. The tests
 * cover the start, copying by button and by Ctrl+C, the open warning by button and by Ctrl+O, and
 * the order of the refresh history.
 */
package jpath;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static testsupport.Gui.*;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import jpath.splashscreen.CL_SplashScreen;

public class MainTest {
	/**
	 * Read when the instance is built, before the test changes the property, so tearDown can
	 * restore it.
	 */
	private final String workingFolder = System.getProperty("user.dir");

	@After
	public void tearDown() throws Exception {
		System.setProperty("user.dir", workingFolder);
		disposeAll();
	}

	private Main open(String folder) throws Exception {
		// Set before Main is built, because the tests expect the field to show this folder from
		// the first moment.
		System.setProperty("user.dir", folder);
		Main main = get(Main::new);
		edt(() -> main.setVisible(true));
		return main;
	}

	private static String[] history(Main main) throws Exception {
		// The predicate accepts any list, so this is the first JList found depth-first.
		JList<?> list = find(main, JList.class, l -> true);
		return get(() -> {
			String[] rows = new String[list.getModel().getSize()];
			// Each row is cast to String, so a list holding anything else throws
			// ClassCastException and fails the test.
			for (int i = 0; i < rows.length; i++) rows[i] = (String) list.getModel().getElementAt(i);
			return rows;
		});
	}

	private static String field(Main main) throws Exception {
		return get(() -> find(main, JTextField.class, f -> true).getText());
	}

	@Test
	public void startShowsSplashThenTheWorkingFolder() throws Exception {
		assertStarts(() -> Main.main(new String[0]), CL_SplashScreen.class, w -> w instanceof Main);
		Main main = (Main) showing(w -> w instanceof Main);
		assertEquals(workingFolder, field(main));
		assertArrayEquals(new String[] { workingFolder }, history(main));
		assertNotNull(label(main, "Chemin actualisé"));
	}

	@Test
	public void copyButtonAndCtrlCPutThePathOnTheClipboard() throws Exception {
		String folder = Files.createTempDirectory("jpath").toString();
		Main main = open(folder);
		click(main, "Copier le chemin");
		assertEquals(folder, clipboard());
		assertNotNull(label(main, "✓ Chemin copié dans le presse-papiers"));

		// Puts other text on the clipboard first, so the next assert proves that Ctrl+C wrote the
		// path again rather than leaving the button's copy.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("autre"), null);
		key(main.getContentPane(), KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
		assertEquals(folder, clipboard());
	}

	@Test
	public void openButtonAndCtrlOWarnWhereTheFolderCannotBeOpened() throws Exception {
		// A path that does not exist, so each way of opening it must raise its own warning, which
		// option 0 closes before the next step.
		Main main = open("/dossier/qui/n/existe/pas");
		click(main, "Ouvrir le dossier");
		answer("Ouverture impossible", 0);
		key(main.getContentPane(), KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK);
		answer("Ouverture impossible", 0);
	}

	@Test
	public void refreshShowsTheNewFolderFirstAndListsEachFolderOnce() throws Exception {
		String first = Files.createTempDirectory("jpath").toString();
		String second = Files.createTempDirectory("jpath").toString();
		Main main = open(first);
		// Changed after the window was built, so only the refresh can pick it up.
		System.setProperty("user.dir", second);
		click(main, "Actualiser");
		assertEquals(second, field(main));
		// The new folder comes first in the history, the older one below it.
		assertArrayEquals(new String[] { second, first }, history(main));

		System.setProperty("user.dir", first);
		click(main, "Actualiser");
		assertEquals(first, field(main));
		// Refreshing to a folder already listed shows it in the field but neither adds it again
		// nor moves it to the top.
		assertArrayEquals(new String[] { second, first }, history(main));
	}
}
