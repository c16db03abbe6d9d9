/*
 * Shows a full-screen canvas with a white background, the splash image centred, and one blue line
 * of text above and one below it. Pressing any key moves on to the settings through
 * SoftClock.showSettings.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutScreen extends Canvas {

    private SoftClock midlet;
    private Image splashImage;

    public AboutScreen(SoftClock midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        try {
            splashImage = Image.createImage("/splash.png");
        } catch (IOException ex) {
        }
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        // Centring example: on a 240-pixel-wide screen with a 200-pixel image, x = (240-200)/2 =
        // 20.
        graphics.drawImage(splashImage, (getWidth() - splashImage.getWidth()) / 2,
                (getHeight() - splashImage.getHeight()) / 2, 0);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        graphics.setColor(0, 0, 255);
        String text = "Иванов И. И.";
        // Its top edge is one font height above the top of the image, so the text ends where the
        // image begins.
        graphics.drawString(text, (getWidth() - graphics.getFont().stringWidth(text)) / 2,
                (getHeight() - splashImage.getHeight()) / 2 - graphics.getFont().getHeight(),
                0);

        graphics.setColor(0, 0, 255);
        text = "г. Энск, 2007";
        graphics.drawString(text, (getWidth() - graphics.getFont().stringWidth(text)) / 2,
                (getHeight() - splashImage.getHeight()) / 2 + splashImage.getHeight(),
                0);
    }

    public final void keyPressed(int keyCode) {
        midlet.showSettings();
    }

}
