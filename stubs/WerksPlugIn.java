/*
 * Stand-in for the host program's plug-in calls, which are not part of this project. Dice are
 * rolled for real; there is no sound device and no game server here, so a sound and a chat message
 * are printed to standard output instead.
 */
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WerksPlugIn {
   private static final Pattern DIE    = Pattern.compile("\\{d(\\d+)\\}");
   private static final Random  RANDOM = new Random();

   /**
    * Rolls a "{dN}" expression: a value from 1 to N is stored as an Integer in slot 3 of expr.
    * Any other text, or N of 0, throws.
    */
   public static void parseExpr(String text, Object[] expr) {
      Matcher m = DIE.matcher(text);
      if (!m.matches()) {
         throw new IllegalArgumentException("Not a die expression: " + text);
      }
      expr[3] = Integer.valueOf(RANDOM.nextInt(Integer.parseInt(m.group(1))) + 1);
   }

   public static void playSound(boolean a, boolean b, String file) {
      System.out.println("[sound] " + file);
   }

   /** Prints msg, the message the host would send to the game's chat. */
   public static void sendChatMessage(boolean a, String to, String msg, boolean b, boolean c) {
      System.out.println("[chat] " + msg);
   }
}
