/*
 * Static helpers the tests use to drive Swing windows as a user would. Reads go through get, which
 * runs a Callable on the event thread and hands back its value; actions go through edt, which
 * queues the action and then waits for an empty task behind it, so a modal dialog does not block
 * the test thread. waitFor polls every 50 ms for up to 15 seconds and fails with a message;
 * showing, answer and assertStarts build on it. find searches a container depth-first, and button,
 * label and click use it to match exact text.
 */
package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the programs' windows from the tests, as a user does, under Xvfb.
 */
public final class Gui {
	private Gui() {
	}

	/** Runs the program's main and checks that its splash shows its image, then its window shows. */
	public static void assertStarts(Runnable main, Class<? extends Window> splashClass, Predicate<Window> programWindow)
			throws Exception {
		// Gives the splash image's size: the splash only matches once setImage has sized the
		// window to it, which proves the image loaded.
		BufferedImage image = ImageIO.read(splashClass.getResource("splash.png"));
		// main runs on its own thread, so the test can watch for the splash while main is still
		// running.
		Thread start = new Thread(main);
		start.start();
		Window splash = showing(w -> splashClass.isInstance(w) && w.getWidth() == image.getWidth()
				&& w.getHeight() == image.getHeight());
		// Waits for main to return before looking for the program's window and checking that the
		// splash is gone.
		start.join();
		showing(programWindow);
		assertFalse(splash.isShowing());
	}

	public static <T> T get(Callable<T> query) throws Exception {
		// A one-element array lets the lambda hand back its result; checked exceptions are wrapped
		// because the Runnable cannot throw them, and invokeAndWait passes them on wrapped again.
		Object[] result = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = query.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/** Runs the action on the event thread; returns when it is done or has opened a modal dialog. */
	public static void edt(Runnable action) throws Exception {
		SwingUtilities.invokeLater(action);
		// The empty task runs after the action; if the action opens a modal dialog, that dialog
		// keeps the event queue moving, so this returns while the dialog is still open.
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	public static void waitFor(String what, BooleanSupplier condition) throws Exception {
		for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			if (get(() -> condition.getAsBoolean())) return;
		}
		fail("waited in vain for " + what);
	}

	public static Window showing(Predicate<Window> match) throws Exception {
		Window[] found = new Window[1];
		waitFor("a window", () -> {
			// Only showing windows count; when several match, the last one in the list is
			// returned.
			for (Window w : Window.getWindows()) if (w.isShowing() && match.test(w)) found[0] = w;
			return found[0] != null;
		});
		return found[0];
	}

	/** Waits for the modal dialog with this title and answers it, which closes it. */
	public static void answer(String title, int option) throws Exception {
		Window dialog = showing(w -> w instanceof Dialog && title.equals(((Dialog) w).getTitle()));
		// Setting the option pane's value closes its dialog; option 0 is the first button.
		edt(() -> find(dialog, JOptionPane.class, p -> true).setValue(option));
		waitFor("the dialog to close", () -> !dialog.isShowing());
	}

	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match) {
		for (Component child : root.getComponents()) {
			// A matching child is returned before its own children are searched; null means no
			// match, which makes click throw a NullPointerException.
			if (type.isInstance(child) && match.test(type.cast(child))) return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, match);
				if (found != null) return found;
			}
		}
		return null;
	}

	public static AbstractButton button(Container root, String text) {
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	public static JLabel label(Container root, String text) {
		return find(root, JLabel.class, l -> text.equals(l.getText()));
	}

	public static void click(Container root, String text) throws Exception {
		AbstractButton button = button(root, text);
		edt(button::doClick);
	}

	/** Presses a key in the window, as the user does, whichever component has the focus. */
	public static void key(Component in, int keyCode, int modifiers) throws Exception {
		// The event is sent straight to the given component on the event thread, with modifiers
		// such as CTRL_DOWN_MASK, or 0 for none.
		edt(() -> in.dispatchEvent(new KeyEvent(in, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers,
				keyCode, KeyEvent.CHAR_UNDEFINED)));
	}

	public static String clipboard() throws Exception {
		// Throws when the clipboard holds no text, which fails the calling test.
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	public static void assertText(String expected, Callable<String> actual) throws Exception {
		assertEquals(expected, get(actual));
	}

	public static void disposeAll() throws Exception {
		edt(() -> {
			// Disposes hidden windows too, so the next test only finds windows it opens itself.
			for (Window w : Window.getWindows()) w.dispose();
		});
	}
}
