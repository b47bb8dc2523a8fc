/**
 * The drawing layer that BaseEffect builds for each effect with its owner. The effects draw
 * straight on the owner, so nothing else is called on it.
 */
final class EffectLayer
{
    EffectLayer(final GameEngine g) {
    }
}
