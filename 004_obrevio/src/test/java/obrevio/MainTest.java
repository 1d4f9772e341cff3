/*
 * Drives Chrono's window end to end through the Gui helpers: the countdown, the stopwatch and its
 * laps, the theme and compact size, the options with their dialogs, the keyboard shortcuts and the
 * saved preferences. setUp clears Main's preference node so each test starts from the defaults,
 * and tearDown disposes every window. open builds a Main, picks out the frame it created and keeps
 * the time label, the caption and the primary button in fields, which later steps read after their
 * texts have changed. Timed steps use Thread.sleep and check progress against bounds.
 */
package obrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Gui.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import obrevio.splashscreen.CL_SplashScreen;

/**
 * Chrono's preferences are kept under target/prefs (see the pom), never the user's.
 */
public class MainTest {
    /**
     * Chrono's content-pane background in the dark theme; it is compared with equals, so all three
     * components must match exactly.
     */
    private static final Color DARK_BG = new Color(20, 23, 31);
    private JFrame frame;
    private JLabel time;
    private JLabel caption;
    private AbstractButton primary;

    @Before
    public void setUp() throws Exception {
        // Removes the keys saved in Main's package node, so one test's settings never leak into
        // the next.
        Preferences.userNodeForPackage(Main.class).clear();
    }

    @After
    public void tearDown() throws Exception {
        disposeAll();
    }

    /** Builds Chrono's window as main does, with the preferences saved so far. */
    private void open(String shownTime) throws Exception {
        // The frame is found as the one Frame missing from this snapshot, since Main itself need
        // not be that frame; if several frames are new, the last one found wins.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        get(Main::new);
        for (Frame f : Frame.getFrames()) if (!before.contains(f)) frame = (JFrame) f;
        edt(() -> frame.setVisible(true));
        // Labels are found by exact text, so shownTime must be the time shown on opening: 05:00 by
        // default, or a duration saved earlier.
        time = label(frame, shownTime);
        caption = label(frame, "PRÊT À DÉMARRER");
        // The caption and the button are found by their opening texts; the references stay valid
        // when those texts change later.
        primary = button(frame, "Démarrer");
    }

    private void duration(int h, int m, int s) throws Exception {
        List<JSpinner> spinners = new ArrayList<>(); // hours, minutes, seconds: the window's only spinners
        // The predicate adds each spinner and returns false, so find never stops early and
        // collects every spinner in depth-first order.
        find(frame, JSpinner.class, spinner -> !spinners.add(spinner));
        // All three values are set in one task on the event thread, then "Appliquer" applies them.
        edt(() -> {
            spinners.get(0).setValue(h);
            spinners.get(1).setValue(m);
            spinners.get(2).setValue(s);
        });
        click(frame, "Appliquer");
    }

    private int progress() throws Exception {
        // The bar runs from 0 to 1000: a one-second run that ends shows exactly 1000.
        return get(() -> find(frame, JProgressBar.class, p -> true).getValue());
    }

    private void runToTheEnd() throws Exception {
        click(frame, "Démarrer");
        waitFor("the end", () -> "TERMINÉ !".equals(caption.getText()));
    }

    @Test
    public void startShowsSplashThenWindow() throws Exception {
        assertStarts(() -> Main.main(new String[0]), CL_SplashScreen.class,
                w -> w instanceof JFrame && "Chrono".equals(((JFrame) w).getTitle()));
    }

    @Test
    public void countdownStartsPausesResumesResetsEndsAndRepeats() throws Exception {
        open("05:00");
        click(frame, "1 min");
        // The "1 min" preset sets the countdown to 01:00.
        assertText("01:00", time::getText);
        duration(0, 0, 5);
        assertText("00:05", time::getText);

        click(frame, "Démarrer");
        assertText("Pause", primary::getText);
        Thread.sleep(600);
        click(frame, "Pause");
        int paused = progress();
        assertTrue(paused > 0);
        Thread.sleep(1000);
        // A second later the paused bar has not moved at all.
        assertEquals(paused, progress());
        click(frame, "Démarrer");
        Thread.sleep(150);
        int resumed = progress();
        // 150 ms of a 5000 ms run is 30 thousandths of the bar, so the value must rise but stay
        // under paused plus 150, which leaves room for slow scheduling.
        assertTrue(paused + " then " + resumed, resumed > paused && resumed < paused + 150);

        click(frame, "Réinitialiser");
        assertText("00:05", time::getText);
        // Reset brings back the applied duration and an empty bar.
        assertEquals(0, progress());

        duration(0, 0, 1);
        runToTheEnd();
        assertEquals(1000, progress());

        click(frame, "Répéter");
        runToTheEnd();
        // With "Répéter" on, the end starts a new run at once and the button reads "Pause" again;
        // the reset then stops it.
        waitFor("the repeat", () -> "Pause".equals(primary.getText()));
        click(frame, "Réinitialiser");
    }

    @Test
    public void stopwatchCountsAddsLapsNewestFirstAndResets() throws Exception {
        open("05:00");
        click(frame, "Chronomètre");
        JLabel stopwatch = label(frame, "00:00.00");
        JTable laps = find(frame, JTable.class, t -> true);
        click(frame, "Ajouter un tour");
        // A lap while the stopwatch is stopped adds no row.
        assertEquals(0, laps.getRowCount());

        click(frame, "Démarrer");
        Thread.sleep(300);
        click(frame, "Ajouter un tour");
        Thread.sleep(300);
        click(frame, "Ajouter un tour");
        click(frame, "Pause");
        assertEquals(2, laps.getRowCount());
        // Newest lap first: row 0 holds lap number 2.
        assertEquals(2, laps.getValueAt(0, 0));
        long newest = millis(laps.getValueAt(0, 1)), previous = millis(laps.getValueAt(1, 1));
        // Each time is shown cut to hundredths, so the gap may show one hundredth less than their difference.
        Object gap = laps.getValueAt(0, 2);
        // Example: times 00:00.61 and 00:00.30 differ by 310 ms, so the gap may read +00:00.31 or
        // +00:00.30.
        assertTrue(gap.equals("+" + format(newest - previous)) || gap.equals("+" + format(newest - previous - 10)));
        assertFalse("00:00.00".equals(stopwatch.getText()));

        click(frame, "Réinitialiser");
        assertText("00:00.00", stopwatch::getText);
        assertEquals(0, laps.getRowCount());
    }

    private static long millis(Object shown) {
        String[] parts = shown.toString().split("[:.]");
        // Parses "mm:ss.cc" back to milliseconds: "01:02.34" gives 60000 + 2000 + 340 = 62340.
        return Long.parseLong(parts[0]) * 60_000 + Long.parseLong(parts[1]) * 1000 + Long.parseLong(parts[2]) * 10;
    }

    private static String format(long ms) {
        // The reverse: 62340 gives "01:02.34"; minutes are not wrapped at 60.
        return String.format("%02d:%02d.%02d", ms / 60_000, ms / 1000 % 60, ms / 10 % 100);
    }

    @Test
    public void themeAndCompactModeSwitchAndSwitchBack() throws Exception {
        open("05:00");
        Color light = frame.getContentPane().getBackground();
        click(frame, "◐  Thème");
        assertEquals(DARK_BG, frame.getContentPane().getBackground());
        click(frame, "◐  Thème");
        assertEquals(light, frame.getContentPane().getBackground());

        click(frame, "Mode compact");
        // Compact mode is 390 by 270, and "Agrandir" brings back 860 by 690 along with the "Mode
        // compact" button.
        assertEquals(new Dimension(390, 270), frame.getSize());
        click(frame, "Agrandir");
        assertEquals(new Dimension(860, 690), frame.getSize());
        assertNotNull(button(frame, "Mode compact"));
    }

    @Test
    public void optionsAlwaysOnTopAndShutdownWithItsConfirmationAndNotice() throws Exception {
        // Skipped when the system name contains "win"; elsewhere the end of the run must show the
        // "Fonction non disponible" notice checked below.
        Assume.assumeFalse(System.getProperty("os.name").toLowerCase().contains("win"));
        open("05:00");
        click(frame, "Toujours visible");
        assertTrue(frame.isAlwaysOnTop());

        AbstractButton shutdown = button(frame, "Éteindre le PC à la fin"), repeat = button(frame, "Répéter");
        click(frame, "Éteindre le PC à la fin");
        answer("Confirmer l'arrêt de l'ordinateur", JOptionPane.NO_OPTION);
        // Declining the confirmation leaves the option unchecked.
        assertFalse(shutdown.isSelected());

        click(frame, "Répéter");
        click(frame, "Éteindre le PC à la fin");
        answer("Confirmer l'arrêt de l'ordinateur", JOptionPane.YES_OPTION);
        assertTrue(shutdown.isSelected());
        // Accepting checks the option and unchecks "Répéter", so the two never stay on together.
        assertFalse(repeat.isSelected());

        duration(0, 0, 1);
        click(frame, "Démarrer");
        answer("Fonction non disponible", JOptionPane.OK_OPTION);
        // After the notice the option is cleared, and the countdown still ends normally.
        assertFalse(shutdown.isSelected());
        assertText("TERMINÉ !", caption::getText);
    }

    @Test
    public void keyboardShortcuts() throws Exception {
        open("05:00");
        key(frame.getContentPane(), KeyEvent.VK_SPACE, 0);
        assertText("Pause", primary::getText);
        Thread.sleep(1100);
        key(frame.getContentPane(), KeyEvent.VK_ESCAPE, 0);
        // Escape stops the run without a reset: the button reads "Démarrer" again while the time
        // has moved from 05:00, and R restores it.
        assertText("Démarrer", primary::getText);
        assertFalse("05:00".equals(time.getText()));
        key(frame.getContentPane(), KeyEvent.VK_R, 0);
        assertText("05:00", time::getText);

        key(frame.getContentPane(), KeyEvent.VK_D, 0);
        assertEquals(DARK_BG, frame.getContentPane().getBackground());
        key(frame.getContentPane(), KeyEvent.VK_C, 0);
        assertEquals(new Dimension(390, 270), frame.getSize());
        key(frame.getContentPane(), KeyEvent.VK_C, 0);
        // C toggles compact mode: the first press shrinks the window, the second restores it.
        assertEquals(new Dimension(860, 690), frame.getSize());

        click(frame, "Chronomètre");
        key(frame.getContentPane(), KeyEvent.VK_SPACE, 0);
        Thread.sleep(100);
        key(frame.getContentPane(), KeyEvent.VK_L, 0);
        // In stopwatch mode Space starts the count and L adds a lap while it runs.
        assertEquals(1, find(frame, JTable.class, t -> true).getRowCount());
    }

    @Test
    public void preferencesComeBackAtTheNextStart() throws Exception {
        open("05:00");
        click(frame, "◐  Thème");
        click(frame, "Son");
        click(frame, "Répéter");
        click(frame, "Toujours visible");
        duration(0, 0, 7);
        click(frame, "Mode compact");
        // Disposing the window lets the next open build a fresh one from the saved preferences,
        // including the 00:07 duration.
        edt(frame::dispose);

        open("00:07");
        assertEquals(DARK_BG, frame.getContentPane().getBackground());
        // Sound was on by default, and the single click above turned it off.
        assertFalse(button(frame, "Son").isSelected());
        assertTrue(button(frame, "Répéter").isSelected());
        assertTrue(button(frame, "Toujours visible").isSelected() && frame.isAlwaysOnTop());
        assertEquals(new Dimension(390, 270), frame.getSize());
        assertNotNull(button(frame, "Agrandir"));
    }
}
