/*
 * Covers the screen with an always-on-top window that hides part of it, either as a curtain pulled
 * down from the top or as a dark layer with a round hole around the pointer. The fields mode,
 * curtainY, spot and spotR are shared state: the Surface mouse handler, the control bar buttons
 * and paintComponent all read or change them and then call repaint. When translucent windows are
 * supported the surface clears itself so the real desktop shows through; otherwise capture takes a
 * screenshot and paints it as the backdrop. main sets the mode from the arguments, then show
 * builds the frame and bar on the event thread.
 */
package dalsara.perde;

import dalsara.ui.Kit;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/** Dalsara Perde — ekran perdesi.
 *  İki mod:
 *   • PERDE → üstten aşağı çekilen lacivert perde (sürüklenebilir)
 *   • SPOT  → imleç etrafındaki dairesel aydınlık alan; geri kalanı perde olur
 *  Saydam pencere destekleniyorsa ekranın üstüne doğrudan çizilir;
 *  değilse anlık ekran görüntüsü kullanılır.
 *  ESC = kapat, --spot = spot moduyla başla. */
public final class Perde {

    enum Mode { CURTAIN, SPOT }

    /**
     * Starts as CURTAIN; main switches it to SPOT before show when "--spot" is given.
     */
    Mode mode = Mode.CURTAIN;
    /**
     * Read once per instance; it decides surface opacity, background clearing and whether
     * screenshots are taken at all.
     */
    final boolean live  = Kit.translucentOK();
    /**
     * Stays null in live mode or after a failed capture, in which case no backdrop image is drawn.
     */
    BufferedImage shot;
    Rectangle screen;
    JFrame frame;
    JWindow bar;
    Surface surface;

    /**
     * Bottom edge of the curtain in surface pixels, kept within 0..height; show starts it at
     * screen.height, fully closed.
     */
    int curtainY;
    /**
     * Off-screen so no hole shows before show recenters it.
     */
    Point spot = new Point(-1000, -1000);
    /**
     * Spot radius, held between px(60) and px(600) by both the wheel and the buttons.
     */
    int spotR;

    /* ==================================================  çizim yüzeyi  ==== */

    final class Surface extends JComponent {
        Surface() {
            // Opaque only when it paints the full screenshot; in live mode the surface must let
            // the desktop through.
            setOpaque(!live);
            MouseAdapter m = new MouseAdapter() {
                int grabOffset; boolean grabbing;
                public void mousePressed(MouseEvent e) {
                    if (mode == Mode.CURTAIN) {
                        // Keeps the edge from jumping to the pointer: with curtainY 500 and a
                        // press at y 470 the offset is 30, so dragging to 520 sets curtainY to
                        // 550.
                        grabbing = true; grabOffset = curtainY - e.getY();
                        // A press farther than px(80) from the edge makes the edge snap to the
                        // pointer instead.
                        if (Math.abs(grabOffset) > Kit.px(80)) grabOffset = 0;
                    } else { spot = e.getPoint(); repaint(); }
                }
                public void mouseDragged(MouseEvent e) {
                    if (mode == Mode.CURTAIN && grabbing) {
                        curtainY = Math.max(0, Math.min(getHeight(), e.getY() + grabOffset));
                        repaint();
                    } else if (mode == Mode.SPOT) { spot = e.getPoint(); repaint(); }
                }
                // Ends the grab, so a later drag does nothing until the next press.
                public void mouseReleased(MouseEvent e) { grabbing = false; }
                public void mouseMoved(MouseEvent e) {
                    if (mode == Mode.SPOT) { spot = e.getPoint(); repaint(); }
                }
                // One wheel notch down (rotation 1) shrinks the spot by px(20) or lowers the
                // curtain by px(40); up does the reverse, each clamped to its range.
                public void mouseWheelMoved(MouseWheelEvent e) {
                    if (mode == Mode.SPOT)
                        spotR = Math.max(Kit.px(60), Math.min(Kit.px(600),
                                spotR - e.getWheelRotation() * Kit.px(20)));
                    else
                        curtainY = Math.max(0, Math.min(getHeight(),
                                curtainY + e.getWheelRotation() * Kit.px(40)));
                    repaint();
                }
            };
            addMouseListener(m); addMouseMotionListener(m); addMouseWheelListener(m);
        }

        @Override protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create(); Kit.aa(g2);
            int W = getWidth(), H = getHeight();

            if (live) {                       // saydam pencere: arka planı temizle
                // Wipes the previous frame's pixels to fully transparent, so uncovered areas show
                // the desktop.
                g2.setComposite(AlphaComposite.Clear);
                g2.fillRect(0, 0, W, H);
                g2.setComposite(AlphaComposite.SrcOver);
                g2.setColor(new Color(255, 255, 255, 1));   // tıklamayı yakalamak için
                g2.fillRect(0, 0, W, H);
            } else if (shot != null) {
                g2.drawImage(shot, 0, 0, null);
            }

            if (mode == Mode.CURTAIN) {
                // Math.max keeps the two gradient points apart when the curtain is fully raised at
                // 0.
                g2.setPaint(new GradientPaint(0, 0, Kit.NAVY2, 0, Math.max(1, curtainY), Kit.NAVY));
                g2.fillRect(0, 0, W, curtainY);
                /* hafif dokuma çizgileri */
                g2.setColor(new Color(255, 255, 255, 10));
                // Faint stripes px(40) wide, repeating every px(90) across the curtain.
                for (int x = 0; x < W; x += Kit.px(90)) g2.fillRect(x, 0, Kit.px(40), curtainY);
                /* alt tutma çubuğu */
                int bw = Kit.px(220), bh = Kit.px(44);
                // The handle straddles the curtain edge but is clamped to y 0 so it stays
                // reachable when the curtain is up.
                int bx = (W - bw) / 2, by = Math.max(0, curtainY - bh / 2);
                g2.setColor(Kit.RED);
                g2.fill(new RoundRectangle2D.Float(bx, by, bw, bh, bh, bh));
                g2.setColor(Color.WHITE);
                g2.setFont(Kit.font(Font.BOLD, 16));
                // Within px(4) of the bottom counts as fully closed, which switches the label and
                // adds the large faint title.
                String s = curtainY >= H - Kit.px(4) ? "Aşağı çekerek açın" : "Sürükleyin";
                FontMetrics fm = g2.getFontMetrics();
                // Centers text in the pill: the baseline sits at by + (bh + ascent - descent) / 2.
                g2.drawString(s, bx + (bw - fm.stringWidth(s)) / 2, by + (bh + fm.getAscent() - fm.getDescent()) / 2);
                if (curtainY >= H - Kit.px(4)) {
                    g2.setFont(Kit.font(Font.BOLD, 46));
                    FontMetrics f2 = g2.getFontMetrics();
                    String t = "Perde";
                    g2.setColor(new Color(255, 255, 255, 60));
                    g2.drawString(t, (W - f2.stringWidth(t)) / 2, H / 2);
                }
            } else { // SPOT
                Area a = new Area(new Rectangle(0, 0, W, H));
                // Subtracting the circle from the full rectangle darkens everything except the
                // spot.
                a.subtract(new Area(new Ellipse2D.Float(spot.x - spotR, spot.y - spotR, spotR * 2f, spotR * 2f)));
                g2.setColor(new Color(5, 12, 24, 215));
                g2.fill(a);
                g2.setColor(new Color(255, 255, 255, 90));
                g2.setStroke(new BasicStroke(Kit.px(3)));
                // Draws a light ring along the hole's edge.
                g2.draw(new Ellipse2D.Float(spot.x - spotR, spot.y - spotR, spotR * 2f, spotR * 2f));
            }
            g2.dispose();
        }
    }

    /**
     * Does nothing in live mode. Hides the frame and bar while shooting so they are not in the
     * image; any failure leaves shot null and a plain backdrop.
     */
    void capture() {
        if (live) return;
        // False on the first call from show, since the frame does not exist yet.
        boolean hide = frame != null && frame.isVisible();
        if (hide) { frame.setVisible(false); bar.setVisible(false); }
        try {
            // Gives hidden windows time to leave the screen before the capture.
            Thread.sleep(250);
            shot = new Robot().createScreenCapture(screen);
        } catch (Exception ex) { shot = null; }
        if (hide) { frame.setVisible(true); bar.setVisible(true); }
        if (surface != null) surface.repaint();
    }
    /* ====================================================  arayüz  ======== */

    Kit.Btn btn(String t, Kit.Ico ic, Runnable r) {
        // Transparent background with white text, so the bar's own rounded fill shows behind.
        Kit.Btn b = new Kit.Btn(t, ic, new Color(0, 0, 0, 0), Color.WHITE, 12);
        b.setFont(Kit.font(Font.BOLD, 15)); b.addActionListener(e -> r.run()); return b;
    }

    void show() {
        // Only the default screen device is covered.
        screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().getBounds();
        spotR = Kit.px(170);
        // Captured before any of this program's windows exist.
        capture();

        frame = new JFrame("Dalsara Perde");
        Kit.decorate(frame, Kit.Ico.CURTAIN);
        frame.setUndecorated(true);
        frame.setAlwaysOnTop(true);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        surface = new Surface();
        frame.setContentPane(surface);
        frame.setBounds(screen);
        // A transparent frame background is needed for the cleared surface to show the desktop.
        if (live) frame.setBackground(new Color(0, 0, 0, 0));
        // Curtain starts fully closed and the spot centered, replacing the off-screen default.
        curtainY = screen.height; spot = new Point(screen.width / 2, screen.height / 2);

        /* alttan kontrol çubuğu */
        bar = new JWindow();
        bar.setAlwaysOnTop(true);
        // Clicking the bar does not take focus from the frame, whose ESC binding needs it focused.
        bar.setFocusableWindowState(false);
        JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER, Kit.px(4), Kit.px(4))) {
            @Override protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create(); Kit.aa(g2);
                g2.setColor(new Color(16, 42, 76, 240));
                // Arc equal to the height gives pill-shaped ends.
                g2.fill(new RoundRectangle2D.Float(0, 0, getWidth(), getHeight(), getHeight(), getHeight()));
                g2.dispose();
            }
        };
        bp.setOpaque(false);
        bp.setBorder(new EmptyBorder(Kit.px(4), Kit.px(10), Kit.px(4), Kit.px(10)));
        bp.add(btn("Perde", Kit.Ico.CURTAIN, () -> { mode = Mode.CURTAIN; surface.repaint(); }));
        bp.add(btn("Spot", Kit.Ico.SPOT, () -> { mode = Mode.SPOT; surface.repaint(); }));
        // Buttons step the radius by px(40) within the same bounds as the wheel.
        bp.add(btn(null, Kit.Ico.MINUS, () -> { spotR = Math.max(Kit.px(60), spotR - Kit.px(40)); surface.repaint(); }));
        bp.add(btn(null, Kit.Ico.PLUS, () -> { spotR = Math.min(Kit.px(600), spotR + Kit.px(40)); surface.repaint(); }));
        // Refreshing only makes sense with a screenshot backdrop.
        if (!live) bp.add(btn("Ekranı yenile", Kit.Ico.RESET, this::capture));
        bp.add(btn("Kapat", Kit.Ico.CLOSE, () -> System.exit(0)));
        bar.setContentPane(bp);
        // Setting a transparent background can throw where translucency is unavailable; the bar
        // then simply keeps an opaque background.
        try { bar.setBackground(new Color(0, 0, 0, 0)); } catch (Exception ignored) {}
        bar.pack();
        // Centered horizontally, px(24) above the screen's bottom.
        bar.setLocation(screen.x + (screen.width - bar.getWidth()) / 2,
                screen.y + screen.height - bar.getHeight() - Kit.px(24));

        // ESC anywhere in the focused frame exits the program.
        frame.getRootPane().registerKeyboardAction(e -> System.exit(0),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        frame.setVisible(true);
        bar.setVisible(true);
    }

    public static void main(String[] args) {
        Kit.init();
        SwingUtilities.invokeLater(() -> {
            Perde pr = new Perde();
            // Any "--spot" argument selects spot mode; other arguments are ignored.
            for (String a : args) if (a.equals("--spot")) pr.mode = Mode.SPOT;
            pr.show();
        });
    }
}
