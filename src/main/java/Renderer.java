import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * Drawing base of the engine, through Java2D. It holds the Graphics2D of the frame being drawn.
 * An anchor numbers the points of a box 0 to 8, row by row: 0 places (x, y) at the top-left
 * corner, 4 at the centre. A flip is 0 as drawn, 1 mirrored left-right, 2 mirrored top-bottom, 3
 * turned 180 degrees, 4 turned 90 degrees clockwise, 5 turned 90 degrees counter-clockwise.
 */
abstract class Renderer extends javax.swing.JPanel
{
    private static final Font[] FONTS = { new Font(Font.SANS_SERIF, Font.PLAIN, 11) };
    static Graphics2D graphics;

    static void setColor(final int r, final int g, final int b) {
        Renderer.graphics.setColor(new Color(r, g, b));
    }

    /**
     * Draws the w x h piece of img at (srcX, srcY). A quarter turn makes the piece h wide and w
     * high on screen, and the anchor places that turned box.
     */
    static void drawPart(final BufferedImage img, final int x, final int y, final int srcX, final int srcY, final int w, final int h, final int anchor, final int flip) {
        final int boxWidth = (flip >= 4) ? h : w;
        final int boxHeight = (flip >= 4) ? w : h;
        final AffineTransform saved = Renderer.graphics.getTransform();
        Renderer.graphics.translate(x - anchor % 3 * boxWidth / 2, y - anchor / 3 * boxHeight / 2);
        switch (flip) {
            case 1: {
                Renderer.graphics.translate(w, 0);
                Renderer.graphics.scale(-1, 1);
                break;
            }
            case 2: {
                Renderer.graphics.translate(0, h);
                Renderer.graphics.scale(1, -1);
                break;
            }
            case 3: {
                Renderer.graphics.translate(w, h);
                Renderer.graphics.scale(-1, -1);
                break;
            }
            case 4: {
                Renderer.graphics.translate(h, 0);
                Renderer.graphics.transform(AffineTransform.getQuadrantRotateInstance(1));
                break;
            }
            case 5: {
                Renderer.graphics.translate(0, w);
                Renderer.graphics.transform(AffineTransform.getQuadrantRotateInstance(-1));
                break;
            }
        }
        Renderer.graphics.drawImage(img, 0, 0, w, h, srcX, srcY, srcX + w, srcY + h, null);
        Renderer.graphics.setTransform(saved);
    }

    void drawImage(final BufferedImage img, final int x, final int y, final int anchor, final int flip) {
        Renderer.drawPart(img, x, y, 0, 0, img.getWidth(), img.getHeight(), anchor, flip);
    }

    void setFont(final int n) {
        Renderer.graphics.setFont(Renderer.FONTS[n]);
    }

    /**
     * Draws s in the current colour and font, its box of advance width by ascent plus descent
     * placed by the anchor.
     */
    void drawText(final String s, final int x, final int y, final int anchor) {
        final FontMetrics metrics = Renderer.graphics.getFontMetrics();
        final int width = metrics.stringWidth(s);
        final int height = metrics.getAscent() + metrics.getDescent();
        Renderer.graphics.drawString(s, x - anchor % 3 * width / 2, y - anchor / 3 * height / 2 + metrics.getAscent());
    }
}
