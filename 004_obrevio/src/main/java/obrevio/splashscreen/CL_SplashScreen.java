package obrevio.splashscreen;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * The window shown while the program starts. CL_AsyncImageLoader puts the splash image in it.
 */
public class CL_SplashScreen extends JFrame {
    private static final long serialVersionUID = 1L;
    private final JLabel picture = new JLabel();

    public CL_SplashScreen() {
        add(picture);
    }

    /**
     * Gives the window this size and centres it on the screen.
     */
    public void positionAtCenter(int width, int height) {
        setSize(width, height);
        setLocationRelativeTo(null);
    }

    /**
     * Shows the image; the window takes its size and stays centred. Called on the event thread.
     */
    public void setImage(Image image) {
        picture.setIcon(new ImageIcon(image));
        positionAtCenter(image.getWidth(null), image.getHeight(null));
    }
}
