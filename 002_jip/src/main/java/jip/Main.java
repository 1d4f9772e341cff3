/*
 * Shows a desktop window with the machine's host name, local address and public IP address, after
 * a timed splash screen. main keeps the splash up for three seconds, may open a web page in the
 * browser, then builds the frame on the Swing event thread. The constructor lays out the cards and
 * at once calls refresh, which gathers the data on a SwingWorker and writes it into labels kept as
 * fields. done(), showFailure and copyToClipboard all work on those same labels. setLoading
 * brackets each lookup, disabling both buttons and animating the spinner until the worker
 * finishes.
 */
package jip;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import jip.constants.CL_Constants;
import jip.splashscreen.CL_AsyncImageLoader;
import jip.splashscreen.CL_SplashScreen;

public final class Main extends JFrame implements CL_Constants {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Palette shared by labels, buttons and the custom painters; SUCCESS and DANGER tint the
	 * status line after a lookup or a copy.
	 */
	private static final Color INK = new Color(24, 31, 48);
    private static final Color MUTED = new Color(100, 112, 133);
    private static final Color ACCENT = new Color(65, 105, 225);
    private static final Color SUCCESS = new Color(25, 145, 96);
    private static final Color DANGER = new Color(205, 63, 76);
    
    /**
     * The value labels are fields because the worker's done(), showFailure and copyToClipboard
     * read or rewrite them after layout; '—' stays until the first lookup succeeds.
     */
    private final JLabel publicIp = new JLabel("—", SwingConstants.CENTER);
    private final JLabel localIp = new JLabel("—");
    private final JLabel hostName = new JLabel("—");
    private final JLabel status = new JLabel("Prêt");
    /**
     * Buttons are built in field initializers, so they exist before buildContent places them and
     * before the constructor attaches listeners.
     */
    private final JButton refreshButton = button("Actualiser", ACCENT, Color.WHITE);
    private final JButton copyButton = button("Copier les informations", Color.WHITE, INK);
    private final Spinner spinner = new Spinner();
    
    /**
     * Result handed from the background thread to done(); its three final fields are set once in
     * the constructor.
     */
    private static final class NetworkInfo {
        final String hostName;
        final String localIp;
        final String publicIp;

        NetworkInfo(String hostName, String localIp, String publicIp) {
            this.hostName = hostName;
            this.localIp = localIp;
            this.publicIp = publicIp;
        }
    }

    /**
     * Progress ring driven by a Swing timer; it is visible and ticking only while setRunning(true)
     * is in effect.
     */
    private static final class Spinner extends JPanel {
        private static final long serialVersionUID = 1L;
		private final Timer timer;
        private int angle;

        Spinner() {
            setOpaque(false);
            // Every 45 ms the arc advances 14 degrees modulo 360, so 350 becomes 4. The timer
            // fires on the event thread, so angle is only touched there, alongside painting.
            timer = new Timer(45, e -> {
                angle = (angle + 14) % 360;
                repaint();
            });
        }

        void setRunning(boolean running) {
            setVisible(running);
            if (running) timer.start(); else timer.stop();
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            // Draws on a copy of the graphics, so the antialiasing and stroke changes end with
            // dispose and don't carry over to other components.
            Graphics2D g = (Graphics2D) graphics.create();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.setColor(new Color(65, 105, 225, 45));
            // The 3-pixel inset keeps the stroke inside the bounds: at the 24×24 size set in
            // buildPublicCard the ring spans a 17×17 box from (3,3). A faint full circle is drawn
            // first, then a 95-degree accent arc starting at angle.
            g.drawArc(3, 3, getWidth() - 7, getHeight() - 7, 0, 360);
            g.setColor(ACCENT);
            g.drawArc(3, 3, getWidth() - 7, getHeight() - 7, angle, 95);
            g.dispose();
        }
    }

    /**
     * Card background painted by hand because the panel is not opaque: a translucent shadow
     * shifted 4 pixels down, then the body in color with the given corner radius.
     */
    private static final class RoundedPanel extends JPanel {
        private static final long serialVersionUID = 1L;
		private final Color color;
        private final int radius;

        RoundedPanel(Color color, int radius) {
            this.color = color; this.radius = radius; setOpaque(false);
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            Graphics2D g = (Graphics2D) graphics.create();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(new Color(35, 50, 80, 12));
            g.fillRoundRect(1, 4, getWidth() - 2, getHeight() - 5, radius, radius);
            g.setColor(color);
            g.fillRoundRect(0, 0, getWidth(), getHeight() - 4, radius, radius);
            g.dispose();
            // Because the panel is not opaque, the superclass call doesn't fill over the rounded
            // shape just drawn.
            super.paintComponent(graphics);
        }
    }
    
    public static String m_sLang = "FRA";
	public static String m_sStyle = null;
  
	/**
	 * Working directory of the JVM, read once when the class is initialized.
	 */
	public static final String DEFAULT_JAR = System.getProperty( "user.dir" );

    public static void main( String[] args )
	{
		final CL_SplashScreen splash = new CL_SplashScreen();
		splash.setUndecorated(true);
		splash.positionAtCenter(1, 1);
		splash.setVisible(true);
		// The loader thread receives the splash and runs alongside the fixed wait below.
		CL_AsyncImageLoader thread = new CL_AsyncImageLoader( splash );
		thread.start();

		try
		{
		    // Blocks the main thread for three seconds, whatever the loader thread has done; an
		    // interrupt only cuts the wait short.
		    Thread.sleep(3000);
		}
		catch(InterruptedException e)
		{
		    e.printStackTrace();
		}
		splash.setVisible(false);
		
		Random rn = new Random();
		// nextInt(20) is 0 with a chance of 1 in 20, and the page opens only if the desktop
		// supports BROWSE. A failure to open is printed and ignored.
		if( ( rn.nextInt( 20 ) == 0 ) && Desktop.isDesktopSupported( ) && Desktop.getDesktop().isSupported( Desktop.Action.BROWSE ) )
		{
			try
			{
				Desktop.getDesktop( ).browse( new URI( "https://redirections.samplesoft.example/redirections.aspx?SOFTWARE=KC0" ) );
			}
			catch( Exception e )
			{
				e.printStackTrace( );
			}
		}
		rn = null;

        // The frame is created on the event dispatch thread after the UIManager tweaks, so those
        // defaults apply when the field initializers build components.
        SwingUtilities.invokeLater( new Runnable()
		{
			@Override
            public void run() 
			{
				configureLookAndFeel();
                new Main().setVisible(true);
            }
        });
    }

    public Main() 
	{
        super( "SampleSoft MyIP v2025.0.0" );
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setMinimumSize(new Dimension(560, 520));
        setSize(620, 560);
        setLocationRelativeTo(null);
        setContentPane(buildContent());
        // Listeners are attached after layout. refresh(null) starts the first lookup immediately;
        // passing null is fine because the event is never read.
        refreshButton.addActionListener(this::refresh);
        copyButton.addActionListener(this::copyToClipboard);
        refresh(null);
    }
    
    /**
     * Root layout: the heading stack goes north, the two cards centre, and the status text plus
     * buttons south.
     */
    private JPanel buildContent() 
    {
        JPanel root = new JPanel(new BorderLayout());
        root.setBackground(new Color(244, 247, 252));
        root.setBorder(new EmptyBorder(28, 34, 24, 34));

        JPanel heading = transparentPanel();
        heading.setLayout(new BoxLayout(heading, BoxLayout.Y_AXIS));
        JLabel eyebrow = label("SAMPLESOFT  •  MYIP", 12, Font.BOLD, ACCENT);
        JLabel title = label("Votre adresse IP, simplement.", 27, Font.BOLD, INK);
        JLabel subtitle = label("Consultez et partagez vos informations réseau en un clic.", 14,
                Font.PLAIN, MUTED);
        heading.add(eyebrow);
        heading.add(Box.createVerticalStrut(7));
        heading.add(title);
        heading.add(Box.createVerticalStrut(5));
        heading.add(subtitle);
        root.add(heading, BorderLayout.NORTH);

        JPanel body = transparentPanel();
        body.setLayout(new BoxLayout(body, BoxLayout.Y_AXIS));
        body.setBorder(new EmptyBorder(24, 0, 18, 0));
        body.add(buildPublicCard());
        body.add(Box.createVerticalStrut(15));
        body.add(buildNetworkCard());
        root.add(body, BorderLayout.CENTER);

        JPanel footer = transparentPanel();
        footer.setLayout(new BorderLayout(12, 0));
        status.setFont(new Font("SansSerif", Font.PLAIN, 12));
        status.setForeground(MUTED);
        footer.add(status, BorderLayout.WEST);
        JPanel actions = transparentPanel();
        actions.add(copyButton);
        // actions keeps JPanel's default FlowLayout, so the strut becomes an 8-pixel gap between
        // the two buttons.
        actions.add(Box.createHorizontalStrut(8));
        actions.add(refreshButton);
        footer.add(actions, BorderLayout.EAST);
        root.add(footer, BorderLayout.SOUTH);
        return root;
    }

    private JPanel buildPublicCard()
    {
        RoundedPanel card = new RoundedPanel(Color.WHITE, 22);
        card.setLayout(new BorderLayout());
        card.setBorder(new EmptyBorder(22, 25, 22, 25));
        JLabel caption = label("ADRESSE IP PUBLIQUE", 11, Font.BOLD, MUTED);
        card.add(caption, BorderLayout.NORTH);
        publicIp.setFont(new Font("SansSerif", Font.BOLD, 34));
        publicIp.setForeground(INK);
        publicIp.setBorder(new EmptyBorder(18, 0, 10, 0));
        card.add(publicIp, BorderLayout.CENTER);
        // Fixed at 24×24 in the EAST slot. While the spinner is hidden, BorderLayout gives it no
        // room and the address label widens.
        spinner.setPreferredSize(new Dimension(24, 24));
        card.add(spinner, BorderLayout.EAST);
        return card;
    }

    private JPanel buildNetworkCard()
    {
        RoundedPanel card = new RoundedPanel(Color.WHITE, 22);
        card.setLayout(new BoxLayout(card, BoxLayout.Y_AXIS));
        card.setBorder(new EmptyBorder(19, 25, 19, 25));
        card.add(infoRow("Nom de l’appareil", hostName));
        card.add(new Divider());
        card.add(infoRow("Adresse IP locale", localIp));
        return card;
       }
    
    /**
     * One name/value line: the caption sits on the left, and BorderLayout.EAST pushes the shared
     * value label, restyled here, to the right edge.
     */
    private JPanel infoRow(String name, JLabel value) 
    {
        JPanel row = transparentPanel();
        row.setLayout(new BorderLayout());
        row.setBorder(new EmptyBorder(10, 0, 10, 0));
        row.add(label(name, 13, Font.PLAIN, MUTED), BorderLayout.WEST);
        value.setFont(new Font("SansSerif", Font.BOLD, 14));
        value.setForeground(INK);
        row.add(value, BorderLayout.EAST);
        return row;
    }
    
    private void refresh(ActionEvent ignored) 
    {
        // Disabling both buttons first keeps a second worker from starting mid-lookup and prevents
        // copying labels that are about to change.
        setLoading(true);
        status.setText("Recherche des informations réseau…");
        new SwingWorker<NetworkInfo, Void>() {
            @Override
            protected NetworkInfo doInBackground() throws Exception 
            {
                // Runs off the event thread because getLocalHost and the HTTP calls can block. Any
                // exception they throw reaches done() wrapped in ExecutionException.
                InetAddress local = InetAddress.getLocalHost();
                return new NetworkInfo(local.getHostName(), local.getHostAddress(), fetchPublicIp());
            }

            @Override
            protected void done() 
            {
                // done() runs on the event thread, so labels are written directly. On failure,
                // host name and local address keep their previous text and only the public address
                // is replaced.
                try 
                {
                    NetworkInfo info = get();
                    hostName.setText(info.hostName);
                    localIp.setText(info.localIp);
                    publicIp.setText(info.publicIp);
                    status.setForeground(SUCCESS);
                    status.setText("Informations à jour");
                } 
                catch(InterruptedException ex) 
                {
                    Thread.currentThread().interrupt();
                    showFailure("Actualisation interrompue");
                } 
                catch(ExecutionException ex) 
                {
                    showFailure("Connexion impossible — vérifiez votre accès Internet");
                } 
                finally 
                {
                    // Re-enables the buttons and stops the spinner whatever the outcome.
                    setLoading(false);
                }
            }
        }.execute();
    }
    
    private static String fetchPublicIp() throws Exception 
    {
        // Try each service in turn until one returns a valid address. The system property
        // jip.services, comma-separated, replaces the list.
        String[] services = System.getProperty("jip.services", "https://api.ipify.org,https://checkip.amazonaws.com").split(",");
        // Only the most recent exception is kept, so a failure reports the last service that
        // threw.
        Exception lastError = null;
        for (String service : services) 
        {
            HttpURLConnection connection = null;
            try 
            {
                connection = (HttpURLConnection) new URL(service).openConnection();
                // Each attempt's connect and read are bounded by 5 seconds, so with the two
                // default services a failing lookup can wait about 20 seconds.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestProperty("User-Agent", "SampleSoft-MyIP/2025.0.0");
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) 
                {
                    String value = reader.readLine();
                    if (value != null && value.trim().matches("[0-9a-fA-F:.]+"))
                        return value.trim();
                }
            } 
            catch (Exception ex) 
            {
                lastError = ex;
            } 
            finally 
            {
                // Disconnects on success, failure or rejected content alike, before the next
                // service is tried.
                if (connection != null) connection.disconnect();
            }
        }
        // If every service answered but none matched, lastError is still null and a generic
        // exception is raised; otherwise the last captured error is rethrown.
        throw lastError == null ? new IllegalStateException("Aucune réponse valide") : lastError;
    }
    
    private void copyToClipboard(ActionEvent ignored) 
    {
        String text = "MyIP : " + hostName.getText() + " / " + localIp.getText() + " / " + publicIp.getText();
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
        status.setForeground(SUCCESS);
        status.setText("Informations copiées dans le presse-papiers");
    }
    
    private void showFailure(String message) 
    {
        // Replaces only the public address. The status text takes the message in the danger colour
        // until the next refresh or copy.
        publicIp.setText("Indisponible");
        status.setForeground(DANGER);
        status.setText(message);
    }

    private void setLoading(boolean loading) 
    {
        refreshButton.setEnabled(!loading);
        copyButton.setEnabled(!loading);
        spinner.setRunning(loading);
    }
    
    private static void configureLookAndFeel() 
    {
        // Must run before components are created, since the transparent focus colour and the panel
        // background are read from UIManager defaults when each component installs its UI.
        UIManager.put("Button.focus", new Color(0, 0, 0, 0));
        UIManager.put("Panel.background", new Color(244, 247, 252));
    }
        
    private static JLabel label(String text, int size, int style, Color color) 
    {
        JLabel label = new JLabel(text);
        label.setFont(new Font("SansSerif", style, size));
        label.setForeground(color);
        return label;
    }
    
    private static JButton button(String text, Color background, Color foreground) 
    {
        JButton button = new JButton(text);
        button.setFont(new Font("SansSerif", Font.BOLD, 13));
        button.setForeground(foreground);
        button.setBackground(background);
        button.setOpaque(true);
        button.setFocusPainted(false);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // White buttons get a light grey outline so they stand out from the white card. Coloured
        // buttons use their own colour as the outline. The inner padding is 10×16.
        button.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(background.equals(Color.WHITE) ? new Color(215, 222, 234) : background, 1),
                new EmptyBorder(10, 16, 10, 16)));
        return button;
    }
    
    private static JPanel transparentPanel() 
    {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        return panel;
    }
    
    private static final class Divider extends JPanel 
    {
        private static final long serialVersionUID = 1L;
		/**
		 * A maximum height of 1 stops the vertical BoxLayout in the network card from stretching
		 * the divider.
		 */
		Divider() { setOpaque(false); setMaximumSize(new Dimension(Integer.MAX_VALUE, 1)); }
        
        @Override
        protected void paintComponent(Graphics g) 
        {
            // Draws a one-pixel light line across the full width at the top edge; no background is
            // filled because the panel is not opaque.
            g.setColor(new Color(230, 234, 242));
            g.drawLine(0, 0, getWidth(), 0);
        }
    }        
}
