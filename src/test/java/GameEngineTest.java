/*
 * Ticks the engine by hand instead of by timer and checks each effect. Every test starts from a
 * new engine with the shared values array zeroed. Keys go straight to the engine's listeners, and
 * results are read back from effect fields and from frame pixels. A pixel is matched against the
 * colour at (0, 0) of the image expected there, and the bottom-right corner stands for background.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The engine as main builds it, with its shipped data and art, ticked by hand; each job is read
 * back from the pixels of its frame.
 */
final class GameEngineTest
{
    private GameEngine engine;

    @BeforeEach
    void start() {
        // values is static and keeps what earlier tests wrote, such as slot 52 moved by N or slot
        // 0 set to 15, so it is cleared before the engine is built.
        Arrays.fill(GameEngine.values, 0);
        this.engine = new GameEngine();
    }

    private void press(final int key) {
        for (final KeyListener listener : this.engine.getKeyListeners()) {
            // Calling the listener directly needs no window or focus; only the key code is read.
            listener.keyPressed(new KeyEvent(this.engine, KeyEvent.KEY_PRESSED, 0L, 0, key, KeyEvent.CHAR_UNDEFINED));
        }
    }

    private void ticks(final int n) {
        for (int t = 0; t < n; ++t) {
            this.engine.tick();
        }
    }

    private int pixel(final int x, final int y) {
        return this.engine.frame.getRGB(x, y);
    }

    private static int colour(final int image) {
        // A match holds only where the expected image has its (0, 0) colour at the spot checked.
        return GameEngine.images()[image].getRGB(0, 0);
    }

    private int background() {
        // Every effect is assumed to leave the bottom-right pixel as background.
        return this.pixel(479, 319);
    }

    @Test
    void randomGivesBothEndsAndNothingBetweenThemMissing() {
        final Set<Integer> seen = new HashSet<>();
        // In 1000 draws the chance that one of four values never appears is about 4 x 0.75^1000,
        // far too small to matter.
        for (int n = 0; n < 1000; ++n) {
            seen.add(this.engine.random(0, 3));
        }
        assertEquals(Set.of(0, 1, 2, 3), seen);
    }

    @Test
    void aTickDrawsTheEffectsAndTheKeysSetWhatTheyRead() {
        this.engine.tick();
        assertEquals(GameEngineTest.colour(111), this.pixel(250, 40));
        assertEquals(GameEngineTest.colour(113), this.pixel(390, 100));
        assertEquals(GameEngineTest.colour(114), this.pixel(190, 185));
        assertEquals(GameEngineTest.colour(82), this.pixel(this.engine.bubble.lastX, this.engine.bubble.lastY - 15));
        this.press(KeyEvent.VK_P);
        assertTrue(this.engine.isPaused);
        this.press(KeyEvent.VK_P);
        assertFalse(this.engine.isPaused);
        this.press(KeyEvent.VK_RIGHT);
        this.press(KeyEvent.VK_DOWN);
        this.press(KeyEvent.VK_DOWN);
        this.press(KeyEvent.VK_UP);
        // RIGHT adds 4 to x, the two DOWN presses add 8 to y and UP takes off 4, giving 4,4.
        assertEquals("4,4", this.engine.cameraX + "," + this.engine.cameraY);
        this.press(KeyEvent.VK_LEFT);
        assertEquals(0, this.engine.cameraX);
        // N walks the four records of row 30 and wraps.
        this.press(KeyEvent.VK_N);
        assertEquals(1, GameEngine.values[52]);
        this.press(KeyEvent.VK_N);
        this.press(KeyEvent.VK_N);
        this.press(KeyEvent.VK_N);
        assertEquals(0, GameEngine.values[52]);
        this.press(KeyEvent.VK_R);
        // R calls restart on all five effects, and each is left in phase 99.
        assertEquals("99 99 99 99 99", this.engine.particles.phase + " " + this.engine.banner.phase + " " + this.engine.slider.phase + " " + this.engine.figure.phase + " " + this.engine.bubble.phase);
    }

    @Test
    void particleWaitsThenRisesUpAndRightForThirtyTicks() {
        final FallingBanner particle = this.engine.particles;
        int waited = 0;
        while (particle.phase == 0) {
            this.engine.tick();
            ++waited;
        }
        // The wait is random, so only its range is checked.
        assertTrue(waited >= 11 && waited <= 31, "waited " + waited);
        final int startX = particle.posX;
        final int startY = particle.posY;
        // The start lies up to 120 pixels right of and 30 below the (300, 200) the engine sets.
        assertTrue(startX >= 300 && startX <= 420 && startY >= 200 && startY <= 230);
        // Variant 3 draws nothing; the others a piece of images[103].
        assertEquals((particle.variant == 3) ? this.background() : GameEngineTest.colour(103), this.pixel(startX, startY));
        // After thirty more ticks the particle is still in phase 1 and has moved up and right; the
        // next tick ends it.
        this.ticks(30);
        assertEquals(1, particle.phase);
        assertTrue(particle.posX > startX && particle.posY < startY);
        this.engine.tick();
        assertEquals(0, particle.phase);
    }

    @Test
    void bannerCrossesFromFarLeftPausesFiftyTicksAndStopsWhileHidden() {
        final FallingBanner banner = this.engine.banner;
        this.engine.tick();
        // The banner starts 1050 to 1250 pixels left of the frame, and each tick adds exactly 30
        // to x until x reaches 0 or more.
        assertTrue(banner.x >= -1250 && banner.x <= -1050, "x " + banner.x);
        assertTrue(banner.y >= 242 && banner.y <= 272, "y " + banner.y);
        while (banner.x < 0) {
            final int x = banner.x;
            this.engine.tick();
            assertEquals(x + 30, banner.x);
        }
        // Its three images sit side by side: 55 at x, 56 at x + 24 and 57 at x + 120.
        assertEquals(GameEngineTest.colour(55), this.pixel(banner.x, banner.y));
        assertEquals(GameEngineTest.colour(56), this.pixel(banner.x + 24, banner.y));
        assertEquals(GameEngineTest.colour(57), this.pixel(banner.x + 24 + 6 * 16, banner.y));
        this.engine.isPaused = true;
        this.engine.tick();
        // A paused tick still clears the frame, so the banner's spot is background.
        assertEquals(this.background(), this.pixel(banner.x, banner.y));
        this.engine.isPaused = false;
        this.engine.isHidden = true;
        final int x = banner.x;
        this.ticks(3);
        // Ticks while hidden leave x where it was.
        assertEquals(x, banner.x);
        this.engine.isHidden = false;
        while (banner.phase == 1) {
            this.engine.tick();
        }
        // When phase 1 ends the banner has passed the right edge, x 480 to 509.
        assertTrue(banner.x >= 480 && banner.x < 510);
        this.ticks(60);
        banner.restart();
        // After restart the banner holds phase 99 for 49 ticks, drops to 0 on the 50th and on the
        // next is crossing again from far left.
        this.ticks(49);
        assertEquals(99, banner.phase);
        this.engine.tick();
        assertEquals(0, banner.phase);
        this.engine.tick();
        assertTrue(banner.phase == 1 && banner.x <= -1050);
    }

    @Test
    void slideGoesFrom240To138InFiftyOneDrawsThenStandsAndSSendsItBack() {
        final SpriteAnimation slider = this.engine.slider;
        // The slide steps 2 a tick from 240: after 50 ticks it is at 240 - 100 = 140, still in
        // state 1, and the 51st reaches 138 and stands.
        this.ticks(50);
        assertEquals("1 140", slider.state + " " + slider.slideX);
        this.engine.tick();
        assertEquals("0 138", slider.state + " " + slider.slideX);
        this.ticks(5);
        assertEquals(138, slider.slideX);
        // The body part of sheet 111, and the shadow under the figure.
        assertEquals(GameEngineTest.colour(111), this.pixel(148, 40));
        assertEquals(GameEngineTest.colour(44), this.pixel(139, 52));
        this.press(KeyEvent.VK_S);
        // After S it runs back 2 a tick: 138 + 2 x 52 = 242, standing; a second S starts again
        // from 240 in state 1.
        this.ticks(52);
        assertEquals("0 242", slider.state + " " + slider.slideX);
        this.press(KeyEvent.VK_S);
        this.engine.tick();
        assertEquals("1 240", slider.state + " " + slider.slideX);
    }

    @Test
    void scrolledFigurePlaysEachStateFollowsTheCameraAndMarksTheMap() {
        final SpriteAnimation figure = this.engine.figure;
        // States 0 to 3 each play their animTable group, whose entries are a part-table index and
        // a duration in ticks.
        for (int state = 0; state <= 3; ++state) {
            this.press(KeyEvent.VK_0 + state);
            final byte[][] group = this.engine.animTable[state];
            // The first frame may be partly used up, so the test waits for it to end, within 20
            // ticks.
            for (int t = 0; figure.frameIndex == 0; ++t) {
                assertTrue(t < 20);
                this.engine.tick();
            }
            // Once the first frame ends, each frame lasts its duration and draws its own parts.
            for (int n = 1; n <= group.length; ++n) {
                // n runs from 1 to the group length, so n % group.length ends on frame 0 after one
                // full cycle; currentPart must be the last part of the frame's part group.
                final byte[] entry = group[n % group.length];
                for (int t = 0; t < entry[1]; ++t) {
                    assertEquals(n % group.length, figure.frameIndex, "state " + state);
                    final byte[][] parts = this.engine.partTable[entry[0]];
                    assertSame(parts[parts.length - 1], this.engine.currentPart);
                    this.engine.tick();
                }
            }
        }
        // State 4 steps through the frames of row 57 for the ticks that the row gives.
        this.press(KeyEvent.VK_4);
        for (int t = 0; figure.cycle != 1; ++t) {
            assertTrue(t < 20);
            this.engine.tick();
        }
        final int[] row = GameEngine.frameData()[57];
        for (int step = 1; step <= 3; ++step) {
            // Row 57 holds three frame numbers, then their three durations; steps 1, 2, 3 check
            // frames row[1], row[2], row[0] for row[4], row[5], row[3] ticks.
            for (int t = 0; t < row[3 + step % 3]; ++t) {
                assertEquals(row[step % 3], figure.frameIndex);
                this.engine.tick();
            }
        }
        assertEquals(1, figure.cycle);
        assertEquals(GameEngineTest.colour(113), this.pixel(405, 100));
        this.press(KeyEvent.VK_RIGHT);
        this.press(KeyEvent.VK_RIGHT);
        // Two RIGHT presses set cameraX to 8; the figure's pixels move while image 114 at (190,
        // 185) stays put.
        this.engine.tick();
        assertEquals(this.background(), this.pixel(405, 100));
        assertEquals(GameEngineTest.colour(113), this.pixel(382, 100));
        assertEquals(GameEngineTest.colour(114), this.pixel(190, 185));
    }

    @Test
    void bubbleSitsOnItsRecordWithItsLabelAndTheMarkerOnlyForListedLabels() {
        final TextBubble bubble = this.engine.bubble;
        // Each record in row 30 is six numbers: the label is 65 + records[0], and x, y and width
        // are records[2], [3] and [4].
        final int[] records = GameEngine.frameData()[30];
        this.engine.tick();
        assertEquals(GameEngine.labels()[65 + records[0]], bubble.text);
        // Image 82 is centred across the record's width and sits its own height plus 15 above the
        // record's y; both corners are checked.
        final int left = records[2] + (records[4] - GameEngine.frameWidth()) / 2;
        final int top = records[3] - GameEngine.frameHeight() - 15;
        assertEquals(GameEngineTest.colour(82), this.pixel(left, top));
        assertEquals(GameEngineTest.colour(82), this.pixel(left + GameEngine.frameWidth() - 1, top + GameEngine.frameHeight() - 1));
        int white = 0;
        for (int x = left; x < left + GameEngine.frameWidth(); ++x) {
            // White pixels along the middle row of the box show that the label was drawn.
            white += (this.pixel(x, top + GameEngine.frameHeight() / 2) == 0xFFFFFFFF) ? 1 : 0;
        }
        assertTrue(white > 0);
        assertEquals(GameEngineTest.colour(83), this.pixel(bubble.drawX, bubble.drawY + 1));
        // The same record again changes nothing; a new one starts over, here without a marker.
        this.ticks(4);
        bubble.reset();
        // Phase 1 at frame 4 after four ticks shows that a reset on the same record kept the
        // bubble running.
        assertEquals("1 4", bubble.phase + " " + bubble.frame);
        this.press(KeyEvent.VK_N);
        assertEquals(0, bubble.phase);
        this.engine.tick();
        // The second record starts at records[6].
        assertEquals(GameEngine.labels()[65 + records[6]], bubble.text);
        assertEquals(GameEngineTest.colour(82), this.pixel(bubble.lastX, bubble.lastY - 15));
        assertEquals(this.background(), this.pixel(bubble.drawX, bubble.drawY + 1));
    }

    @Test
    void bubbleHoldsTwentyTicksAfterRestartAndAtScreenFifteenShowsOnlyTwoLabels() {
        final TextBubble bubble = this.engine.bubble;
        this.engine.tick();
        // After restart the bubble stays 19 more ticks and is gone on the 20th.
        bubble.restart();
        for (int t = 1; t < 20; ++t) {
            this.engine.tick();
            assertEquals(GameEngineTest.colour(82), this.pixel(bubble.lastX, bubble.lastY - 15), "tick " + t);
        }
        this.engine.tick();
        assertEquals(this.background(), this.pixel(bubble.lastX, bubble.lastY - 15));
        // With values[0] at 15 the second record shows no bubble, and the third shows label 76
        // with its marker.
        GameEngine.values[0] = 15;
        this.press(KeyEvent.VK_N);
        this.engine.tick();
        assertEquals(this.background(), this.pixel(bubble.lastX, bubble.lastY - 15));
        this.press(KeyEvent.VK_N);
        this.engine.tick();
        assertEquals(GameEngine.labels()[76], bubble.text);
        assertEquals(GameEngineTest.colour(82), this.pixel(bubble.lastX, bubble.lastY - 15));
        assertEquals(GameEngineTest.colour(83), this.pixel(bubble.drawX, bubble.drawY + 1));
    }
}
