/* Stand-in for torn.gui.img.ImageViewer of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui.img;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

/** Shows an image centred, scaled down (keeping its proportions) when it is bigger than the view. */
public class ImageViewer extends JComponent {
    private Image image;

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
        repaint();
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image == null)
            return;
        int w = image.getWidth(this), h = image.getHeight(this);
        if (w <= 0 || h <= 0)
            return;
        double scale = Math.min(1.0, Math.min((double) getWidth() / w, (double) getHeight() / h));
        int sw = (int) (w * scale), sh = (int) (h * scale);
        g.drawImage(image, (getWidth() - sw) / 2, (getHeight() - sh) / 2, sw, sh, this);
    }
}
