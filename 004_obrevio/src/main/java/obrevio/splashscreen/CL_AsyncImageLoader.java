package obrevio.splashscreen;

import java.awt.Image;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

/**
 * Loads the splash image off the event thread, then hands it to the splash on the event thread.
 * A failure is printed and the start goes on without the image.
 */
public class CL_AsyncImageLoader extends Thread {
    private final CL_SplashScreen splash;

    public CL_AsyncImageLoader(CL_SplashScreen splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        try {
            final Image image = ImageIO.read(CL_AsyncImageLoader.class.getResource("splash.png"));
            SwingUtilities.invokeLater(() -> splash.setImage(image));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
