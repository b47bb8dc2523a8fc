/**
 * Shows a text label at a slot taken from a frameData record and redraws it each tick. reset()
 * selects the record through values[52], and update() walks phase 0 (set up), phase 1 (follow the
 * record) and phase 99 (timed hold). update() copies the computed position into lastX/lastY and
 * drawX/drawY, and draw() reads only those copies. A small images[83] marker bobs under the text
 * in phase 1, but only for certain labels. When values[0] is 15, only two labels are shown at all.
 */
final class TextBubble extends BaseEffect
{
    int recordIndex;
    int centerX;
    int centerY;
    int timer;
    String text;
    int lastX;
    int lastY;
    int drawX;
    int drawY;
    private final GameEngine owner;

    /**
     * Starting with recordIndex -1 means the first reset() always restarts the bubble, unless
     * values[52] is itself -1. The -100 position keeps the unset bubble away from normal coordinates.
     */
    TextBubble(final GameEngine g) {
        super(g);
        this.owner = g;
        this.recordIndex = -1;
        this.text = "";
        this.x = -100;
        this.y = -100;
    }
    
    /**
     * Calling this again with the same values[52] does nothing, so a bubble already showing that
     * record keeps its phase and timer. Calling it with a new index sends update() back to phase
     * 0.
     */
    final void reset() {
        if (this.recordIndex == GameEngine.values[52]) {
            return;
        }
        this.recordIndex = GameEngine.values[52];
        this.phase = 0;
        this.timer = 0;
    }
    
    /**
     * Phase 0 runs once and falls straight into phase 1 on the next call. Phase 99 and unknown
     * phases return early, so the copied draw coordinates stay frozen at their last phase-1
     * values.
     */
    final void update() {
        switch (this.phase) {
            case 0: {
                this.frame = 0;
                this.timer = 0;
                // Centres the bubble over the record's span: field 2 is its left edge and field 4
                // its width. With field2=100, field4=60 and frameWidth 40, x = 100 + (60-40)/2 =
                // 110, and y puts the bubble's bottom on field 3.
                this.x = GameEngine.frameData()[30 + GameEngine.values[75]][GameEngine.values[52] * 6 + 2] + (GameEngine.frameData()[30 + GameEngine.values[75]][GameEngine.values[52] * 6 + 4] - GameEngine.frameWidth()) / 2;
                this.y = GameEngine.frameData()[30 + GameEngine.values[75]][GameEngine.values[52] * 6 + 3] - GameEngine.frameHeight();
                this.centerX = this.x + GameEngine.frameWidth() / 2;
                this.centerY = this.y + GameEngine.frameHeight() / 2;
                this.phase = 1;
                // The label is picked by field 0 of the same record, offset by 65 into labels().
                // It is read only here, so a label change in the record needs a new phase 0.
                this.text = GameEngine.labels()[65 + GameEngine.frameData()[30 + GameEngine.values[75]][GameEngine.values[52] * 6 + 0]];
                break;
            }
            // The position is recomputed every tick so the bubble follows the record if its fields
            // change.
            case 1: {
                this.x = GameEngine.frameData()[30 + GameEngine.values[75]][GameEngine.values[52] * 6 + 2] + (GameEngine.frameData()[30 + GameEngine.values[75]][GameEngine.values[52] * 6 + 4] - GameEngine.frameWidth()) / 2;
                this.y = GameEngine.frameData()[30 + GameEngine.values[75]][GameEngine.values[52] * 6 + 3] - GameEngine.frameHeight();
                this.centerX = this.x + GameEngine.frameWidth() / 2;
                this.centerY = this.y + GameEngine.frameHeight() / 2;
                // frame only drives the marker bob in draw(), so it wraps at 999 back to 0 to stay
                // small.
                ++this.frame;
                if (this.frame > 999) {
                    this.frame = 0;
                }
                break;
            }
            // Phase 99 is entered through restart(), which zeroes frame but not timer. The bubble
            // keeps drawing until timer reaches 20, and timer is held there after that.
            case 99: {
                ++this.timer;
                if (this.timer > 20) {
                    this.timer = 20;
                    return;
                }
                return;
            }
            default: {
                return;
            }
        }
        // These copies are what draw() uses, so draw() never sees a half-updated position.
        this.lastX = this.x;
        this.lastY = this.y;
        this.drawX = this.centerX;
        this.drawY = this.centerY;
    }
    
    final void draw() {
        // Phase 0 and negative phases draw nothing. Phase 99 draws the plain bubble while timer <
        // 20, with no marker.
        if (this.phase <= 0 || this.phase == 99) {
            if (this.phase == 99 && this.timer < 20) {
                // When values[0] is 15, only labels 89 and 76 are drawn; any other text returns
                // before drawing.
                if (GameEngine.values[0] == 15) {
                    if (!this.text.equals(GameEngine.labels()[89]) && !this.text.equals(GameEngine.labels()[76])) {
                        return;
                    }
                    this.owner.drawSprite(82, GameEngine.values[20] + this.lastX - GameEngine.values[23], GameEngine.values[21] + this.lastY - GameEngine.values[24] - 15, 0, 0);
                    Renderer.setColor(255, 255, 255);
                    this.owner.setFont(0);
                    this.owner.drawText(this.text, GameEngine.values[20] + this.drawX - GameEngine.values[23], GameEngine.values[21] + this.drawY - 1 - GameEngine.values[24] - 15, 4);
                }
                else {
                    this.owner.drawSprite(82, GameEngine.values[20] + this.lastX - GameEngine.values[23], GameEngine.values[21] + this.lastY - GameEngine.values[24] - 15, 0, 0);
                    Renderer.setColor(255, 255, 255);
                    this.owner.setFont(0);
                    this.owner.drawText(this.text, GameEngine.values[20] + this.drawX - GameEngine.values[23], GameEngine.values[21] + this.drawY - 1 - GameEngine.values[24] - 15, 4);
                }
            }
            return;
        }
        // The active phase draws the sprite, the white text one pixel above drawY, and then the
        // marker. Every element is shifted 15 up. The marker sits two of its own heights below
        // drawY and drops 2 pixels when frame % 6 is 3, 4 or 5, so it moves every three ticks.
        if (GameEngine.values[0] == 15) {
            if (!this.text.equals(GameEngine.labels()[89]) && !this.text.equals(GameEngine.labels()[76])) {
                return;
            }
            this.owner.drawSprite(82, GameEngine.values[20] + this.lastX - GameEngine.values[23], GameEngine.values[21] + this.lastY - GameEngine.values[24] - 15, 0, 0);
            Renderer.setColor(255, 255, 255);
            this.owner.setFont(0);
            this.owner.drawText(this.text, GameEngine.values[20] + this.drawX - GameEngine.values[23], GameEngine.values[21] + this.drawY - 1 - GameEngine.values[24] - 15, 4);
            this.owner.drawImage(GameEngine.images()[83], GameEngine.values[20] + this.drawX - GameEngine.values[23], GameEngine.values[21] + this.drawY - GameEngine.values[24] + GameEngine.images()[83].getHeight() * 2 + ((this.frame % 6 <= 2) ? 0 : 2) - 15, 4, 5);
        }
        else {
            this.owner.drawSprite(82, GameEngine.values[20] + this.lastX - GameEngine.values[23], GameEngine.values[21] + this.lastY - GameEngine.values[24] - 15, 0, 0);
            Renderer.setColor(255, 255, 255);
            this.owner.setFont(0);
            this.owner.drawText(this.text, GameEngine.values[20] + this.drawX - GameEngine.values[23], GameEngine.values[21] + this.drawY - 1 - GameEngine.values[24] - 15, 4);
            // Outside the values[0] == 15 case, the bubble is always drawn, but the marker appears
            // only when the text equals one of these listed labels.
            if (this.text.equals(GameEngine.labels()[68]) || this.text.equals(GameEngine.labels()[69]) || this.text.equals(GameEngine.labels()[75]) || this.text.equals(GameEngine.labels()[76]) || this.text.equals(GameEngine.labels()[77]) || this.text.equals(GameEngine.labels()[78]) || this.text.equals(GameEngine.labels()[82]) || this.text.equals(GameEngine.labels()[83]) || this.text.equals(GameEngine.labels()[84]) || this.text.equals(GameEngine.labels()[85]) || this.text.equals(GameEngine.labels()[86]) || this.text.equals(GameEngine.labels()[87]) || this.text.equals(GameEngine.labels()[88]) || this.text.equals(GameEngine.labels()[89]) || this.text.equals(GameEngine.labels()[90]) || this.text.equals(GameEngine.labels()[91]) || this.text.equals(GameEngine.labels()[92]) || this.text.equals(GameEngine.labels()[93]) || this.text.equals(GameEngine.labels()[94])) {
                this.owner.drawImage(GameEngine.images()[83], GameEngine.values[20] + this.drawX - GameEngine.values[23], GameEngine.values[21] + this.drawY - GameEngine.values[24] + GameEngine.images()[83].getHeight() * 2 + ((this.frame % 6 <= 2) ? 0 : 2) - 15, 4, 5);
            }
        }
    }
}
