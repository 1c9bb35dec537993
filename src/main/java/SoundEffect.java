abstract class SoundEffect extends ResourceBase {
   int level;

   abstract void reset();

   abstract int apply(AudioStream stream);

   public SoundEffect() {
   }
}
