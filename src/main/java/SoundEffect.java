/**
 * Base for delayed sound effects, which subclasses drive through reset and apply on an
 * AudioStream.
 */
abstract class SoundEffect extends ResourceBase {
   int delay;

   abstract void reset();

   abstract int apply(AudioStream stream);

   public SoundEffect() {
   }
}
