/*
 * Links already compiled shaders into one ARB program object through the jaggl OpenGL bindings.
 * linkProgram rejects the set if any shader is null or has a non-positive handle. It then creates
 * a program, attaches every shader in array order, links it, and reads the link status into
 * GlScratch.params[0]; a ShaderProgram wraps the result. Runtime failures are rethrown with a
 * message that records linkCheck and which arguments were null.
 */
import jaggl.OpenGL;

final class ShaderProgramLinker {
   static int linkCount;
   static int[] scratchInts;
   /**
    * 765 is 3 × 255, the largest sum of three 8-bit channel values.
    */
   static int maxColorSum = 765;
   static int pendingCount;

   public static void resetScratchBuffer(byte check) {
      try {
         scratchInts = null;
         // The divisor (15 - check) / 45 is zero for check from -29 to 59, e.g. check 0 gives 15 /
         // 45 = 0, so the modulo throws ArithmeticException and the catch rewraps it; scratchInts
         // is already null by then.
         int guard = 35 % ((15 - check) / 45);
      } catch (RuntimeException ex) {
         throw ExceptionWrapper.wrapError(ex, strings[4] + check + ')');
      }
   }

   static final ShaderProgram linkProgram(int linkCheck, Shader[] shaders, GlState state) {
      boolean flowGuard = client.controlFlag;

      try {
         ++linkCount;

         // with the guard set, the first shader is checked before the bounds test
         boolean checkFirst = flowGuard;
         for(int index = 0; checkFirst || index < shaders.length; ++index) {
            checkFirst = false;
            if (shaders[index] == null) {
               return null;
            }

            if (shaders[index].handle <= 0L) {
               return null;
            }
         }

         long program = OpenGL.glCreateProgramObjectARB();
         // With the guard set, null is returned here after the program object is created and
         // before anything is attached.
         if (flowGuard) {
            return null;
         }

         for(int index = 0; index < shaders.length; ++index) {
            OpenGL.glAttachObjectARB(program, shaders[index].handle);
         }

         OpenGL.glLinkProgramARB(program);
         // 35714: link status
         OpenGL.glGetObjectParameterivARB(program, 35714, GlScratch.params, 0);
         // Status is reported only when linkCheck equals the complement of the status: linkCheck
         // -1 matches a failed link (~0 = -1), -2 a successful one (~1 = -2); with any other
         // linkCheck the program is returned without reading the log.
         if (linkCheck == ~GlScratch.params[0]) {
            if (GlScratch.params[0] == 0) {
               System.out.println(strings[1]);
            }

            // 35716: info log length
            OpenGL.glGetObjectParameterivARB(program, 35716, GlScratch.params, 1);
            // The reported length counts the terminating NUL, so 1 means an empty log.
            if (GlScratch.params[1] > 1) {
               byte[] log = new byte[GlScratch.params[1]];
               OpenGL.glGetInfoLogARB(program, GlScratch.params[1], GlScratch.params, 1, log, 0);
               System.out.println(new String(log));
            }

            if (GlScratch.params[0] == 0) {
               for(int index = 0; index < shaders.length; ++index) {
                  OpenGL.glDetachObjectARB(program, shaders[index].handle);
               }

               OpenGL.glDeleteObjectARB(program);
               return null;
            }
         }

         return new ShaderProgram(state, program, shaders);
      } catch (RuntimeException ex) {
         try {
            // Message shape: strings[3] and linkCheck, then strings[0] or strings[2] for each of
            // shaders and state depending on whether it is non-null, comma separated and closed
            // with ')'.
            StringBuffer message = new StringBuffer(strings[3]).append(linkCheck).append(',');
            String shadersMarker;
            if (shaders != null) {
               shadersMarker = strings[0];
            } else {
               shadersMarker = strings[2];
            }

            StringBuffer withShaders = message.append(shadersMarker).append(',');
            String stateMarker;
            if (state != null) {
               stateMarker = strings[0];
            } else {
               stateMarker = strings[2];
            }

            throw ExceptionWrapper.wrapError(ex, withShaders.append(stateMarker).append(')').toString());
         } catch (RuntimeException rethrown) {
            throw rethrown;
         }
      }
   }

   /**
    * A one-character input is XORed with 59, the same key decodeString uses at positions that are
    * 4 mod 5; longer inputs pass through unchanged.
    */
   private static char[] decodeChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 59);
      }

      return chars;
   }

   /**
    * Each character is XORed with a key picked by its index mod 5, and the result is interned.
    */
   private static String decodeString(char[] chars) {
      for(int i = 0; i < chars.length; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 104;
            break;
         case 1:
            key = 23;
            break;
         case 2:
            key = 45;
            break;
         case 3:
            key = 60;
            break;
         default:
            key = 59;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }

   private static final String[] strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

   static {
      scratchInts = new int[250];
   }
}
