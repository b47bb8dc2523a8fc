/**
 * Base class for the effects, holding the position, phase and frame fields they share.
 * Subclasses supply reset(), update() and draw(). restart() puts any effect into phase 99 with
 * frame 0, and each subclass handles that phase in its own way.
 */
abstract class BaseEffect
{
    int x;
    int y;
    int offsetX;
    int height;
    int speed;
    int phase;
    int frame;
    int variant;
    int rotation;
    int posX;
    int posY;
    EffectLayer drawer;
    private final GameEngine owner;
    
    BaseEffect(final GameEngine g) {
        this.owner = g;
        this.drawer = new EffectLayer(this.owner);
    }
    
    abstract void reset();
    
    abstract void update();
    
    abstract void draw();
    
    final void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
    }
    
    void drawExtra() {
    }
    
    /**
     * timer-style fields in subclasses are not cleared here; only phase and frame are reset.
     */
    final void restart() {
        this.phase = 99;
        this.frame = 0;
    }
    
    int getY() {
        return this.y;
    }
    
    int getHeight() {
        return this.height;
    }
}
