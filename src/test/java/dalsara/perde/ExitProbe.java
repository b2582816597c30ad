package dalsara.perde;

import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/** Child process for the exit test: starts Perde, then presses ESC or clicks "Kapat". Exits 3 if still alive. */
public class ExitProbe {
    public static void main(String[] args) throws Exception {
        Perde.main(new String[0]);
        SwingUtilities.invokeAndWait(() -> {});
        if (args[0].equals("ESC")) {
            for (int i = 0; i < 50 && Window.getWindows()[0].getFocusOwner() == null; i++) Thread.sleep(100);
            Robot r = new Robot();
            r.keyPress(KeyEvent.VK_ESCAPE); r.keyRelease(KeyEvent.VK_ESCAPE);
        } else SwingUtilities.invokeLater(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JWindow bar)
                    for (var c : bar.getContentPane().getComponents())
                        if (c instanceof AbstractButton b && "Kapat".equals(b.getText())) b.doClick(0);
        });
        Thread.sleep(10000);
        System.exit(3);
    }
}
