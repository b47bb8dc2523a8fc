/**
 * Drives two independent effects chosen by mode, each with its own phase cycle and random timing
 * from the owner. Mode 1 waits a random delay, then moves a small particle from a random point
 * inside the images[98] area, up and to the right, with random steps for 30 ticks. Mode 2 sends a
 * banner built from images[55], six images[56] pieces and images[57] across the screen from far
 * left. It then pauses 50 ticks and respawns. update() and draw() do nothing while the owner is
 * hidden.
 */
final class FallingBanner extends BaseEffect
{
    int mode;
    int dx;
    int dy;
    int delay;
    private int step;
    int scale;
    private final GameEngine owner;

    FallingBanner(final GameEngine g) {
        super(g);
        this.owner = g;
        this.scale = 1;
    }
    
    /**
     * Only mode 1 is reset. A mode-2 banner starts from whatever phase it holds, and the default
     * of 0 makes it spawn on its first update.
     */
    final void reset() {
        if (this.mode == 1) {
            this.phase = 0;
            this.delay = this.owner.random(10, 30);
        }
    }
    
    final void update() {
        if (this.owner.isHidden) {
            return;
        }
        if (this.mode == 1) {
            switch (this.phase) {
                case 0: {
                    // Throughout the wait, the start point and the image piece are rolled again
                    // each tick, so only the values from the final wait tick are used.
                    this.posX = this.x + this.owner.random(0, GameEngine.images()[98].getWidth());
                    this.posY = this.y + this.owner.random(0, GameEngine.images()[98].getHeight());
                    this.variant = this.owner.random(0, 3);
                    ++this.frame;
                    if (this.frame > this.delay) {
                        this.frame = 0;
                        this.phase = 1;
                        return;
                    }
                    break;
                }
                case 1: {
                    // dx and dy are rolled again on every even frame. On the tick frame exceeds
                    // 30, the next delay is chosen and the particle still moves once more before
                    // phase 0.
                    ++this.frame;
                    if (this.frame % 2 == 0) {
                        this.dx = this.owner.random(1, 9);
                        this.dy = this.owner.random(1, 9);
                    }
                    if (this.frame > 30) {
                        this.frame = 0;
                        this.delay = this.owner.random(10, 30);
                        this.phase = 0;
                    }
                    this.posX += this.dx;
                    this.posY -= this.dy;
                    break;
                }
            }
            return;
        }
        if (this.mode == 2) {
            this.updateFall(false);
        }
    }
    
    final void draw() {
        if (this.owner.isHidden) {
            return;
        }
        if (this.mode == 1) {
            switch (this.phase) {
                case 0: {
                    return;
                }
                case 1: {
                    // Each variant draws a different small piece of images[103]: source x 0, 2 or
                    // 4, with widths 2, 2 and 3, all 2 pixels high. Any other variant draws
                    // nothing.
                    if (this.variant == 0) {
                        Renderer.drawPart(GameEngine.images()[103], GameEngine.values[20] + this.posX - GameEngine.values[23], GameEngine.values[21] + this.posY + GameEngine.values[24], 0, 0, 2, 2, 0, 0);
                    }
                    else if (this.variant == 1) {
                        Renderer.drawPart(GameEngine.images()[103], GameEngine.values[20] + this.posX - GameEngine.values[23], GameEngine.values[21] + this.posY + GameEngine.values[24], 2, 0, 2, 2, 0, 0);
                    }
                    else if (this.variant == 2) {
                        Renderer.drawPart(GameEngine.images()[103], GameEngine.values[20] + this.posX - GameEngine.values[23], GameEngine.values[21] + this.posY + GameEngine.values[24], 4, 0, 3, 2, 0, 0);
                        return;
                    }
                    break;
                }
            }
            return;
        }
        if (this.mode == 2) {
            this.drawBanner(false);
        }
    }
    
    private void updateFall(final boolean fast) {
        if (this.owner.isHidden) {
            return;
        }
        switch (this.phase) {
            case 0: {
                // scale divides the spawn spread, height and step, so a value of 2 halves all
                // three. It is overwritten on every spawn, so setting the field from outside has
                // no lasting effect. A row of frameData[3] bounds the random height.
                this.scale = (fast ? 2 : 1);
                this.x = -950 - this.owner.random(100, 300) / this.scale;
                this.y = (this.owner.random(GameEngine.frameData()[3][3] - 50, GameEngine.frameData()[3][4]) - 38) / this.scale;
                this.step = 30 / this.scale;
                this.phase = 1;
                return;
            }
            case 1: {
                // With scale 1, x starts between -1250 and -1050 and grows by 30 per tick. From
                // -1050 it needs 51 ticks to reach 480 and end the pass.
                this.x += this.step;
                if (this.x >= 480 * this.scale) {
                    this.phase = 99;
                    this.frame = 0;
                    return;
                }
                return;
            }
            case 99: {
                // This 50-tick pause also follows restart(), which enters phase 99 with frame 0.
                ++this.frame;
                if (this.frame >= 50) {
                    this.frame = 50;
                    this.phase = 0;
                    return;
                }
                break;
            }
        }
    }
    
    private void drawBanner(final boolean fast) {
        if (this.owner.isHidden) {
            return;
        }
        // Paused or hidden, nothing is drawn, yet update() checks only isHidden, so the banner
        // keeps moving while paused.
        if (this.owner.isPaused) {
            return;
        }
        final int imageWidth = GameEngine.images()[55].getWidth();
        final int barWidth = GameEngine.images()[56].getWidth();
        switch (this.phase) {
            // Only the moving phase is drawn. The pieces are chained left to right: the head, six
            // bars each barWidth wide, then the tail. Unlike the other effects, values[23] and
            // values[24] are not subtracted.
            case 1: {
                this.owner.drawImage(GameEngine.images()[55], GameEngine.values[20] + this.x, GameEngine.values[21] + this.y, 0, 0);
                this.owner.drawImage(GameEngine.images()[56], GameEngine.values[20] + this.x + imageWidth + barWidth * 0, GameEngine.values[21] + this.y, 0, 0);
                this.owner.drawImage(GameEngine.images()[56], GameEngine.values[20] + this.x + imageWidth + barWidth * 1, GameEngine.values[21] + this.y, 0, 0);
                this.owner.drawImage(GameEngine.images()[56], GameEngine.values[20] + this.x + imageWidth + barWidth * 2, GameEngine.values[21] + this.y, 0, 0);
                this.owner.drawImage(GameEngine.images()[56], GameEngine.values[20] + this.x + imageWidth + barWidth * 3, GameEngine.values[21] + this.y, 0, 0);
                this.owner.drawImage(GameEngine.images()[56], GameEngine.values[20] + this.x + imageWidth + barWidth * 4, GameEngine.values[21] + this.y, 0, 0);
                this.owner.drawImage(GameEngine.images()[56], GameEngine.values[20] + this.x + imageWidth + barWidth * 5, GameEngine.values[21] + this.y, 0, 0);
                this.owner.drawImage(GameEngine.images()[57], GameEngine.values[20] + this.x + imageWidth + barWidth * 6, GameEngine.values[21] + this.y, 0, 0);
            }
        }
    }
}
