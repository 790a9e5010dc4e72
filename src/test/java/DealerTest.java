/*
 * Tests a Dealer set up the way Host sets it up. Each test builds a fresh host frame and Dealer,
 * drives the Dealer's own text fields, slider and buttons, and reads its private fields back by
 * reflection to check the lists, label, result text and slider range. Helpers find buttons by
 * their text anywhere in a container tree, and find the window a menu item opens by comparing the
 * window list before and after the click.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drives a Dealer set up as the host sets it up, through its own controls. */
class DealerTest {
   private JFrame host;
   private Dealer dealer;

   @BeforeEach
   void setUp() {
      host = new JFrame("Host");
      // Fixed bounds give the centring check known numbers: x 100, y 50, width 800, height 600.
      host.setBounds(100, 50, 800, 600);
      dealer = new Dealer();
      // Wired as Host does it; the windows opened from the menu item are expected to be centred on
      // this frame.
      dealer.setParentFrame(host);
   }

   @AfterEach
   void tearDown() {
      // Window.getWindows lists the host and every window opened through the menu item, so all are
      // disposed and none carries into the next test.
      for (Window w : Window.getWindows()) {
         w.dispose();
      }
   }

   @Test
   void enteringCardsFillsAvailableAndClearsTheDeal() {
      enter(dealer, "cText", "6");
      deal(dealer, 2);
      enter(dealer, "cText", "4");
      // After dealing 2 of 6, a new count of 4 committed with Enter rebuilds the deck as 1 to 4
      // and empties the deal and result text, with the slider range matched to the deck.
      assertEquals(List.of(1, 2, 3, 4), list(dealer, "aListModel"));
      assertEquals("Available (4)", this.<JLabel>get(dealer, "aLabel").getText());
      assertEquals(List.of(), list(dealer, "dListModel"));
      assertEquals("", this.<JTextArea>get(dealer, "rText").getText());
      assertEquals(4, this.<JSlider>get(dealer, "nSlider").getMaximum());
   }

   @Test
   void enteringTheSameCountKeepsTheDealAndTextThatIsNoNumberCountsAsZero() {
      enter(dealer, "cText", "5");
      deal(dealer, 2);
      enter(dealer, "cText", "5");
      assertEquals(2, list(dealer, "dListModel").size());
      assertEquals(3, list(dealer, "aListModel").size());

      enter(dealer, "cText", "abc");
      assertEquals(List.of(), list(dealer, "aListModel"));
      assertEquals(List.of(), list(dealer, "dListModel"));
      assertEquals("Available (0)", this.<JLabel>get(dealer, "aLabel").getText());
      assertEquals(0, this.<JSlider>get(dealer, "nSlider").getMaximum());
   }

   @Test
   void resetRefillsAvailableAndTakesANewCountWithoutEnter() {
      enter(dealer, "cText", "5");
      deal(dealer, 3);
      button(dealer, "Reset").doClick();
      assertEquals(List.of(1, 2, 3, 4, 5), list(dealer, "aListModel"));
      assertEquals(List.of(), list(dealer, "dListModel"));
      assertEquals("", this.<JTextArea>get(dealer, "rText").getText());

      // Set without an action event, like typing without Enter; Reset still takes the 3.
      this.<JTextField>get(dealer, "cText").setText("3");
      button(dealer, "Reset").doClick();
      assertEquals(List.of(1, 2, 3), list(dealer, "aListModel"));
      assertEquals("Available (3)", this.<JLabel>get(dealer, "aLabel").getText());
   }

   @Test
   void numberToDealIsClampedAndFollowsTheSlider() {
      enter(dealer, "cText", "10");
      JSlider slider = get(dealer, "nSlider");
      enter(dealer, "nText", "12");
      assertEquals(10, slider.getValue());
      // Entries outside 0 to the deck size are clamped: 12 gives 10 and -3 gives 0.
      enter(dealer, "nText", "-3");
      assertEquals(0, slider.getValue());
      slider.setValue(4);
      assertEquals("4", this.<JTextField>get(dealer, "nText").getText());
   }

   @Test
   void dealMovesDistinctValuesAndListsThemInOrder() {
      enter(dealer, "cText", "10");
      deal(dealer, 4);
      List<Object> dealt = list(dealer, "dListModel");
      List<Object> available = list(dealer, "aListModel");
      assertEquals(4, dealt.size());
      assertEquals(4, dealt.stream().distinct().count());
      assertTrue(Collections.disjoint(dealt, available));
      assertEquals(6, available.size());
      assertEquals("Available (6)", this.<JLabel>get(dealer, "aLabel").getText());
      List<Object> sorted = new ArrayList<>(dealt);
      // A null comparator sorts by natural order, so equality shows the deal is listed in
      // ascending order.
      sorted.sort(null);
      assertEquals(dealt, sorted);
      assertEquals(String.join(", ", dealt.stream().map(String::valueOf).toList()),
            this.<JTextArea>get(dealer, "rText").getText());

      // A new count typed without Enter leaves the deck as it is.
      this.<JTextField>get(dealer, "cText").setText("1000");
      deal(dealer, 6);
      assertEquals(List.of(), list(dealer, "aListModel"));
      // Only the ten original values can be dealt, so all ten dealt values must be at most 10,
      // even though 1000 was typed.
      assertEquals(10, list(dealer, "dListModel").stream().filter(v -> (Integer) v <= 10).count());
   }

   @Test
   void dealingMoreThanRemainDealsWhatIsLeftAndNoneAvailableIsSaid() {
      enter(dealer, "cText", "5");
      deal(dealer, 3);
      // toArray copies, so this keeps the 2 values left even after the next deal changes the
      // model.
      List<Object> left = list(dealer, "aListModel");
      deal(dealer, 3);
      assertEquals(List.of(), list(dealer, "aListModel"));
      // Asking for 3 with 2 left deals both and appends the reduction note.
      assertEquals(left.get(0) + ", " + left.get(1) + "\n Not enough available, reduced to 2",
            this.<JTextArea>get(dealer, "rText").getText());

      deal(dealer, 0);
      // With nothing left, a deal only reports this message and leaves all 5 cards dealt.
      assertEquals("None available.", this.<JTextArea>get(dealer, "rText").getText());
      assertEquals(5, list(dealer, "dListModel").size());
   }

   @Test
   void broadcastSendsTheDealToChatOnlyWithYes() {
      enter(dealer, "cText", "8");
      PrintStream out = System.out;
      ByteArrayOutputStream sent = new ByteArrayOutputStream();
      // Standard output is swapped because chat messages are printed there; the finally block
      // restores it for later tests.
      System.setOut(new PrintStream(sent, true));
      try {
         deal(dealer, 2);
         assertFalse(sent.toString().contains("[chat]"));
         button(dealer, "Yes").doClick();
         deal(dealer, 2);
      } finally {
         System.setOut(out);
      }
      // Checked after restoring output: the second deal's result text must appear as a chat line.
      assertTrue(sent.toString().contains("[chat] " + this.<JTextArea>get(dealer, "rText").getText()));
   }

   @Test
   void menuItemOpensAWorkingDealerCentredOnTheHost() {
      JFrame window = open(dealer.getMenuItem());
      assertEquals("Dealer", window.getTitle());
      assertTrue(window.isShowing());
      // Centred on the host: for a window 400 wide, x = 100 + (800 - 400) / 2 = 300.
      assertEquals(100 + (800 - window.getWidth()) / 2, window.getX());
      assertEquals(50 + (600 - window.getHeight()) / 2, window.getY());
      Dealer inWindow = (Dealer) window.getContentPane().getComponent(0);
      enter(inWindow, "cText", "6");
      deal(inWindow, 2);
      assertEquals(2, list(inWindow, "dListModel").size());
   }

   @Test
   void eachDealerWindowClosesOnlyItself() {
      JMenuItem newDealer = dealer.getMenuItem();
      JFrame first = open(newDealer);
      JFrame second = open(newDealer);

      // Clicking Close on the test's own Dealer, which was not opened in a window, must leave both
      // windows open.
      button(dealer, "Close").doClick();
      assertTrue(first.isShowing());
      assertTrue(second.isShowing());

      // Dispatched as the window's close box would dispatch it; only first may be disposed, and
      // isDisplayable turning false confirms that.
      first.dispatchEvent(new WindowEvent(first, WindowEvent.WINDOW_CLOSING));
      assertFalse(first.isDisplayable());
      assertTrue(second.isShowing());

      button(second, "Close").doClick();
      assertFalse(second.isDisplayable());
   }

   /** Clicks the menu item and returns the window it opened. */
   private JFrame open(JMenuItem newDealer) {
      // Snapshot taken before the click; the new window is the one absent from it.
      List<Window> before = Arrays.asList(Window.getWindows());
      newDealer.doClick();
      try {
         // Waits until the event queue is idle, so the window the click opened exists before the
         // scan; if no Robot can be created, the test fails.
         new Robot().waitForIdle();
      } catch (AWTException e) {
         throw new AssertionError(e);
      }
      for (Window w : Window.getWindows()) {
         if (!before.contains(w)) {
            return (JFrame) w;
         }
      }
      throw new AssertionError("no window opened");
   }

   private void enter(Dealer d, String field, String text) {
      JTextField f = get(d, field);
      f.setText(text);
      // postActionEvent runs the field's action listeners as Enter would; setText alone does not,
      // which other tests use to type without committing.
      f.postActionEvent();
   }

   private void deal(Dealer d, int num) {
      // The slider sets how many cards to deal; a value above its maximum is clamped by its model.
      this.<JSlider>get(d, "nSlider").setValue(num);
      button(d, "Deal/Roll").doClick();
   }

   private List<Object> list(Dealer d, String model) {
      return Arrays.asList(this.<DefaultListModel<?>>get(d, model).toArray());
   }

   @SuppressWarnings("unchecked")
   private <T> T get(Dealer d, String field) {
      try {
         // Reads a private field by name, so a renamed field fails the test with an
         // AssertionError.
         java.lang.reflect.Field f = Dealer.class.getDeclaredField(field);
         f.setAccessible(true);
         return (T) f.get(d);
      } catch (ReflectiveOperationException e) {
         throw new AssertionError(e);
      }
   }

   private static AbstractButton button(Container c, String text) {
      for (Component child : c.getComponents()) {
         // Searches depth-first and returns the first button whose text matches exactly, or null
         // when none does.
         if (child instanceof AbstractButton b && text.equals(b.getText())) {
            return b;
         }
         if (child instanceof Container inner) {
            AbstractButton found = button(inner, text);
            if (found != null) {
               return found;
            }
         }
      }
      return null;
   }
}
