/**
 * Animates a figure made of sprite parts, with the frame tables held by the owner GameEngine. Mode
 * 1 slides the figure along a fixed screen row using slideX. Mode 2 places it at x/y in the
 * scrolled view, shifted by the camera offset. Animation timing is advanced inside draw(), not
 * update(), so every draw call moves the animation on one tick. Each animTable entry gives a
 * part-list code in [0] and a duration in ticks in [1]. drawFrame() turns a code into partTable
 * entries and writes them into the owner's shared currentPart and currentPalette.
 */
final class SpriteAnimation extends BaseEffect
{
    int mode;
    int state;
    int frameSet;
    int slideX;
    int frameIndex;
    int cycle;
    int tick;
    int camX;
    int camY;
    private final GameEngine owner;

    SpriteAnimation(final GameEngine g) {
        super(g);
        this.owner = g;
        this.camX = 0;
        this.camY = 0;
    }
    
    /**
     * Mode 1 restarts in the sliding state at slideX 240 with frame set 0. Mode 2 restarts in
     * state 0. Any other mode leaves all fields unchanged.
     */
    final void reset() {
        if (this.mode == 1) {
            this.state = 1;
            this.frameSet = 0;
            this.slideX = 240;
            this.frameIndex = 0;
            this.cycle = 0;
            this.tick = 0;
            return;
        }
        if (this.mode == 2) {
            this.state = 0;
            this.frameIndex = 0;
            this.cycle = 0;
            this.tick = 0;
        }
    }
    
    /**
     * Left empty because draw() does all the ticking, so calling update() has no effect on the
     * animation.
     */
    final void update() {
    }
    
    /**
     * Reports 0 while the owner is hidden and in every mode except 1, where it is half the height
     * of images[111].
     */
    final int getHeight() {
        if (this.owner.isHidden) {
            return 0;
        }
        if (this.mode == 1) {
            return GameEngine.images()[111].getHeight() / 2;
        }
        if (this.mode == 2) {
            return 0;
        }
        return 0;
    }
    
    /**
     * Unlike getHeight(), this ignores isHidden. Mode 1 returns the same row offset that draw()
     * uses for the figure.
     */
    final int getY() {
        if (this.mode == 1) {
            return GameEngine.values[28] - GameEngine.values[24] + 23;
        }
        if (this.mode == 2) {
            return 0;
        }
        return 0;
    }
    
    /**
     * Counts calls and reports true on the limit-th call, then restarts the count. With limit 3 it
     * returns true on calls 3, 6, 9 and so on. A limit of 0 or 1 returns true on every call.
     */
    private boolean advance(final int limit) {
        ++this.tick;
        if (this.tick >= limit) {
            this.tick = 0;
            return true;
        }
        return false;
    }
    
    final void draw() {
        if (this.owner.isHidden) {
            return;
        }
        if (this.mode == 1) {
            if (this.state == 0) {
                // Mode 1 state 0 loops animTable[0] in place at the current slideX; nothing moves
                // the figure in this state.
                if (this.advance(this.owner.animTable[0][this.frameIndex][1])) {
                    ++this.frameIndex;
                    if (this.frameIndex >= this.owner.animTable[0].length) {
                        this.frameIndex = 0;
                    }
                }
                this.owner.drawImage(GameEngine.images()[44], this.slideX, GameEngine.values[28] - GameEngine.values[24] + 23 + GameEngine.images()[111].getHeight() / 2 - 4, 0, 0);
                this.drawFrame(0, this.frameIndex);
                return;
            }
            if (this.state == 1) {
                if (this.advance(this.owner.animTable[1 + this.frameSet][this.frameIndex][1])) {
                    ++this.frameIndex;
                    if (this.frameIndex >= this.owner.animTable[1 + this.frameSet].length) {
                        this.frameIndex = 0;
                    }
                }
                // Frame set 0 moves the figure left 2 pixels per draw. Starting from 240, slideX
                // reaches 140 after 50 draws, which does not meet the < 140 test, and 138 after 51
                // draws. At that point it switches to state 0. The images[44] offset comes from
                // field 4 of the frameData[51] record for the current frame.
                if (this.frameSet == 0) {
                    this.owner.drawImage(GameEngine.images()[44], this.slideX + GameEngine.frameData()[51][this.frameIndex * 6 + 4], GameEngine.values[28] - GameEngine.values[24] + 23 + GameEngine.images()[111].getHeight() / 2 - 4, 0, 0);
                    this.drawFrame(1 + this.frameSet, this.frameIndex);
                    this.slideX -= 2;
                    if (this.slideX < 140) {
                        this.state = 0;
                        this.frameIndex = 0;
                        this.cycle = 0;
                        return;
                    }
                }
                else if (this.frameSet == 1) {
                    this.owner.drawImage(GameEngine.images()[44], this.slideX - GameEngine.frameData()[51][this.frameIndex * 6 + 5], GameEngine.values[28] - GameEngine.values[24] + 23 + GameEngine.images()[111].getHeight() / 2 - 4, 0, 0);
                    this.drawFrame(1 + this.frameSet, this.frameIndex);
                    this.slideX += 2;
                    if (this.slideX > 240) {
                        this.state = 0;
                        this.frameIndex = 0;
                        this.cycle = 0;
                        return;
                    }
                }
            }
            return;
        }
        if (this.mode == 2) {
            if (this.state == 2) {
                // cycle is used only by state 4 and wraps there at 3. Clearing values of 2 or more
                // here means a later switch back to state 4 starts at a valid step.
                if (this.cycle >= 2) {
                    this.cycle = 0;
                }
                if (this.advance(this.owner.animTable[this.state][this.frameIndex][1])) {
                    ++this.frameIndex;
                    if (this.frameIndex >= this.owner.animTable[this.state].length) {
                        this.frameIndex = 0;
                    }
                }
            }
            else if (this.state == 1) {
                if (this.cycle >= 2) {
                    this.cycle = 0;
                }
                if (this.advance(this.owner.animTable[this.state][this.frameIndex][1])) {
                    ++this.frameIndex;
                    if (this.frameIndex >= this.owner.animTable[this.state].length) {
                        this.frameIndex = 0;
                    }
                }
            }
            else if (this.state == 4) {
                // State 4 ignores animTable durations. frameData[57] holds three frame indices in
                // [0..2] and their tick durations in [3..5]. After frameData[57][3] ticks, cycle
                // becomes 1 and frameIndex becomes frameData[57][1]. frameIndex is set only when a
                // step ends, so the first step shows whatever frame was current before.
                if (this.advance(GameEngine.frameData()[57][3 + this.cycle])) {
                    ++this.cycle;
                    if (this.cycle >= 3) {
                        this.cycle = 0;
                    }
                    this.frameIndex = GameEngine.frameData()[57][this.cycle];
                }
            }
            else if (this.state == 0) {
                if (this.advance(this.owner.animTable[this.state][this.frameIndex][1])) {
                    ++this.frameIndex;
                    if (this.frameIndex >= this.owner.animTable[this.state].length) {
                        this.frameIndex = 0;
                    }
                }
            }
            else if (this.state == 3 && this.advance(this.owner.animTable[this.state][this.frameIndex][1])) {
                ++this.frameIndex;
                if (this.frameIndex >= this.owner.animTable[this.state].length) {
                    this.frameIndex = 0;
                }
            }
            // The camera offset is stored in fields so that drawFrame() below uses the same values
            // as this images[44] draw.
            if (GameEngine.hasCamera(this.owner)) {
                this.camX = this.owner.cameraX;
                this.camY = this.owner.cameraY;
            }
            else {
                this.camX = 0;
                this.camY = 0;
            }
            this.owner.drawImage(GameEngine.images()[44], GameEngine.values[20] - this.camX + this.x - GameEngine.values[23] + GameEngine.frameData()[54][this.frameIndex * 6 + 4], GameEngine.values[21] - this.camY + this.y + 23 - GameEngine.values[24] + GameEngine.images()[113].getHeight() / 2 - 4, 0, 0);
            this.drawFrame(this.state, this.frameIndex);
        }
    }
    
    /**
     * Mode 2 only: draws images[114] at half of x and half of (y + 23), plus a fixed vertical
     * offset of 144.
     */
    final void drawExtra() {
        if (this.owner.isHidden) {
            return;
        }
        if (this.mode == 2) {
            this.owner.drawImage(GameEngine.images()[114], GameEngine.values[20] + this.x / 2 - GameEngine.values[23], GameEngine.values[21] + (this.y + 23) / 2 - GameEngine.values[24] + 144, 0, 0);
        }
    }
    
    /**
     * An out-of-range frame number falls back to frame 0. A negative one is not clamped.
     */
    private void drawFrame(final int group, int frameNo) {
        if (frameNo > this.owner.animTable[group].length - 1) {
            frameNo = 0;
        }
        final byte code = this.owner.animTable[group][frameNo][0];
        for (int partIndex = 0; partIndex < this.owner.partTable[code].length; ++partIndex) {
            // currentPart and currentPalette are fields on the shared owner, so they hold the last
            // part drawn once this loop ends.
            this.owner.currentPart = this.owner.partTable[code][partIndex];
            this.owner.currentPalette = this.owner.paletteTable[this.owner.currentPart[0]];
            final int mirrorXBit = this.owner.currentPart[3] & 0x10;
            final int mirrorYBit = this.owner.currentPart[3] & 0x20;
            final byte rawX = this.owner.currentPart[1];
            final byte rawY = this.owner.currentPart[2];
            // When bit 0x10 (or 0x20 for y) is set, the signed byte offset is moved 256 toward the
            // other sign: -10 becomes 246, 20 becomes -236, and 0 becomes 256.
            final int offX = (mirrorXBit == 0) ? rawX : ((rawX > 0) ? (rawX - 256) : (rawX + 256));
            final int offY = (mirrorYBit == 0) ? rawY : ((rawY > 0) ? (rawY - 256) : (rawY + 256));
            int flip = 0;
            // Only the whole values 0 to 7 pick a flip. Any value with 0x10, 0x20 or other higher
            // bits set matches no case and leaves flip at 0.
            switch (this.owner.currentPart[3]) {
                case 0: {
                    flip = 0;
                    break;
                }
                case 1:
                case 5: {
                    flip = 1;
                    break;
                }
                case 2: {
                    flip = 2;
                    break;
                }
                case 3:
                case 7: {
                    flip = 3;
                    break;
                }
                case 4: {
                    flip = 4;
                    break;
                }
                case 6: {
                    flip = 5;
                    break;
                }
            }
            // Mode 1 places parts from slideX and the fixed row using images[111]. The other
            // branch uses the camera-adjusted x/y and images[113]. Both add the same +10/+33 part
            // offset.
            if (this.mode == 1) {
                final int px = this.slideX + offX + 10;
                final int py = GameEngine.values[28] - GameEngine.values[24] + 23 + offY + 33;
                Renderer.drawPart(GameEngine.images()[111], px, py, this.owner.currentPalette[0] & 0xFFF, this.owner.currentPalette[1], this.owner.currentPalette[2], this.owner.currentPalette[3], 0, flip);
            }
            else {
                final int px = GameEngine.values[20] - this.camX + this.x - GameEngine.values[23] + offX + 10;
                final int py = GameEngine.values[21] - this.camY + this.y + 23 - GameEngine.values[24] + offY + 33;
                Renderer.drawPart(GameEngine.images()[113], px, py, this.owner.currentPalette[0] & 0xFFF, this.owner.currentPalette[1], this.owner.currentPalette[2], this.owner.currentPalette[3], 0, flip);
            }
        }
    }
}
