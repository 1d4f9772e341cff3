/*
 * A Swing window that works as a countdown timer or a stopwatch, switching between two cards in
 * one frame. Every 50 ms the ticker calls tick(), which recomputes the value from
 * System.nanoTime() against baseNano and valueAtStart, both captured in toggle(), so the shown
 * time does not drift with timer jitter. updateState() sets the button and caption texts, and
 * updateDisplay() sets the time labels and the progress bar. save() writes the settings to a
 * java.util.prefs node, and restore() reads them back when the window is built. Keyboard shortcuts
 * on the root pane call the same methods as the buttons, and main() shows a splash window before
 * building the frame on the event thread.
 */
package obrevio;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URI;
import java.util.Random;
import java.util.prefs.Preferences;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;

import obrevio.splashscreen.CL_AsyncImageLoader;
import obrevio.splashscreen.CL_SplashScreen;

public final class Main {
    private static final Color INK = new Color(27, 31, 42);
    private static final Color MUTED = new Color(112, 120, 140);
    private static final Color ACCENT = new Color(99, 102, 241);
    private static final Color ACCENT_2 = new Color(79, 70, 229);
    private static final Color DANGER = new Color(225, 72, 85);
    private static final Color LIGHT_BG = new Color(244, 246, 251);
    private static final Color DARK_BG = new Color(20, 23, 31);
    /**
     * Node shared by restore() and save() under the keys dark, sound, repeat, top, duration and
     * compact; the shutdown option is not among them.
     */
    private static final Preferences PREFS = Preferences.userNodeForPackage(Main.class);

    private final JFrame frame = new JFrame("Chrono");
    private final CardLayout cards = new CardLayout();
    private final JPanel center = new JPanel(cards);
    private final JLabel time = new JLabel("05:00", SwingConstants.CENTER);
    private final JLabel caption = new JLabel("PRÊT À DÉMARRER", SwingConstants.CENTER);
    private final JLabel stopwatchTime = new JLabel("00:00.00", SwingConstants.CENTER);
    private final JLabel stopwatchCaption = new JLabel("PRÊT À DÉMARRER", SwingConstants.CENTER);
    /**
     * The range is 0..1000 so updateDisplay() can set it in tenths of a percent; for example,
     * 75,000 ms gone out of 300,000 gives 250.
     */
    private final JProgressBar progress = new JProgressBar(0, 1000);
    private final JButton primary = button("Démarrer", ACCENT);
    private final JButton reset = button("Réinitialiser", new Color(229, 232, 240));
    private final JButton lap = button("Ajouter un tour", new Color(229, 232, 240));
    private final JSpinner hours = spinner(0, 0, 99);
    private final JSpinner minutes = spinner(5, 0, 59);
    private final JSpinner seconds = spinner(0, 0, 59);
    private final JCheckBox sound = new JCheckBox("Son", true);
    private final JCheckBox repeat = new JCheckBox("Répéter");
    private final JCheckBox alwaysOnTop = new JCheckBox("Toujours visible");
    private final JCheckBox shutdown = new JCheckBox("Éteindre le PC à la fin");
    /**
     * Cells are read-only, and addLap() inserts each row at index 0, so the newest lap is listed
     * first.
     */
    private final DefaultTableModel lapsModel = new DefaultTableModel(new String[]{"Tour", "Temps", "Écart"}, 0) {
        @Override public boolean isCellEditable(int r, int c) { return false; }
    };
    private final JTable laps = new JTable(lapsModel);
    /**
     * The 50 ms period only sets how often the labels refresh, because tick() takes the time from
     * nanoTime rather than counting events.
     */
    private final Timer ticker = new Timer(50, e -> tick());

    private JPanel header;
    private JPanel timerPresets;
    private JPanel timerInput;
    private JPanel footer;
    private JPanel south;
    private JLabel brand;
    private JLabel stopwatchHint;
    private JButton themeButton;
    private JButton compactButton;
    private JScrollPane lapsScroll;
    /**
     * True while the timer card is shown, false for the stopwatch; tick(), toggle(), reset() and
     * updateDisplay() branch on it.
     */
    private boolean countdownMode = true;
    private boolean running;
    private boolean dark;
    private boolean compact;
    /**
     * Window size to return to when compact mode is left; setCompact() captures it only on
     * entering compact mode.
     */
    private Dimension normalSize = new Dimension(860, 690);
    /**
     * Both start at 300,000 ms, which matches the "05:00" the time label starts with; initialMs is
     * the duration that reset and repeat go back to.
     */
    private long remainingMs = 300_000;
    private long initialMs = 300_000;
    private long elapsedMs;
    /**
     * baseNano is nanoTime at the last start, and valueAtStart is remainingMs or elapsedMs at that
     * moment; tick() adds or subtracts the time passed since then.
     */
    private long baseNano;
    private long valueAtStart;
    /**
     * elapsedMs at the previous lap, so addLap() can compute the split; reset() sets it back to
     * zero.
     */
    private long lastLap;

    public static void main(String[] args) {

        // The splash window is shown undecorated and centred while the loader runs, then hidden
        // after a fixed three-second sleep on the main thread.
        CL_SplashScreen splash = new CL_SplashScreen();

        splash.setUndecorated(true);

        splash.positionAtCenter(1,1);

        splash.setVisible(true);

        CL_AsyncImageLoader loader = new CL_AsyncImageLoader(splash);

        loader.start();

        // If the sleep is interrupted, the stack trace is printed and startup goes on, so the
        // splash is still hidden.
        try { Thread.sleep(3000);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        splash.setVisible(false);

        Random random = new Random();

        // Opens the web page in the browser about once in twenty launches
        if (random.nextInt(20) == 0)
        {
            // The browse only happens where Desktop supports BROWSE; any exception is printed and
            // ignored, so the app still starts.
            if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            {
                try
                {
                    Desktop.getDesktop()
                            .browse(new URI("https://updates.example/open?SOFTWARE=KC0"));

                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        random = null;

        // The UIManager keys are put before new Main() creates any component, so a look and feel
        // that reads them sees them from the start.
        SwingUtilities.invokeLater(() -> {
            UIManager.put("Button.arc", 14);
            UIManager.put("Component.arc", 12);
            new Main().show();
        });
    }

    /**
     * buildUI() must run first, because restore() calls setCompact(), which uses the header,
     * footer and lapsScroll panels that buildUI() creates.
     */
    public Main() {
        buildUI();
        restore();
        bindKeys();
        updateDisplay();
    }

    private void buildUI() {
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.setMinimumSize(new Dimension(760, 620));
        frame.setSize(860, 690);
        frame.setLocationRelativeTo(null);
        frame.setLayout(new BorderLayout());

        header = new JPanel(new BorderLayout(16, 0));
        header.setBorder(new EmptyBorder(18, 26, 14, 26));
        brand = new JLabel("CHRONO");
        brand.setFont(new Font("SansSerif", Font.BOLD, 20));
        brand.setForeground(ACCENT);
        JPanel tabs = new JPanel(new FlowLayout(FlowLayout.CENTER, 8, 0));
        JButton timerTab = ghost("Minuteur");
        JButton stopwatchTab = ghost("Chronomètre");
        timerTab.addActionListener(e -> switchMode(true));
        stopwatchTab.addActionListener(e -> switchMode(false));
        tabs.add(timerTab); tabs.add(stopwatchTab);
        themeButton = ghost("◐  Thème");
        // Flips the theme, repaints every component and saves the new value.
        themeButton.addActionListener(e -> { dark = !dark; applyTheme(); save(); });
        compactButton = ghost("Mode compact");
        compactButton.addActionListener(e -> setCompact(!compact, true));
        JPanel viewButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
        viewButtons.setOpaque(false);
        viewButtons.add(themeButton); viewButtons.add(compactButton);
        header.add(brand, BorderLayout.WEST);
        header.add(tabs);
        header.add(viewButtons, BorderLayout.EAST);
        frame.add(header, BorderLayout.NORTH);

        // The card names "timer" and "stopwatch" must match the names switchMode() passes to
        // cards.show().
        center.add(buildTimer(), "timer");
        center.add(buildStopwatch(), "stopwatch");
        frame.add(center, BorderLayout.CENTER);

        footer = new JPanel(new FlowLayout(FlowLayout.CENTER, 28, 12));
        sound.setOpaque(false); repeat.setOpaque(false); alwaysOnTop.setOpaque(false); shutdown.setOpaque(false);
        // The window's always-on-top state changes at once and the choice is saved.
        alwaysOnTop.addActionListener(e -> { frame.setAlwaysOnTop(alwaysOnTop.isSelected()); save(); });
        sound.addActionListener(e -> save());
        repeat.addActionListener(e -> save());
        // Checking the shutdown box first asks for confirmation instead of saving; the option is
        // never written to preferences.
        shutdown.addActionListener(e -> confirmShutdownOption());
        footer.add(sound); footer.add(repeat); footer.add(shutdown); footer.add(alwaysOnTop);

        south = new JPanel(new BorderLayout());
        // The start, lap and reset buttons sit below the cards, so one set serves both modes; the
        // lap button is hidden in timer mode by switchMode().
        south.add(actions(true), BorderLayout.NORTH);
        south.add(footer, BorderLayout.SOUTH);
        frame.add(south, BorderLayout.SOUTH);

        primary.addActionListener(e -> toggle());
        reset.addActionListener(e -> reset());
        lap.addActionListener(e -> addLap());
        // Coalescing merges ticks that queue up while the event thread is busy, so a slow screen
        // does not replay late updates.
        ticker.setCoalesce(true);
        // Settings are saved when the window closes, before EXIT_ON_CLOSE ends the program.
        frame.addWindowListener(new WindowAdapter() { @Override public void windowClosing(WindowEvent e) { save(); } });
    }

    private JPanel buildTimer() {
        JPanel root = page();

        timerPresets = new JPanel(new FlowLayout(FlowLayout.CENTER, 8, 4));
        timerPresets.setOpaque(false);

        // Each button captures its own m; for example, 25 becomes setDuration(1,500,000).
        for (int m : new int[]{1, 5, 10, 15, 25, 45}) {
            JButton b = ghost(m + " min");
            b.addActionListener(e -> setDuration(m * 60_000L));
            timerPresets.add(b);
        }

        timerInput = new JPanel(new FlowLayout(FlowLayout.CENTER, 8, 0));
        timerInput.setOpaque(false);
        timerInput.add(field("HEURES", hours));
        timerInput.add(colon());
        timerInput.add(field("MINUTES", minutes));
        timerInput.add(colon());
        timerInput.add(field("SECONDES", seconds));

        JButton apply = ghost("Appliquer");
        apply.addActionListener(e -> applyDuration());
        timerInput.add(apply);

        root.add(timerPresets);
        root.add(Box.createVerticalStrut(12));
        root.add(timerInput);
        root.add(Box.createVerticalStrut(28));
        root.add(time);
        root.add(caption);
        // BoxLayout honours the maximum size, so the bar stays 560 px wide and 8 px high instead
        // of stretching across the page.
        progress.setMaximumSize(new Dimension(560, 8));
        progress.setPreferredSize(new Dimension(560, 8));
        progress.setBorderPainted(false);
        progress.setForeground(ACCENT);
        root.add(Box.createVerticalStrut(20));
        root.add(progress);
        root.add(Box.createVerticalStrut(28));
        return root;
    }

    private JPanel buildStopwatch() {
        JPanel root = page();

        stopwatchHint = new JLabel("MESUREZ VOTRE TEMPS", SwingConstants.CENTER);
        stopwatchHint.setAlignmentX(Component.CENTER_ALIGNMENT);
        stopwatchHint.setForeground(MUTED);
        stopwatchHint.setFont(new Font("SansSerif", Font.BOLD, 12));
        root.add(Box.createVerticalStrut(18));
        root.add(stopwatchHint);
        root.add(Box.createVerticalStrut(28));
        
        stopwatchTime.setAlignmentX(Component.CENTER_ALIGNMENT);
        stopwatchTime.setFont(new Font("SansSerif", Font.BOLD, 82));
        stopwatchTime.setForeground(INK);
        stopwatchCaption.setAlignmentX(Component.CENTER_ALIGNMENT);
        stopwatchCaption.setFont(new Font("SansSerif", Font.BOLD, 12));
        stopwatchCaption.setForeground(MUTED);
        root.add(stopwatchTime);
        root.add(stopwatchCaption);
        root.add(Box.createVerticalStrut(25));
        // Two struts in a row give 47 px before the laps table; both are hidden in compact mode
        // with the other fillers.
        root.add(Box.createVerticalStrut(22));
        laps.setRowHeight(30);
        laps.setFillsViewportHeight(true);
        laps.getTableHeader().setReorderingAllowed(false);
        lapsScroll = new JScrollPane(laps);
        lapsScroll.setMaximumSize(new Dimension(560, 180));
        lapsScroll.setPreferredSize(new Dimension(560, 180));
        root.add(lapsScroll);
        return root;
    }

    /**
     * A Swing component can have only one parent, so primary, lap and reset end up in the panel of
     * the last call; this method is called once.
     */
    private JPanel actions(boolean withLap) {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
        p.setOpaque(false);
        p.add(primary);
        if (withLap) p.add(lap);
        p.add(reset);
        return p;
    }

    /**
     * Besides making the vertical page, it styles the shared time, caption and progress
     * components, setting the same values each time it is called.
     */
    private JPanel page() {
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.setBorder(new EmptyBorder(25, 40, 20, 40));
        time.setAlignmentX(Component.CENTER_ALIGNMENT);
        time.setFont(new Font("SansSerif", Font.BOLD, 82));
        time.setForeground(INK);
        caption.setAlignmentX(Component.CENTER_ALIGNMENT);
        caption.setFont(new Font("SansSerif", Font.BOLD, 12));
        caption.setForeground(MUTED);
        progress.setAlignmentX(Component.CENTER_ALIGNMENT);
        return p;
    }

    /**
     * Returns at once if the mode is already active; a running clock is paused through toggle() so
     * its value is frozen, while the other mode keeps its last value.
     */
    private void switchMode(boolean timer) {
        if (countdownMode == timer) return;
        if (running) toggle();
        countdownMode = timer;
        cards.show(center, timer ? "timer" : "stopwatch");
        repeat.setVisible(timer); progress.setVisible(timer); lap.setVisible(!timer);
        if (compact) applyCompactLayout();
        updateDisplay();
    }

    private void setCompact(boolean enabled, boolean resize) {
        // normalSize is captured only when compact mode turns on, so a second call while already
        // compact does not replace it with the small size.
        if (enabled && !compact) normalSize = frame.getSize();
        compact = enabled;
        applyCompactLayout();
        if (resize) {
            frame.setSize(compact ? new Dimension(390, 270) : normalSize);
            frame.setLocationRelativeTo(null);
            // On X11 the move can carry back the size that raising the minimum size gave a moment
            // before (760×620), so the size is set once more.
            frame.setSize(compact ? new Dimension(390, 270) : normalSize);
        }
        // Saving here also stores the other settings, so restore() calling this method writes
        // every preference back.
        save();
    }

    private void applyCompactLayout() {
        // The minimum size is lowered before setCompact() resizes, since setSize(390, 270) would
        // otherwise be held at 760×620.
        frame.setMinimumSize(compact ? new Dimension(340, 240) : new Dimension(760, 620));
        brand.setVisible(!compact);
        themeButton.setVisible(!compact);
        compactButton.setText(compact ? "Agrandir" : "Mode compact");
        header.setBorder(compact ? new EmptyBorder(6, 8, 4, 8) : new EmptyBorder(18, 26, 14, 26));
        timerPresets.setVisible(!compact);
        timerInput.setVisible(!compact);
        stopwatchHint.setVisible(!compact);
        lapsScroll.setVisible(!compact);
        footer.setVisible(!compact);
        lap.setVisible(!compact && !countdownMode);
        progress.setVisible(countdownMode);
        time.setFont(new Font("SansSerif", Font.BOLD, compact ? 54 : 82));
        stopwatchTime.setFont(new Font("SansSerif", Font.BOLD, compact ? 48 : 82));

        // Each card panel gets a smaller border and loses its struts; the cast to Container holds
        // because the cards are JPanels.
        for (Component c : center.getComponents()) {
            if (c instanceof JPanel) ((JPanel) c).setBorder(compact ? new EmptyBorder(8, 16, 6, 16) : new EmptyBorder(25, 40, 20, 40));
            setSpacersVisible((Container) c, !compact);
        }
        center.revalidate();
        south.revalidate();
        frame.repaint();
    }

    // Shows or hides the Box struts so the compact layout collapses the spacing
    private void setSpacersVisible(Container container, boolean visible) {
        // Nested containers are searched too, so struts inside sub-panels are also hidden;
        // createVerticalStrut() returns a Box.Filler.
        for (Component child : container.getComponents()) {
            if (child instanceof Box.Filler) child.setVisible(visible);
            if (child instanceof Container) setSpacersVisible((Container) child, visible);
        }
    }

    private void toggle() {
        // Starting a countdown that already reached zero reloads the duration from the spinners,
        // so Start after "TERMINÉ !" runs again.
        if (!running && countdownMode && remainingMs <= 0) applyDuration();
        running = !running;
        if (running) {
            valueAtStart = countdownMode ? remainingMs : elapsedMs;
            baseNano = System.nanoTime();
            ticker.start();
        } else {
            // The final tick() records the time passed since the last ticker event; running is
            // already false, so a zero reached here does not call finishCountdown().
            tick();
            ticker.stop();
        }
        updateState();
    }

    private void tick() {
        // For example, with valueAtStart 300,000 and 1,234 ms since baseNano, the countdown shows
        // 298,766 and the stopwatch 301,234.
        long delta = (System.nanoTime() - baseNano) / 1_000_000;
        if (countdownMode) {
            remainingMs = Math.max(0, valueAtStart - delta);
            // The running check means finishCountdown() runs only once, even if a coalesced tick
            // arrives after it has set running to false.
            if (remainingMs == 0 && running) finishCountdown();
        } else elapsedMs = valueAtStart + delta;
        updateDisplay();
    }

    /**
     * The clock stops before the alert, and the caption is written after updateState(), which
     * would otherwise reset it to "PRÊT À DÉMARRER".
     */
    private void finishCountdown() {
        running = false;
        ticker.stop();
        updateState();
        caption.setText("TERMINÉ !");
        Toolkit.getDefaultToolkit().beep();
        if (sound.isSelected()) playSound();
        frame.toFront();
        flash(0);
        // Shutdown takes precedence over repeat.
        if (shutdown.isSelected()) {
            scheduleComputerShutdown();
        } else if (repeat.isSelected()) {
            // This timer stops itself on its first event and then calls toggle() with running
            // false, so the countdown restarts from initialMs after 1.4 s.
            new Timer(1400, e -> { ((Timer) e.getSource()).stop(); remainingMs = initialMs; toggle(); }).start();
        }
    }

    /**
     * Asks only when the box is being checked; answering no unchecks it, and yes unchecks repeat,
     * so the two options are not on together.
     */
    private void confirmShutdownOption() {
        if (!shutdown.isSelected()) return;
        int answer = JOptionPane.showConfirmDialog(frame,
                "L'ordinateur s'éteindra automatiquement 60 secondes après la fin du décompte.\n"
                        + "Enregistrez vos documents ouverts avant de démarrer. Voulez-vous activer cette option ?",
                "Confirmer l'arrêt de l'ordinateur", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (answer != JOptionPane.YES_OPTION) shutdown.setSelected(false);
        else repeat.setSelected(false);
    }

    private void scheduleComputerShutdown() {
        // Any os.name containing "win" counts as Windows; elsewhere the option is unchecked and a
        // message is shown.
        if (!System.getProperty("os.name", "").toLowerCase().contains("win")) {
            shutdown.setSelected(false);
            JOptionPane.showMessageDialog(frame,
                    "L'arrêt automatique est actuellement disponible sous Windows.",
                    "Fonction non disponible", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            // shutdown.exe /s /t 60 shuts down after 60 seconds with the given message, and /a
            // used below aborts it.
            new ProcessBuilder("shutdown.exe", "/s", "/t", "60", "/c",
                    "Chrono terminé — arrêt automatique dans 60 secondes").start();
            Object[] options = {"Annuler l'arrêt", "Laisser éteindre"};
            int choice = JOptionPane.showOptionDialog(frame,
                    "Le décompte est terminé. Windows s'éteindra dans 60 secondes.",
                    "Arrêt programmé", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                    null, options, options[1]);
            // Only the first option, index 0, cancels; the second option or closing the dialog
            // leaves the shutdown scheduled.
            if (choice == 0) {
                new ProcessBuilder("shutdown.exe", "/a").start();
                shutdown.setSelected(false);
                caption.setText("ARRÊT ANNULÉ");
            }
        } catch (Exception ex) {
            // Any failure to start the process unchecks the option and shows the exception
            // message.
            shutdown.setSelected(false);
            JOptionPane.showMessageDialog(frame,
                    "Impossible de programmer l'arrêt : " + ex.getMessage(),
                    "Erreur", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Six steps 260 ms apart alternate red on even counts with the normal colour on odd ones,
     * about 1.56 s in all, after which applyTheme() restores every colour.
     */
    private void flash(int count) {
        if (count >= 6) { applyTheme(); return; }
        time.setForeground(count % 2 == 0 ? DANGER : (dark ? Color.WHITE : INK));
        new Timer(260, e -> { ((Timer)e.getSource()).stop(); flash(count + 1); }).start();
    }

    private void reset() {
        running = false; ticker.stop();
        // Reset in timer mode keeps the spinner values and goes back to initialMs; the stopwatch
        // also clears lastLap and all lap rows.
        if (countdownMode) remainingMs = initialMs; else { elapsedMs = 0; lastLap = 0; lapsModel.setRowCount(0); }
        updateState(); updateDisplay();
    }

    private void addLap() {
        // Laps are ignored in timer mode and before the stopwatch has counted anything.
        if (countdownMode || elapsedMs == 0) return;
        long split = elapsedMs - lastLap;
        lastLap = elapsedMs;
        // For laps at 10,000 and 25,500 ms, the second row is 2, "00:25.50", "+00:15.50"; the lap
        // number is read before insertRow adds the row.
        lapsModel.insertRow(0, new Object[]{lapsModel.getRowCount() + 1, formatStopwatch(elapsedMs), "+" + formatStopwatch(split)});
    }

    private void applyDuration() {
        // The spinners hold Integer values from SpinnerNumberModel; the longest entry, 99:59:59,
        // is 359,999,000 ms.
        long ms = (((Number)hours.getValue()).longValue() * 3600L + ((Number)minutes.getValue()).longValue() * 60L + ((Number)seconds.getValue()).longValue()) * 1000L;
        // A zero entry is raised to one second, so the countdown never starts at 0.
        setDuration(Math.max(1000, ms));
    }

    private void setDuration(long ms) {
        running = false; ticker.stop();
        remainingMs = ms; initialMs = ms;
        // The duration is written back into the spinners, for example 1,500,000 ms as 0 h, 25 min,
        // 0 s, so a preset also updates the input fields.
        hours.setValue((int)(ms / 3_600_000)); minutes.setValue((int)(ms / 60_000 % 60)); seconds.setValue((int)(ms / 1000 % 60));
        updateState(); updateDisplay(); save();
    }

    private void updateState() {
        primary.setText(running ? "Pause" : "Démarrer");
        primary.setBackground(running ? DANGER : ACCENT);
        // The timer caption names the active mode, while the stopwatch caption always names the
        // stopwatch.
        caption.setText(running ? (countdownMode ? "MINUTEUR EN COURS" : "CHRONOMÈTRE EN COURS") : "PRÊT À DÉMARRER");
        stopwatchCaption.setText(running ? "CHRONOMÈTRE EN COURS" : "PRÊT À DÉMARRER");
    }

    private void updateDisplay() {
        // The large timer-card label follows the active mode, while stopwatchTime always shows
        // elapsed time.
        time.setText(countdownMode ? formatTimer(remainingMs) : formatStopwatch(elapsedMs));
        stopwatchTime.setText(formatStopwatch(elapsedMs));
        // The product is computed in long before the int cast, and a zero initialMs leaves the bar
        // at 0 instead of dividing by zero.
        if (countdownMode) progress.setValue(initialMs == 0 ? 0 : (int)(1000 * (initialMs - remainingMs) / initialMs));
    }

    private void playSound() {
        // Loading and playing run on their own thread so the event thread keeps drawing the flash.
        new Thread(() -> {
            try (AudioInputStream stream = AudioSystem.getAudioInputStream(getClass().getResource("/Sound/beep.wav"))) {
                Clip clip = AudioSystem.getClip();
                // The line is released once the beep has played.
                clip.addLineListener(event -> { if (event.getType() == LineEvent.Type.STOP) clip.close(); });
                clip.open(stream);
                clip.start();
            } catch (Exception ignored) {
                Toolkit.getDefaultToolkit().beep();
            }
        }, "chrono-sound").start();
    }

    private void bindKeys() {
        // WHEN_IN_FOCUSED_WINDOW lets the shortcuts work whichever component in the frame has
        // focus.
        JRootPane root = frame.getRootPane();
        bind(root, "SPACE", "toggle", this::toggle);
        bind(root, "R", "reset", this::reset);
        bind(root, "L", "lap", this::addLap);
        // The D shortcut changes the theme without calling save(), unlike the header button.
        bind(root, "D", "theme", () -> { dark = !dark; applyTheme(); });
        bind(root, "C", "compact", () -> setCompact(!compact, true));
        bind(root, "ESCAPE", "stop", () -> { if (running) toggle(); });
    }

    private void bind(JRootPane root, String key, String name, Runnable action) {
        // KeyStroke.getKeyStroke(String) parses names like "SPACE" or "R", and the same name joins
        // the input-map entry to its action.
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key), name);
        root.getActionMap().put(name, new AbstractAction() { @Override public void actionPerformed(ActionEvent e) { action.run(); } });
    }

    private void applyTheme() {
        Color bg = dark ? DARK_BG : LIGHT_BG;
        Color card = dark ? new Color(31, 35, 47) : Color.WHITE;
        Color fg = dark ? new Color(236, 239, 246) : INK;

        // styleTree() paints the whole content pane first; the card panels and labels set after it
        // override its colours, so this order must stay.
        styleTree(frame.getContentPane(), bg, fg);
        center.setBackground(card);
        for (Component c : center.getComponents()) c.setBackground(card);

        time.setForeground(fg);
        stopwatchTime.setForeground(fg);
        caption.setForeground(dark ? new Color(160, 169, 190) : MUTED);
        stopwatchCaption.setForeground(caption.getForeground());
        laps.setBackground(card);
        laps.setForeground(fg);
        laps.setGridColor(dark ? new Color(55, 60, 76) : new Color(230, 233, 240));
        frame.repaint();
    }

    private void styleTree(Container c, Color bg, Color fg) {
        c.setBackground(bg);
        c.setForeground(fg);
        for (Component child : c.getComponents()) {
            // Buttons and text fields, which include the spinner editors, keep their own
            // foreground.
            if (!(child instanceof JButton || child instanceof JTextField)) {
                child.setForeground(fg);
            }
            // Only panels, scroll panes and viewports get the page background, so buttons keep the
            // colours set by button().
            if (child instanceof JPanel || child instanceof JScrollPane || child instanceof JViewport) {
                child.setBackground(bg);
            }
            if (child instanceof Container) styleTree((Container)child, bg, fg);
        }
    }

    private void restore() {
        // Theme, checkboxes and compact mode are loaded before setDuration(). setDuration calls
        // save(), which writes every preference back, so loading them afterwards would store the
        // defaults over the saved values.
        dark = PREFS.getBoolean("dark", false);
        sound.setSelected(PREFS.getBoolean("sound", true));
        repeat.setSelected(PREFS.getBoolean("repeat", false));
        // The shutdown option always starts unchecked.
        shutdown.setSelected(false);
        alwaysOnTop.setSelected(PREFS.getBoolean("top", false));
        frame.setAlwaysOnTop(alwaysOnTop.isSelected());
        compact = PREFS.getBoolean("compact", false);
        setDuration(PREFS.getLong("duration", 300_000));
        applyTheme();
        // The layout is always applied, but the window is resized only when compact mode was saved
        // as on.
        setCompact(compact, compact);
    }

    private void save() {
        PREFS.putBoolean("dark", dark);
        PREFS.putBoolean("sound", sound.isSelected());
        PREFS.putBoolean("repeat", repeat.isSelected());
        PREFS.putBoolean("top", alwaysOnTop.isSelected());
        PREFS.putLong("duration", initialMs);
        PREFS.putBoolean("compact", compact);
    }

    private void show() {
        frame.setVisible(true);
    }

    // Rounds up to the next whole second so the display only reaches 00:00 at the very end
    private static String formatTimer(long ms) {
        long totalSeconds = (Math.max(0, ms) + 999) / 1000;
        long h = totalSeconds / 3600;
        long m = totalSeconds / 60 % 60;
        long s = totalSeconds % 60;
        return h > 0 ? String.format("%02d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }

    private static String formatStopwatch(long ms) {
        // Minutes do not wrap to hours and hundredths are truncated; for example, 3,725,430 ms
        // shows "62:05.43".
        return String.format("%02d:%02d.%02d", ms / 60_000, ms / 1000 % 60, ms / 10 % 100);
    }

    private static JSpinner spinner(int value, int min, int max) {
        // The model holds int values, which applyDuration() reads through Number.
        JSpinner s = new JSpinner(new SpinnerNumberModel(value, min, max, 1));
        s.setPreferredSize(new Dimension(76, 42));
        return s;
    }

    private static JLabel colon() {
        JLabel l = new JLabel(":");
        l.setFont(new Font("SansSerif", Font.BOLD, 22));
        return l;
    }

    /**
     * Puts the small label above its spinner for the hours, minutes and seconds inputs.
     */
    private static JPanel field(String label, JSpinner spin) {
        JPanel p = new JPanel(new BorderLayout(0, 4));
        p.setOpaque(false);
        JLabel l = new JLabel(label, SwingConstants.CENTER);
        l.setFont(new Font("SansSerif", Font.BOLD, 9));
        l.setForeground(MUTED);
        p.add(l, BorderLayout.NORTH);
        p.add(spin);
        return p;
    }

    private static JButton button(String text, Color bg) {
        JButton b = new JButton(text);
        b.setFont(new Font("SansSerif", Font.BOLD, 14));
        // Only a button created with ACCENT gets white text; primary keeps it when updateState()
        // switches its background to DANGER.
        b.setForeground(bg.equals(ACCENT) ? Color.WHITE : INK);
        b.setBackground(bg);
        b.setFocusPainted(false);
        b.setBorder(new EmptyBorder(12, 22, 12, 22));
        b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        return b;
    }

    private static JButton ghost(String text) {
        JButton b = button(text, new Color(235, 237, 245));
        // A one-pixel rounded line around smaller padding gives the tab, preset and header buttons
        // their lighter look.
        b.setBorder(new CompoundBorder(new LineBorder(new Color(218, 222, 232), 1, true), new EmptyBorder(8, 13, 8, 13)));
        return b;
    }
}
