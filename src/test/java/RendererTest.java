/*
 * Checks drawPart's flips and anchors. A 3 x 2 piece whose top-left pixel is marked is drawn at
 * (10, 10), and the test reads back the box of drawn pixels and where the mark landed.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

final class RendererTest
{
    private static final int MARK = 0xFFFF0000;
    /**
     * Both colours are opaque, while an untouched ARGB frame pixel is 0, so any non-zero pixel was
     * drawn.
     */
    private static final int FILL = 0xFF0000FF;

    /**
     * Draws the 3 x 2 piece at (1, 1) of a 5 x 4 image, whose pixel (1, 1) is marked, into a
     * blank 20 x 20 frame, and returns the frame.
     */
    private static BufferedImage drawPiece(final int anchor, final int flip) {
        final BufferedImage image = new BufferedImage(5, 4, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 4; ++y) {
            for (int x = 0; x < 5; ++x) {
                image.setRGB(x, y, (x == 1 && y == 1) ? RendererTest.MARK : RendererTest.FILL);
            }
        }
        final BufferedImage frame = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
        Renderer.graphics = frame.createGraphics();
        Renderer.drawPart(image, 10, 10, 1, 1, 3, 2, anchor, flip);
        Renderer.graphics.dispose();
        return frame;
    }

    /**
     * The box of the pixels drawn, and where the mark went.
     */
    private static String drawn(final BufferedImage frame) {
        Rectangle box = null;
        String mark = "no mark";
        for (int y = 0; y < frame.getHeight(); ++y) {
            for (int x = 0; x < frame.getWidth(); ++x) {
                if (frame.getRGB(x, y) != 0) {
                    box = (box == null) ? new Rectangle(x, y, 1, 1) : box.union(new Rectangle(x, y, 1, 1));
                }
                if (frame.getRGB(x, y) == RendererTest.MARK) {
                    mark = "mark " + x + "," + y;
                }
            }
        }
        return box.x + "," + box.y + " " + box.width + "x" + box.height + " " + mark;
    }

    @Test
    void flipsMirrorOrTurnThePieceAboutItsTopLeftCorner() {
        assertEquals("10,10 3x2 mark 10,10", RendererTest.drawn(RendererTest.drawPiece(0, 0)));
        // Mirroring left-right moves the mark from column 10 to 10 + 3 - 1 = 12. A clockwise
        // quarter turn puts the piece's top-left at the top-right of a 2 x 3 box, (11, 10), and a
        // counter-clockwise turn puts it at the bottom-left, (10, 12).
        assertEquals("10,10 3x2 mark 12,10", RendererTest.drawn(RendererTest.drawPiece(0, 1)));
        assertEquals("10,10 3x2 mark 10,11", RendererTest.drawn(RendererTest.drawPiece(0, 2)));
        assertEquals("10,10 3x2 mark 12,11", RendererTest.drawn(RendererTest.drawPiece(0, 3)));
        assertEquals("10,10 2x3 mark 11,10", RendererTest.drawn(RendererTest.drawPiece(0, 4)));
        assertEquals("10,10 2x3 mark 10,12", RendererTest.drawn(RendererTest.drawPiece(0, 5)));
    }

    @Test
    void anchorFourCentresTheBoxAsTurned() {
        // Anchor 4 subtracts half the box by integer division: 10 - 3/2 = 9 and 10 - 2/2 = 9.
        // Turned to 2 x 3, it gives 10 - 2/2 = 9 and 10 - 3/2 = 9, with the mark at the
        // bottom-left, (9, 11).
        assertEquals("9,9 3x2 mark 9,9", RendererTest.drawn(RendererTest.drawPiece(4, 0)));
        assertEquals("9,9 2x3 mark 9,11", RendererTest.drawn(RendererTest.drawPiece(4, 5)));
    }
}
