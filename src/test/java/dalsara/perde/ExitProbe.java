package dalsara.perde;

import java.awt.Robot;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

/** Child process for the exit test: starts Perde, then presses ESC or clicks "Kapat". Exits 3 if still alive. */
public class ExitProbe {
    public static void main(String[] args) throws Exception {
        Perde p = PerdeTest.start();
        if (args[0].equals("ESC")) {
            for (int i = 0; i < 50 && p.frame.getFocusOwner() == null; i++) Thread.sleep(100);
            Robot r = new Robot();
            r.keyPress(KeyEvent.VK_ESCAPE); r.keyRelease(KeyEvent.VK_ESCAPE);
        } else SwingUtilities.invokeLater(() -> PerdeTest.button(p, "Kapat").doClick(0));
        Thread.sleep(10000);
        System.exit(3);
    }
}
