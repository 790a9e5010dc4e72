/*
 * Stand-in for the host program's MyPanel, which is not part of this project: a JPanel that,
 * with render mode on, tiles a texture image from the classpath as its background.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class MyPanel extends JPanel {
   private Image   texture    = null;
   private boolean renderMode = false;

   public MyPanel() {
   }

   public MyPanel(LayoutManager layout) {
      super(layout);
   }

   /** Loads the named image from the classpath; a name that is not found leaves no texture. */
   public void setTexture(String name) {
      URL url = getClass().getClassLoader().getResource(name);
      texture = url == null ? null : new ImageIcon(url).getImage();
      repaint();
   }

   public void useRenderMode(boolean on) {
      renderMode = on;
      repaint();
   }

   protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      if (!renderMode || texture == null) {
         return;
      }
      int w = texture.getWidth(this), h = texture.getHeight(this);
      if (w <= 0 || h <= 0) {
         return;
      }
      for (int y = 0; y < getHeight(); y += h) {
         for (int x = 0; x < getWidth(); x += w) {
            g.drawImage(texture, x, y, this);
         }
      }
   }
}
