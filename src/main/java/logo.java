/*
 * A full-screen splash canvas that loads a bundled PNG when constructed and paints it centred on a
 * black background, with a line of white text at the top left.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class logo extends Canvas {

    Image img;
    int x, y;

    public logo() {

        this.setFullScreenMode(true);

        try {

            img = Image.createImage("/files/logo.png");

        } catch (Exception ex) {
        }

    }

    public void paint(Graphics g) {

        g.setColor(0x000000);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        // Centres the image; for example, a 240-pixel-wide screen and a 100-pixel-wide image give
        // x = 70.
        x = (this.getWidth() - img.getWidth()) / 2;
        y = (this.getHeight() - img.getHeight()) / 2;
        g.drawImage(img, x, y, 0);

        g.setColor(255, 255, 255);
        g.drawString("tiago-corvel@mail.example", 5, 10, 0);

    }
}
