/*
 * Shows a splash window for about three seconds, then opens a Swing window that displays the JVM
 * working directory. The user can copy that path to the system clipboard or open it in the desktop
 * file browser, and a list shows each distinct path displayed during the session. main runs on the
 * launching thread and hands window creation to the event dispatch thread. The frame's shared
 * state lives in pathField, history and status: setCurrentPath writes all three, while copyPath
 * and openFolder read the path back from pathField. Buttons and keyboard shortcuts call the same
 * methods.
 */
package jpath;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import jpath.constants.CL_Constants;
import jpath.splashscreen.CL_AsyncImageLoader;
import jpath.splashscreen.CL_SplashScreen;

public class Main extends JFrame implements CL_Constants {
    private static final long serialVersionUID = 1L;
	/**
	 * One label instance is reused for every row, so each call resets its text, font and colors
	 * and no state carries over between rows.
	 */
	private static class PathRenderer extends JLabel implements ListCellRenderer<String> {
		private static final long serialVersionUID = 1L;

		/**
		 * Opaque is set so the background colors chosen per row are actually painted, since a
		 * JLabel is transparent by default; the 12-pixel side padding applies to every row.
		 */
		PathRenderer() { setOpaque(true); setBorder(new EmptyBorder(0, 12, 0, 12)); }
		@Override
		public Component getListCellRendererComponent(JList<? extends String> list, String value, int index,
				boolean selected, boolean focused) {
			setText(value); setFont(new Font("SansSerif", Font.PLAIN, 12));
			setForeground(selected ? Color.WHITE : INK);
			// Selected rows are blue with white text; the others alternate, with even indexes (0,
			// 2, 4…) on SURFACE and odd ones on white.
			setBackground(selected ? BLUE : (index % 2 == 0 ? SURFACE : Color.WHITE));
			return this;
		}
	}
	/**
	 * Palette shared by the renderer and the builders below; INK serves both as text color and as
	 * the header background.
	 */
	private static final Color INK = new Color(25, 32, 45), MUTED = new Color(102, 112, 133),
			BLUE = new Color(51, 102, 255), BLUE_HOVER = new Color(39, 84, 220), SURFACE = new Color(247, 249, 252),
			LINE = new Color(224, 228, 236);
	public static String m_sLang = "FRA";
	public static String m_sStyle = null;
	/**
	 * Holds the working directory as read when the class is first initialized.
	 */
	public static String DEFAULT_JAR = System.getProperty("user.dir");
	private final JTextField pathField = new JTextField();
	private final JLabel status = new JLabel("Prêt");
	/**
	 * Newest path first and no duplicates; historyList is given a fresh array copy of this list
	 * after each change.
	 */
	private final List<String> history = new ArrayList<>();
	private final JList<String> historyList = new JList<>();

	public static void main(String[] args) {
		CL_SplashScreen splash = new CL_SplashScreen(); splash.setUndecorated(true); splash.positionAtCenter(1, 1); splash.setVisible(true);
		CL_AsyncImageLoader loader = new CL_AsyncImageLoader(splash); loader.start();
		// The wait is a fixed 3000 ms on the launching thread, whatever the loader is doing; an
		// interrupt only ends the wait early and is printed.
		try { Thread.sleep(3000); } catch (InterruptedException e) { e.printStackTrace(); }
		splash.setVisible(false);
		// One launch in twenty opens the publisher page in the browser
		Random random = new Random();
		// The capability checks short-circuit, so getDesktop is never reached on a platform
		// without Desktop support, where it would throw.
		if (random.nextInt(20) == 0 && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			// A failure to open the browser is printed and the launch carries on.
			try { Desktop.getDesktop().browse(new URI("https://redirections.publisher.example/redirections.aspx?SOFTWARE=KC0")); } catch (Exception e) { e.printStackTrace(); }
		}
        random = null;
		// The look and feel and UIManager fonts are installed on the event dispatch thread before
		// the frame is built, so the new components pick them up.
		SwingUtilities.invokeLater(new Runnable(){public void run(){installLookAndFeel(); new Main().setVisible(true);}});
	}
	private static void installLookAndFeel() {
        // If the system look and feel cannot be set, Swing keeps its current one, and the font
        // overrides below still apply.
        try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); } catch (Exception ignored) {}
        UIManager.put("Label.font", new Font("SansSerif", Font.PLAIN, 13));UIManager.put("Button.font", new Font("SansSerif", Font.BOLD, 13));
        UIManager.put("TextField.font", new Font("SansSerif", Font.PLAIN, 14));UIManager.put("OptionPane.messageFont", new Font("SansSerif", Font.PLAIN, 13));
    }
	public Main() {
        // Closing this window ends the whole JVM.
        super("MyPath");setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setMinimumSize(new Dimension(640, 440));setSize(760, 520);setLocationRelativeTo(null);
        setContentPane(buildContent());
		// The content must be built first because setCurrentPath writes to pathField, historyList
		// and status; as a result the footer starts with "Chemin actualisé" rather than "Prêt".
		setCurrentPath(System.getProperty("user.dir"));bindShortcuts();
    }
	private JPanel buildContent() {JPanel root = new JPanel(new BorderLayout());root.setBackground(Color.WHITE);root.add(buildHeader(), BorderLayout.NORTH);root.add(buildMain(), BorderLayout.CENTER);root.add(buildFooter(), BorderLayout.SOUTH);return root;}
    private JComponent buildHeader() {
        JPanel header = new JPanel();header.setLayout(new BoxLayout(header, BoxLayout.Y_AXIS));header.setBackground(INK);header.setBorder(new EmptyBorder(28, 32, 26, 32));
		JLabel eyebrow = new JLabel("UTILITAIRE DE CHEMIN");eyebrow.setForeground(new Color(151, 178, 255));eyebrow.setFont(new Font("SansSerif", Font.BOLD, 11));
		JLabel title = new JLabel("Votre chemin, prêt à être partagé.");title.setForeground(Color.WHITE);title.setFont(new Font("SansSerif", Font.BOLD, 25));
		JLabel subtitle = new JLabel("Copiez ou ouvrez le dossier courant en un geste.");subtitle.setForeground(new Color(190, 197, 210));subtitle.setFont(new Font("SansSerif", Font.PLAIN, 13));
		header.add(eyebrow);header.add(Box.createVerticalStrut(8));header.add(title);header.add(Box.createVerticalStrut(5));header.add(subtitle);
        return header;
    }
    private JComponent buildMain() {
        JPanel main = new JPanel();main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));main.setBackground(Color.WHITE);main.setBorder(new EmptyBorder(26, 32, 16, 32));
		JLabel label = new JLabel("Chemin courant");label.setFont(new Font("SansSerif", Font.BOLD, 13));label.setForeground(INK);label.setAlignmentX(0);
		main.add(label);main.add(Box.createVerticalStrut(8));
		// The field is read-only, and the 44-pixel maximum height stops BoxLayout from stretching
		// it vertically while still letting it fill the width.
		pathField.setEditable(false);pathField.setForeground(INK);pathField.setBackground(SURFACE);pathField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(LINE), new EmptyBorder(11, 13, 11, 13)));pathField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 44));pathField.setAlignmentX(0);
		main.add(pathField);main.add(Box.createVerticalStrut(12));
		// A 1×3 GridLayout gives the three buttons equal widths with 10-pixel gaps.
		JPanel actions = new JPanel(new GridLayout(1, 3, 10, 0));actions.setOpaque(false);actions.setMaximumSize(new Dimension(Integer.MAX_VALUE, 42));actions.setAlignmentX(0);
        actions.add(primaryButton("Copier le chemin", new Runnable(){public void run(){copyPath();}}));
		actions.add(secondaryButton("Ouvrir le dossier", new Runnable(){public void run(){openFolder();}}));
		// This rereads the user.dir property; if that value is already in the history, the list
		// stays as it is and only the status text is reset.
		actions.add(secondaryButton("Actualiser", new Runnable(){public void run(){setCurrentPath(System.getProperty("user.dir"));}}));
		main.add(actions);main.add(Box.createVerticalStrut(25));
		JLabel recent = new JLabel("Historique de cette session");recent.setFont(new Font("SansSerif", Font.BOLD, 13));recent.setForeground(INK);recent.setAlignmentX(0);
		main.add(recent);main.add(Box.createVerticalStrut(8));
        // A fixed cell height means the renderer is not measured row by row.
        historyList.setBackground(SURFACE);historyList.setFixedCellHeight(35);historyList.setCellRenderer(new PathRenderer());
		JScrollPane scroll = new JScrollPane(historyList);scroll.setBorder(BorderFactory.createLineBorder(LINE));scroll.setAlignmentX(0);
        main.add(scroll);return main;
    }
    private JComponent buildFooter() {
        JPanel footer = new JPanel(new BorderLayout());footer.setBackground(SURFACE);
		footer.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, LINE), new EmptyBorder(11, 32, 11, 32)));
		status.setForeground(MUTED);status.setFont(new Font("SansSerif", Font.PLAIN, 12));
        footer.add(status, BorderLayout.WEST);
		JLabel shortcut = new JLabel("Ctrl+C  Copier  •  Ctrl+O  Ouvrir");shortcut.setForeground(MUTED);shortcut.setFont(new Font("SansSerif", Font.PLAIN, 11));
        footer.add(shortcut, BorderLayout.EAST);return footer;
    }
	private JButton primaryButton(String text, final Runnable action) {
		final JButton button = button(text, action);button.setForeground(Color.BLACK);button.setBackground(BLUE);button.setBorder(new EmptyBorder(10, 16, 10, 16));
		// The background darkens while the pointer is over the button and goes back to BLUE when
		// it leaves.
		button.addMouseListener(new MouseAdapter(){ @Override public void mouseEntered(MouseEvent e){button.setBackground(BLUE_HOVER);} @Override public void mouseExited(MouseEvent e){button.setBackground(BLUE);} });return button;
    }
	private JButton secondaryButton(String text, final Runnable action) {
		JButton button = button(text, action);button.setForeground(INK);button.setBackground(Color.WHITE);button.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(LINE), new EmptyBorder(9, 15, 9, 15)));return button;
    }
	private JButton button(String text, final Runnable action) {
		// Each click runs the given Runnable on the event dispatch thread.
		JButton button = new JButton(text);button.setFocusPainted(false);button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));button.addActionListener(new ActionListener(){ @Override public void actionPerformed(ActionEvent e){action.run();} });
		return button;
    }
	/**
	 * Example: with history [A], setting B gives [B, A]; setting A again leaves [B, A] unchanged
	 * but shows A in the field. The status text is reset every time.
	 */
	private void setCurrentPath(String path) {pathField.setText(path);if (!history.contains(path)) history.add(0, path);historyList.setListData(history.toArray(new String[history.size()]));status.setText("Chemin actualisé");}
	/**
	 * This copies whatever the field currently shows; the null owner means no callback fires when
	 * another program replaces the clipboard contents.
	 */
	private void copyPath() {Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(pathField.getText()), null);status.setText("✓ Chemin copié dans le presse-papiers");}
	private void openFolder() {
        // An unsupported platform throws on purpose so that it reaches the same catch and warning
        // dialog as a failed open, such as a folder that no longer exists. The status changes only
        // on success.
        try { if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) throw new UnsupportedOperationException(); 
              Desktop.getDesktop().open(new File(pathField.getText()));status.setText("Dossier ouvert");}
		catch (Exception ex) {JOptionPane.showMessageDialog(this, "Impossible d’ouvrir ce dossier sur ce système.", "Ouverture impossible", JOptionPane.WARNING_MESSAGE);}
    }
	private void bindShortcuts() {
		// The menu shortcut mask is Ctrl on Windows and Linux and Command on macOS;
		// WHEN_IN_FOCUSED_WINDOW makes both keys work whichever child component has focus.
		JComponent root = getRootPane();root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "copy");
        root.getActionMap().put("copy", new AbstractAction(){private static final long serialVersionUID = 1L; @Override public void actionPerformed(ActionEvent e){copyPath();}});
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "open");
        root.getActionMap().put("open", new AbstractAction(){private static final long serialVersionUID = 1L;@Override public void actionPerformed(ActionEvent e){openFolder();}});
    }
}
