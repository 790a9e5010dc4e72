/*
 * Stand-in for the host program, which is not part of this project: it does the host's part to
 * start the plug-in, a frame whose menu holds the Dealer's menu item and whose one tab holds a
 * Dealer. Closing the frame ends the program.
 */
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;

public class Host {
   public static void main(String[] args) {
      JFrame frame = new JFrame("Host");
      Dealer dealer = new Dealer();
      dealer.setParentFrame(frame);

      JMenu menu = new JMenu("Plug-ins");
      menu.add(dealer.getMenuItem());
      JMenuBar bar = new JMenuBar();
      bar.add(menu);
      frame.setJMenuBar(bar);

      JTabbedPane tabs = new JTabbedPane();
      tabs.addTab(dealer.getCampaignTabName(), dealer);
      frame.getContentPane().add(tabs);
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.pack();
      frame.setVisible(true);
   }
}
