/*
 * Builds a Swing panel that deals or rolls distinct numbers: entering a count in the cards/sides
 * field fills the available list with 1 up to that count, the slider and its text field pick how
 * many to draw, and Deal/Roll moves that many random, non-repeating values into the dealt list and
 * shows them as text. Random values come from WerksPlugIn.parseExpr with a "{dN}" expression, and
 * a result can be broadcast to chat with a dice sound. numCards, both list models and the slider
 * maximum are shared state that the count field and Reset rebuild together. Components exist only
 * after initComponents runs, which the JFrame constructor and setParentFrame both call.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The <code>Dealer</code> class is a helper <code>MyPanel</code> to deal cards
 * or roll dice.
 */
public class Dealer extends MyPanel {
   private Frame               parent      = null;
   private JFrame              frame       = null;
   /**
    * Holds the numbers not yet drawn, as Integer objects, so deal() can remove a drawn value by
    * equality; dListModel below holds the ones already dealt.
    */
   private DefaultListModel    aListModel  = new DefaultListModel();
   private DefaultListModel    dListModel  = new DefaultListModel();
   private JList               aList       = new JList(aListModel);
   private JList               dList       = new JList(dListModel);
   private JLabel              aLabel      = null;
   private JTextField          cText       = null;
   private JTextArea           rText       = null;
   private JSlider             nSlider     = null;
   private JTextField          nText       = null;
   /**
    * Current deck size; both setAvailable and the "{d" + numCards + "}" expression in deal() use
    * it, so it must change together with the slider maximum and the available list.
    */
   private int                 numCards    = 0;
   /**
    * Only broadcastYes is read, in deal(); the button group keeps the two choices exclusive,
    * starting on No.
    */
   private JRadioButton        broadcastYes;
   private JRadioButton        broadcastNo;
   
	/**
	 * Drops the references to the components and models when the panel is collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		parent = null;
		frame = null;
		aLabel = null;
		cText = null;
		rText = null;
		nSlider = null;
		aListModel = null;
		dListModel = null;
		aList = null;
		dList = null;
	}

	/**
	 * Builds no components; setParentFrame must be called afterwards to lay out the panel.
	 */
	public Dealer() {
    }

   public static int getType() {
      return 2;
   }

   public static String getDescription() {
      return "Dealer";
   }

   /**
    * No frame is stored here, so close() does nothing for a panel set up this way.
    */
   public void setParentFrame(Frame parent) {
      this.parent = parent;
      setLayout(new BorderLayout());
      initComponents();
   }

   /**
    * The listener reads this Dealer's parent when centering, while the Dealer it creates has no
    * parent of its own.
    */
   public JMenuItem getMenuItem() {
      JMenuItem item = new JMenuItem("New Dealer");
      item.setMnemonic('D');
      item.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
         	// Each menu use opens a separate Dealer window. Its frame belongs to the new Dealer
         	// alone, so closing it or pressing its Close button disposes that window only.
         	JFrame frame = new JFrame("Dealer");
         	Dealer dealer = new Dealer(frame);
         	frame.getContentPane().setLayout(new BorderLayout());
         	frame.getContentPane().add(dealer, BorderLayout.CENTER);
         	frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
         	frame.addWindowListener(new WindowAdapter() {
         		public void windowClosing(WindowEvent e) {
         			dealer.close();
         		}
         	});
         	frame.pack();
            // Centers the packed window over the parent, or over the whole screen when there is
            // none; for a parent at x=100 with width 800 and a window width of 400, x becomes 100
            // + (800 - 400) / 2 = 300.
            Rectangle rectP, rectC;
            rectC = frame.getBounds();
            if (parent != null)
               rectP = parent.getBounds();
            else {
               rectP = new Rectangle();
               rectP.y = 0;
               rectP.x = 0;
               rectP.width = Toolkit.getDefaultToolkit().getScreenSize().width;
               rectP.height = Toolkit.getDefaultToolkit().getScreenSize().height;
            }
            frame.setLocation(rectP.x + (rectP.width - rectC.width) / 2, rectP.y
                  + (rectP.height - rectC.height) / 2);
         	frame.setVisible(true);
         }
      });
      return item;
   }

   public String getCampaignTabName() {
      return "Dealer";
   }

   /**
    * Keeps the frame so close() and the Close button can hide and dispose it.
    */
   public Dealer(JFrame frame) {
      this.frame = frame;
      initComponents();
   }

   /**
    * Builds three textured areas: the controls at the top, the available and dealt lists side by
    * side in the center, and the last result with the Close button at the bottom.
    */
   private void initComponents() {
      MyPanel dealPanel = new MyPanel(new BorderLayout()), northPanel;

      setLayout(new BorderLayout());

      setTexture("tex6.gif");
      useRenderMode(true);

      // Init north panel
      northPanel = new MyPanel();
      northPanel.setTexture("tex6.gif");
      northPanel.useRenderMode(true);

      northPanel.add(new JLabel("Number of cards/sides: "));

      cText = new JTextField(5);
      // Text that is not a number parses as 0, which gives an empty deck and a slider maximum of
      // 0.
      cText.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            String msg = cText.getText();
            int tmp = 0;

            try {
               tmp = Integer.parseInt(msg);
            } catch (NumberFormatException ex) {
            }
            // Rebuilds the deck only when the value is unusable or differs from numCards, so
            // entering the same count again keeps the current deal; entering 6 over a deck of 10
            // clears the dealt list and refills the available list with 1 to 6.
            if (msg == null || msg.equals("") || tmp <= 0 || tmp != numCards) {
               dListModel.clear();
               nSlider.setMaximum(tmp);
               numCards = tmp;
               aLabel.setText("Available (" + numCards + ")");
               setAvailable();
               rText.setText(null);
            }
         }
      });
      northPanel.add(cText);

      JButton tmpButton = new JButton("Reset");
      tmpButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            String msg = cText.getText();
            int tmp = 0;

            try {
               tmp = Integer.parseInt(msg);
            } catch (NumberFormatException ex) {
            }
            // Unlike the count field, Reset always empties the dealt list and refills the
            // available list, even when the count is unchanged.
            if (msg == null || msg.equals("") || tmp <= 0 || tmp != numCards) {
               numCards = tmp;
               nSlider.setMaximum(tmp);
            }
            aLabel.setText("Available (" + numCards + ")");
            dListModel.clear();
            setAvailable();
            rText.setText(null);
         }
      });
      northPanel.add(tmpButton);

      northPanel.add(new JLabel("Broadcast: "));
      ButtonGroup bGroup = new ButtonGroup();
      broadcastYes = new JRadioButton("Yes");
      broadcastYes.setOpaque(false);
      bGroup.add(broadcastYes);
      northPanel.add(broadcastYes);
      broadcastNo = new JRadioButton("No", true);
      broadcastNo.setOpaque(false);
      bGroup.add(broadcastNo);
      northPanel.add(broadcastNo);

      dealPanel.add(northPanel, BorderLayout.NORTH);

      // Init south panel
      MyPanel southPanel = new MyPanel();
      southPanel.setTexture("tex6.gif");
      southPanel.useRenderMode(true);

      southPanel.add(new JLabel("Number to deal/roll: "));

      // Starts with range and value 0; the count field and Reset set the maximum to the deck size.
      nSlider = new JSlider(0, 0, 0);
      nSlider.setSnapToTicks(true);
      nSlider.setOpaque(false);
      // Mirrors the slider into nText so the two always show the same number.
      nSlider.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent e) {
            nText.setText(Integer.toString(nSlider.getValue()));
         }
      });
      southPanel.add(nSlider);

      nText = new JTextField("0", 4);
      nText.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            int tmp = 0;

            try {
               tmp = Integer.parseInt(nText.getText());
            } catch (NumberFormatException ex) {
            }
            // Clamps the typed value into 0..numCards; with a deck of 6, typing 9 sets the slider
            // to 6 and text that is not a number sets it to 0, and the slider listener then
            // rewrites nText.
            if (tmp < 0) {
               tmp = 0;
            } else if (tmp > numCards) {
               tmp = numCards;
            }
            nSlider.setValue(tmp);
         }
      });
      southPanel.add(nText);

      tmpButton = new JButton("Deal/Roll");
      tmpButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            deal();
         }
      });
      southPanel.add(tmpButton);

      dealPanel.add(southPanel, BorderLayout.SOUTH);
      add(dealPanel, BorderLayout.NORTH);

      // Center panel
      MyPanel centerPanel = new MyPanel();
      centerPanel.setTexture("tex6.gif");
      centerPanel.useRenderMode(true);
      centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
      MyPanel tmpPanel = new MyPanel(new BorderLayout());
      tmpPanel.setTexture("tex6.gif");
      tmpPanel.useRenderMode(true);
      aLabel = new JLabel("Available (" + numCards + ")");
      tmpPanel.add(aLabel, BorderLayout.NORTH);
      JScrollPane scroller = new JScrollPane(aList);
      scroller.setPreferredSize(new Dimension(200, 200));
      tmpPanel.add(scroller, BorderLayout.CENTER);
      centerPanel.add(tmpPanel);
      tmpPanel = new MyPanel(new BorderLayout());
      tmpPanel.setTexture("tex6.gif");
      tmpPanel.useRenderMode(true);
      tmpPanel.add(new JLabel("Dealt/Rolled"), BorderLayout.NORTH);

      scroller = new JScrollPane(dList);
      scroller.setPreferredSize(new Dimension(200, 200));

      tmpPanel.add(scroller, BorderLayout.CENTER);
      centerPanel.add(tmpPanel);

      add(centerPanel, BorderLayout.CENTER);

      MyPanel panel = new MyPanel(new BorderLayout());
      panel.setTexture("tex6.gif");
      panel.useRenderMode(true);
      MyPanel southPanel1 = new MyPanel(new BorderLayout());
      southPanel1.setTexture("tex6.gif");
      southPanel1.useRenderMode(true);
      southPanel1.setBorder(BorderFactory.createEmptyBorder(4, 2, 4, 2));
      southPanel1.add(new JLabel("Last deal/roll"), BorderLayout.NORTH);

      rText = new JTextArea(3, 40);
      southPanel1.add(rText, BorderLayout.CENTER);
      panel.add(southPanel1, BorderLayout.CENTER);
      MyPanel southPanel2 = new MyPanel(new BorderLayout());
      southPanel2.setTexture("tex6.gif");
      southPanel2.useRenderMode(true);
      southPanel2.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));

      tmpButton = new JButton("Close");
      tmpButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            close();
         }
      });
      southPanel2.add(tmpButton, BorderLayout.SOUTH);
      southPanel1.add(southPanel2, BorderLayout.EAST);
      add(panel, BorderLayout.SOUTH);
   }

   /**
    * Does nothing while frame is null.
    */
   private void close() {
      if (frame != null) {
         frame.setVisible(false);
         frame.dispose();
      }
   }

   /**
    * Fills the list with 1 to numCards in order; a count of 0 or less leaves it empty.
    */
   private void setAvailable() {
      aListModel.clear();
      for (int i = 0; i < numCards; i++) {
         aListModel.addElement(new Integer(i + 1));
      }
   }

   /**
    * Deals num distinct values from the deck of numCards that the available list was filled from,
    * moves them from the available list to the dealt list, and shows them; nothing changes if the
    * text in cText is not a number.
    */
   private void deal() {
      int num = nSlider.getValue(), nDeck = 0;
      int drawn = 0;

      // Parse deck value
      try {
         // The parsed value serves only as a check; the draws use numCards, which is set when the
         // count is entered or Reset is pressed.
         nDeck = Integer.parseInt(cText.getText());
      } catch (NumberFormatException e) {
         JOptionPane.showMessageDialog(parent, "Invalid value for cards/sides");
         return;
      }

      StringBuffer rollString = new StringBuffer();
      String error = null;
      ArrayList tmpList = new ArrayList();

      // Caps the request at what is left; with 10 cards, 8 dealt and 5 requested, num becomes 2
      // and a note is added below the result.
      if (aListModel.size() < num) {
         error = " Not enough available, reduced to " + aListModel.size();
         num = aListModel.size();
      } else if (aListModel.size() == 0) {
         rollString.append("None available.");
         num = 0;
      }

      // Repeats draws until num distinct values are accepted; a draw that repeats a value already
      // taken in this deal or in an earlier one is thrown away and drawn again.
      while (num > 0) {
         Object expr[] = new Object[4];

         try {
            // The drawn number is read from slot 3 of the array that parseExpr fills; any failure
            // prints the trace and returns before the lists or the result text change.
            WerksPlugIn.parseExpr("{d" + numCards + "}", expr);
            drawn = ((Integer) expr[3]).intValue();
         } catch (Exception e) {
            e.printStackTrace();
            return;
         }

         boolean go = true;
         Iterator iter = tmpList.iterator();
         Integer tmpInt = null;

         while (iter.hasNext()) {
            if (((Integer) iter.next()).intValue() == drawn) {
               go = false;
               break;
            }
         }
         if (go) {
            Enumeration enumeration = dListModel.elements();
            go = true;
            while (enumeration.hasMoreElements()) {
               if (((Integer) enumeration.nextElement()).intValue() == drawn) {
                  go = false;
                  break;
               }
            }
            if (go) {
               num--;
               tmpInt = new Integer(drawn);
               // Removes the matching Integer by equality, since the model holds separate Integer
               // objects with the same values.
               aListModel.removeElement(tmpInt);
               tmpList.add(tmpInt);
            }
         }
      }

      Object[] dealtValues = tmpList.toArray();
      // Sorts the drawn Integers in ascending order before they go into the dealt list, so a draw
      // of 7, 2, 5 shows as "2, 5, 7".
      Arrays.sort(dealtValues);

      for (int i = 0; i < dealtValues.length; i++) {
         Integer tmpInt = (Integer) dealtValues[i];
         dListModel.addElement(tmpInt);
         // Puts a comma before each value after the first, or after "None available." when that
         // text is already present.
         if (rollString.length() > 0) {
            rollString.append(", " + tmpInt);
         } else {
            rollString.append(tmpInt);
         }
      }

      aLabel.setText("Available (" + aListModel.size() + ")");
      if (error != null) {
         // The reduction note follows the values on its own line, so the broadcast text includes
         // it.
         rollString.append("\n" + error);
      }
      rText.setText(rollString.toString());
      // Broadcasts the same text shown in the result area, only when Yes is selected.
      if (broadcastYes.isSelected()) {
    	  sendChatMsg(rollString.toString());
      }
   }

   /**
    * Plays the dice sound, then sends the text to chat; any exception from either call is printed
    * and not passed on, so a failed broadcast leaves the deal as made.
    */
   private void sendChatMsg(String msg) {
		try {
			WerksPlugIn.playSound(true, true, "sounds/dice.wav");
			WerksPlugIn.sendChatMessage(true, null, msg, true, true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
   }
}
