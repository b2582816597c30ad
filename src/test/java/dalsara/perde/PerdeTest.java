/*
 * Drives Perde end to end. start runs Perde.main, then finds the visible JFrame whose content pane
 * is a Perde.Surface and reads the Perde that owns it. The helpers send mouse and wheel events
 * straight to the surface, press bar buttons by text or icon, and print the surface into an image.
 * Each helper runs through invokeAndWait, so every field read after it sees the state left by the
 * handled event. Exiting is tested in a child JVM running ExitProbe, because a successful close
 * ends the whole process.
 */
package dalsara.perde;

import static org.junit.jupiter.api.Assertions.*;

import dalsara.perde.Perde.Mode;
import dalsara.ui.Kit;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each job through Perde.main and show, with events sent to the real surface and bar. */
class PerdeTest {

    /**
     * Lets the lambdas passed to edt throw checked exceptions, such as the reflection calls in
     * start.
     */
    interface Step { void run() throws Exception; }

    static void edt(Step s) throws Exception {
        // The wrapped exception comes back out of invokeAndWait as an InvocationTargetException,
        // so a failure on the event thread still fails the test.
        SwingUtilities.invokeAndWait(() -> { try { s.run(); } catch (Exception e) { throw new RuntimeException(e); } });
    }

    /** Runs main as a user does and returns the Perde it built, found through its frame. */
    static Perde start(String... args) throws Exception {
        Perde.main(args);
        Perde[] p = new Perde[1];
        // This runs behind whatever main has already queued on the event thread, so the frame
        // search sees those tasks' results.
        edt(() -> {
            // If no frame matches, start returns null; if several match, the last one wins.
            for (Frame f : Frame.getFrames())
                if (f.isVisible() && f instanceof javax.swing.JFrame j && j.getContentPane() instanceof Perde.Surface s) {
                    // Reads the Surface's hidden reference to its enclosing Perde, which requires
                    // Surface to stay a non-static inner class.
                    var outer = Perde.Surface.class.getDeclaredField("this$0");
                    outer.setAccessible(true);
                    p[0] = (Perde) outer.get(s);
                }
        });
        return p[0];
    }

    // MouseEvent's class init takes the AWT lock; done first on the event thread while a window is
    // shown, it can deadlock with the toolkit thread initialising it for a pointer crossing.
    @BeforeAll static void initMouseEvent() throws Exception { Class.forName(MouseWheelEvent.class.getName()); }

    /**
     * Disposing every window keeps the next test's frame search from finding an earlier Perde.
     */
    @AfterEach void close() throws Exception { edt(() -> { for (Window w : Window.getWindows()) w.dispose(); }); }

    static void mouse(Perde p, int id, int x, int y) throws Exception {
        // Drags carry BUTTON1_DOWN_MASK so they look like left-button drags. Press, release and
        // move events carry no modifiers.
        edt(() -> p.surface.dispatchEvent(new MouseEvent(p.surface, id, 0,
                id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    static void wheel(Perde p, int notches) throws Exception {
        // A positive notch count scrolls down and a negative one scrolls up. The pointer position
        // (5, 5) is fixed.
        edt(() -> p.surface.dispatchEvent(new MouseWheelEvent(p.surface, MouseEvent.MOUSE_WHEEL, 0, 0, 5, 5, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, notches)));
    }

    static AbstractButton button(Perde p, Object textOrIcon) {
        for (Component c : p.bar.getContentPane().getComponents())
            if (c instanceof AbstractButton b && (textOrIcon.equals(b.getText()) || textOrIcon == b.getIcon())) return b;
        return null;
    }

    static void click(Perde p, Object textOrIcon, int times) throws Exception {
        edt(() -> { for (int i = 0; i < times; i++) button(p, textOrIcon).doClick(0); });
    }

    static BufferedImage paint(Perde p) throws Exception {
        // The image is the size of the screen, so pixel coordinates match the surface's
        // coordinates.
        BufferedImage img = new BufferedImage(p.screen.width, p.screen.height, BufferedImage.TYPE_INT_ARGB);
        edt(() -> p.surface.print(img.createGraphics()));
        return img;
    }

    @Test void startCoversScreenWithClosedCurtainAndCentredBar() throws Exception {
        Perde p = start();
        Rectangle sc = p.screen, b = p.bar.getBounds();
        assertEquals(java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().getBounds(), p.frame.getBounds());
        assertTrue(p.frame.isUndecorated() && p.frame.isAlwaysOnTop() && p.bar.isAlwaysOnTop());
        assertFalse(p.frame.getIconImages().isEmpty());
        assertEquals(Mode.CURTAIN, p.mode);
        assertEquals(sc.height, p.curtainY);
        assertEquals(sc.x + (sc.width - b.width) / 2, b.x);
        assertEquals(sc.y + sc.height - b.height - Kit.px(24), b.y);
        // The red handle straddles the bottom edge of the closed curtain.
        assertEquals(Kit.RED.getRGB(), paint(p).getRGB(sc.width / 2 - Kit.px(110) + Kit.px(12), sc.height - 2));
    }

    @Test void spotArgumentStartsWithCentredSpot() throws Exception {
        Perde p = start("--spot");
        assertEquals(Mode.SPOT, p.mode);
        assertEquals(new java.awt.Point(p.screen.width / 2, p.screen.height / 2), p.spot);
        assertEquals(Kit.px(170), p.spotR);
    }

    @Test void curtainDragKeepsNearOffsetSnapsFarPressClampsAndStopsOnRelease() throws Exception {
        Perde p = start();
        int h = p.surface.getHeight();
        // A press 30 pixels above the curtain edge keeps that offset, so dragging to 500 puts the
        // edge at 530. A press far from the edge instead makes the edge jump to the pointer.
        mouse(p, MouseEvent.MOUSE_PRESSED, 10, h - 30);
        mouse(p, MouseEvent.MOUSE_DRAGGED, 10, 500);
        assertEquals(530, p.curtainY);
        mouse(p, MouseEvent.MOUSE_PRESSED, 10, 100);
        mouse(p, MouseEvent.MOUSE_DRAGGED, 10, 200);
        assertEquals(200, p.curtainY);
        // The edge is clamped to 0..h, and after the release drags no longer move it.
        mouse(p, MouseEvent.MOUSE_DRAGGED, 10, -50);
        assertEquals(0, p.curtainY);
        mouse(p, MouseEvent.MOUSE_DRAGGED, 10, h + 50);
        assertEquals(h, p.curtainY);
        mouse(p, MouseEvent.MOUSE_RELEASED, 10, h);
        mouse(p, MouseEvent.MOUSE_DRAGGED, 10, 300);
        assertEquals(h, p.curtainY);
    }

    @Test void wheelMovesCurtainOrResizesSpotWithinBounds() throws Exception {
        Perde p = start();
        int h = p.curtainY;
        wheel(p, -1);
        // One notch up raises the curtain by px(40). Five notches down would overshoot, so the
        // edge is clamped back at the bottom.
        assertEquals(h - Kit.px(40), p.curtainY);
        wheel(p, 5);
        assertEquals(h, p.curtainY);
        // The mode is set directly, so the next wheel events resize the spot: px(20) per notch,
        // within px(60)..px(600).
        p.mode = Mode.SPOT;
        wheel(p, 1);
        assertEquals(Kit.px(170) - Kit.px(20), p.spotR);
        wheel(p, 100);
        assertEquals(Kit.px(60), p.spotR);
        wheel(p, -100);
        assertEquals(Kit.px(600), p.spotR);
    }

    @Test void spotFollowsPointerOnMovePressAndDrag() throws Exception {
        Perde p = start("--spot");
        int[][] moves = {{MouseEvent.MOUSE_MOVED, 100, 120}, {MouseEvent.MOUSE_PRESSED, 200, 220},
                {MouseEvent.MOUSE_DRAGGED, 300, 320}};
        for (int[] m : moves) {
            mouse(p, m[0], m[1], m[2]);
            assertEquals(new java.awt.Point(m[1], m[2]), p.spot);
        }
    }

    @Test void barSwitchesModeAndStepsRadiusWithinBounds() throws Exception {
        Perde p = start();
        click(p, "Spot", 1);
        assertEquals(Mode.SPOT, p.mode);
        click(p, Kit.Ico.MINUS, 1);
        // At scale 1, MINUS takes the radius from 170 to 130; ten more clicks clamp it at 60, and
        // twenty PLUS clicks clamp it at 600.
        assertEquals(Kit.px(170) - Kit.px(40), p.spotR);
        click(p, Kit.Ico.MINUS, 10);
        assertEquals(Kit.px(60), p.spotR);
        click(p, Kit.Ico.PLUS, 20);
        assertEquals(Kit.px(600), p.spotR);
        click(p, "Perde", 1);
        assertEquals(Mode.CURTAIN, p.mode);
    }

    @Test void closeButtonAndEscapeEndTheProgramWithZero() throws Exception {
        for (String how : new String[] {"Kapat", "ESC"}) {
            // ExitProbe exits with 3 if it is still alive after 10 seconds, so an exit value of 0
            // means the program ended itself. The 30-second wait limits how long a hang can block
            // the test.
            Process c = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                    "target/classes" + java.io.File.pathSeparator + "target/test-classes", ExitProbe.class.getName(), how)
                    .inheritIO().start();
            assertTrue(c.waitFor(30, TimeUnit.SECONDS), how);
            assertEquals(0, c.exitValue(), how);
        }
    }

    /** Live: the hole lets the desktop through. Otherwise the screenshot shows in it, and a refresh
     *  shoots the desktop again with the program's windows hidden. */
    @Test void holeShowsDesktopLiveOrScreenshotWhichRefreshRetakes() throws Exception {
        Perde p = start("--spot");
        int cx = p.screen.width / 2, cy = p.screen.height / 2;
        int hole = paint(p).getRGB(cx, cy);
        if (Kit.translucentOK()) {
            assertNull(p.shot);
            assertNull(button(p, "Ekranı yenile"));
            // The top byte is the alpha, so the hole is almost, but not fully, transparent.
            assertEquals(1, hole >>> 24);
        } else {
            BufferedImage old = p.shot;
            assertEquals(old.getRGB(cx, cy), hole);
            click(p, "Ekranı yenile", 1);
            assertNotSame(old, p.shot);
            // Outside the hole: the dark layer would show here had the frame not been hidden.
            assertEquals(old.getRGB(5, 5), p.shot.getRGB(5, 5));
            assertTrue(p.frame.isVisible() && p.bar.isVisible());
        }
    }
}
