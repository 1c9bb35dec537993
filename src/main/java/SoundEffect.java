abstract class SoundEffect extends ResourceBase {
   int slot;

   abstract void reset();

   abstract int apply(AudioStream stream);

   public SoundEffect() {
   }
}
