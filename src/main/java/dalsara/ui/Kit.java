/*
 * Dalsara's small Swing kit: the display scale behind px and font, the translucency check, the
 * colours, the icons drawn with Java2D, a self-painted rounded button and the window icon. init
 * reads the scale and picks the font family once; everything else is stateless.
 */
package dalsara.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.border.EmptyBorder;

public final class Kit {
    private Kit() {}

    public static final Color NAVY  = new Color(24, 58, 104);
    public static final Color NAVY2 = new Color(8, 22, 44);
    public static final Color RED   = new Color(196, 38, 50);

    /** Turkish letters the chosen font must be able to draw. */
    private static final String TR = "şŞıİğĞçÇöÖüÜ";
    private static double scale = 1;
    private static String family = Font.SANS_SERIF;

    /**
     * Screen dots per inch over 96, divided by the scale Java already applies to the default screen
     * configuration, never below 1.
     */
    public static void init() {
        double dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        double javaScale = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().getDefaultTransform().getScaleX();
        scale = Math.max(1, dpi / 96 / javaScale);
        // Logical SansSerif usually covers Turkish; if not, the first sans family that does.
        if (new Font(family, Font.PLAIN, 12).canDisplayUpTo(TR) != -1)
            for (String f : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames())
                if (f.contains("Sans") && new Font(f, Font.PLAIN, 12).canDisplayUpTo(TR) == -1) { family = f; break; }
    }

    public static int px(int v) { return (int) Math.round(v * scale); }

    public static Font font(int style, int size) { return new Font(family, style, px(size)); }

    public static boolean translucentOK() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT);
    }

    public static void aa(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
    }

    /* =====================================================  simgeler  ==== */

    /** Icons drawn in the foreground colour of the component they are painted on. */
    public enum Ico implements Icon {
        CURTAIN, SPOT, MINUS, PLUS, RESET, CLOSE;

        public int getIconWidth()  { return px(16); }
        public int getIconHeight() { return px(16); }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            Graphics2D g2 = (Graphics2D) g.create(); aa(g2);
            g2.setColor(c.getForeground());
            draw(g2, x, y, getIconWidth());
            g2.dispose();
        }

        /** Draws the shape in the current colour inside the s × s square at x, y. */
        void draw(Graphics2D g, float x, float y, float s) {
            g.setStroke(new BasicStroke(s / 8, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            float a = x + s * .15f, b = x + s * .85f, m = s / 2;   // kenar boşlukları ve orta
            switch (this) {
                case CURTAIN -> {                                 // çubuk ve üç kıvrım
                    g.draw(new Line2D.Float(x + s * .05f, y + s * .12f, x + s * .95f, y + s * .12f));
                    for (int i = 0; i < 3; i++)
                        g.fill(new RoundRectangle2D.Float(a + i * s * .25f, y + s * .2f, s * .2f,
                                s * (i == 1 ? .55f : .72f), s * .1f, s * .1f));
                }
                case SPOT -> {
                    g.draw(new Ellipse2D.Float(a, y + s * .15f, s * .7f, s * .7f));
                    g.fill(new Ellipse2D.Float(x + s * .38f, y + s * .38f, s * .24f, s * .24f));
                }
                case MINUS -> g.draw(new Line2D.Float(a, y + m, b, y + m));
                case PLUS -> {
                    g.draw(new Line2D.Float(a, y + m, b, y + m));
                    g.draw(new Line2D.Float(x + m, y + s * .15f, x + m, y + s * .85f));
                }
                case RESET -> {                                   // ok uçlu yay
                    g.draw(new Arc2D.Float(a, y + s * .15f, s * .7f, s * .7f, 90, 270, Arc2D.OPEN));
                    Path2D.Float p = new Path2D.Float();
                    p.moveTo(x + m - s * .05f, y); p.lineTo(x + m + s * .22f, y + s * .15f);
                    p.lineTo(x + m - s * .05f, y + s * .3f); p.closePath();
                    g.fill(p);
                }
                case CLOSE -> {
                    g.draw(new Line2D.Float(a, y + s * .15f, b, y + s * .85f));
                    g.draw(new Line2D.Float(b, y + s * .15f, a, y + s * .85f));
                }
            }
        }
    }

    /* =======================================================  düğme  ==== */

    /** A button that paints its own rounded bg and its icon and text in fg, nothing else. */
    public static class Btn extends JButton {
        final int arc;

        public Btn(String text, Ico icon, Color bg, Color fg, int arc) {
            super(text, icon);
            this.arc = px(arc);
            setBackground(bg); setForeground(fg);
            setOpaque(false); setContentAreaFilled(false); setBorderPainted(false); setFocusPainted(false);
            setBorder(new EmptyBorder(px(6), px(12), px(6), px(12)));
            setIconTextGap(px(6));
        }

        @Override protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create(); aa(g2);
            g2.setColor(getBackground());
            g2.fill(new RoundRectangle2D.Float(0, 0, getWidth(), getHeight(), arc, arc));
            super.paintComponent(g2);
            g2.dispose();
        }
    }

    /** Sets the window icon: the Ico in white on a rounded navy square. Leaves f undisplayable. */
    public static void decorate(JFrame f, Ico ic) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics(); aa(g);
        g.setColor(NAVY); g.fill(new RoundRectangle2D.Float(0, 0, 64, 64, 18, 18));
        g.setColor(Color.WHITE); ic.draw(g, 12, 12, 40);
        g.dispose();
        f.setIconImage(img);
    }
}
