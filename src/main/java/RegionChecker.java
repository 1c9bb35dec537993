/**
 * Holds a label, plus a static test on a box given by minimum corners and sizes. inRegion works
 * out the maximum corners and calls Clipper.clip with various combinations of them. Two calls are
 * always made, two are chosen by comparing minZ with ResourceResolver.cameraZ, and two by
 * comparing minX with Bounds.cameraX. The first call that returns false ends the test with false.
 * Runtime errors are rethrown through ExceptionWrapper.wrapError, with a message made from the
 * strings table and the arguments.
 */
final class RegionChecker extends ResourceBase {
   String label;
   /**
    * resetMode clears this, and so does any inRegion call whose check differs from -9570.
    */
   static ResourceArchive sink;
   static int callCount;
   static int lastIndex;
   /**
    * Built when the class loads, through toCharArray and decodeString; the entries serve as
    * prefixes for error messages.
    */
   private static final String[] strings = {decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray(""))};

   static {
      lastIndex = -1;
   }

   static final boolean inRegion(int sizeX, int minY, int minZ, int minX, int check, int sizeZ, int sizeY) {
      try {
         ++callCount;
         int maxZ = sizeZ + minZ;
         int maxY = minY + sizeY;
         int maxX = sizeX + minX;
         // Only the value -9570 leaves sink in place.
         if (check != -9570) {
            sink = null;
         }

         if (!Clipper.clip(maxY, maxY, minZ, minX, minZ, maxY, (byte)-14, maxX, maxZ, maxX)) {
            return false;
         }

         if (!Clipper.clip(maxY, maxY, minZ, minX, maxZ, maxY, (byte)-14, maxX, maxZ, minX)) {
            return false;
         }

         // Picks calls whose z arguments are all maxZ when cameraZ ≤ minZ, and all minZ otherwise.
         if (ResourceResolver.cameraZ <= minZ) {
            if (!Clipper.clip(maxY, maxY, maxZ, maxX, maxZ, minY, (byte)-14, maxX, maxZ, minX)) {
               return false;
            }

            if (!Clipper.clip(maxY, minY, maxZ, maxX, maxZ, minY, (byte)-14, minX, maxZ, minX)) {
               return false;
            }
         } else {
            if (!Clipper.clip(maxY, maxY, minZ, maxX, minZ, minY, (byte)-14, maxX, minZ, minX)) {
               return false;
            }

            if (!Clipper.clip(maxY, minY, minZ, maxX, minZ, minY, (byte)-14, minX, minZ, minX)) {
               return false;
            }
         }

         // Likewise picks calls with x arguments at minX when minX < cameraX, and at maxX
         // otherwise.
         if (minX < Bounds.cameraX) {
            if (!Clipper.clip(maxY, maxY, minZ, minX, minZ, minY, (byte)-14, minX, maxZ, minX)) {
               return false;
            } else {
               return Clipper.clip(maxY, minY, minZ, minX, maxZ, minY, (byte)-14, minX, maxZ, minX);
            }
         } else if (!Clipper.clip(maxY, maxY, minZ, maxX, minZ, minY, (byte)-14, maxX, maxZ, maxX)) {
            return false;
         } else {
            return Clipper.clip(maxY, minY, minZ, maxX, maxZ, minY, (byte)-14, maxX, maxZ, maxX);
         }
      } catch (RuntimeException e) {
         throw ExceptionWrapper.wrapError(e, new StringBuffer(strings[4]).append(sizeX).append(',').append(minY).append(',').append(minZ).append(',').append(minX).append(',').append(check).append(',').append(sizeZ).append(',').append(sizeY).append(')').toString());
      }
   }

   public RegionChecker() {
   }

   RegionChecker(String label) {
      try {
         this.label = label;
      } catch (RuntimeException e) {
         String suffix;
         StringBuffer buffer = new StringBuffer(strings[2]);
         // The suffix depends only on whether label is null.
         if (label != null) {
            suffix = strings[1];
         } else {
            suffix = strings[3];
         }

         throw ExceptionWrapper.wrapError(e, buffer.append(suffix).append(')').toString());
      }
   }

   public static void resetMode(int check) {
      try {
         sink = null;
         // A value above -118 recurses once with -118, which returns at once; for example
         // resetMode(0) calls resetMode(-118).
         if (check <= -118) {
            return;
         }

         resetMode(-118);
      } catch (RuntimeException e) {
         throw ExceptionWrapper.wrapError(e, new StringBuffer(strings[0]).append(check).append(')').toString());
      }
   }

   private static char[] toCharArray(String text) {
      char[] chars = text.toCharArray();
      // A one-character array gets an extra XOR with 114 before decodeString applies its own key.
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 114);
      }

      return chars;
   }

   // XORs each character with a five-value repeating key
   private static String decodeString(char[] chars) {
      int length = chars.length;

      for (int i = 0; length > i; ++i) {
         int key;
         switch (i % 5) {
            case 0:
               key = 26;
               break;
            case 1:
               key = 54;
               break;
            case 2:
               key = 76;
               break;
            case 3:
               key = 18;
               break;
            default:
               key = 114;
               break;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      // Interning makes equal results share one String instance.
      return (new String(chars)).intern();
   }
}
