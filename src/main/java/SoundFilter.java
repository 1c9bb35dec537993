/**
 * Base for processors chained through next. process sends each sample block to mixInto, or, while
 * enabled is false, to skip with the same length, so a disabled filter still advances without
 * writing. enabled is volatile so other threads see changes, and limit defaults to 255.
 */
abstract class SoundFilter extends ResourceBase {
   SoundFilter next;
   volatile boolean enabled = true;
   LinkedEntry source;
   int order;

   int limit() {
      return 255;
   }

   abstract void mixInto(int[] samples, int offset, int length);

   final void process(int[] samples, int offset, int length) {
      if (this.enabled) {
         this.mixInto(samples, offset, length);
      } else {
         this.skip(length);
      }

   }

   abstract SoundFilter takeNext();

   abstract int channelIndex();

   abstract SoundFilter nextChild();

   public SoundFilter() {
   }

   abstract void skip(int length);
}
