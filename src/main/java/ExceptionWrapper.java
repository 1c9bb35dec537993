/**
 * Caches decoded Definition objects by id and loads raw bytes from a ResourceArchive on a miss.
 * Through wrapError it also builds WrappedException chains for itself and for other classes. The
 * cache and the loader are each guarded by their own monitor, and every instance operation bumps a
 * static counter. Each method catches RuntimeException and rethrows it through wrapError, with a
 * context made from a strings prefix and its arguments.
 */
final class ExceptionWrapper {

    /**
     * Returns the cached definition when present. Otherwise it fetches bytes for id and decodes
     * them into a new Definition, or leaves it undecoded when the loader returns null, and caches
     * the result either way.
     */
    final Definition loadDefinition(int id, int check) {
        try {
            lookupCount++;
            Definition definition;
            synchronized (cache) {
                definition = (Definition) cache.get(0, id);
            }
            if (definition != null) {
                return definition;
            }
            byte data[];
            synchronized (loader) {
                data = loader.getFile(id, (byte) -118, 1);
            }
            definition = new Definition();
            if (data != null)
                definition.decode(new ByteStream(data), 14180);
            // The value wrapError returns is discarded here, so a different check only increments
            // exceptionCount.
            if (check != -7408)
                wrapError(null, null);
            synchronized (cache) {
                cache.put(definition, id, (byte) 34);
            }
            return definition;
        } catch (RuntimeException e) {
            throw wrapError(e, new StringBuffer(strings[1]).append(id).append(',').append(check).append(')').toString());
        }
    }

    /**
     * Clears the cache, and any check above -123 also sets flagValue to 60.
     */
    final void flush(int check) {
        try {
            synchronized (cache) {
                if (check > -123)
                    flagValue = 60;
                cache.clear(9627);
            }
            flushCount++;
        } catch (RuntimeException e) {
            throw wrapError(e, new StringBuffer(strings[0]).append(check).append(')').toString());
        }
    }

    /**
     * If throwable is already a WrappedException, a space and the new context are appended to its
     * context and the same object is returned, so nested catches build one chain: "x" plus "y"
     * gives "x y". Any other throwable, including null, gets a new wrapper. Callers throw the
     * returned value.
     */
    static final WrappedException wrapError(Throwable throwable, String context) {
        try {
            exceptionCount++;
            WrappedException wrapped;
            if (throwable instanceof WrappedException) {
                wrapped = (WrappedException) throwable;
                wrapped.context = new StringBuffer(String.valueOf(wrapped.context)).append(' ').append(context).toString();
            } else {
                wrapped = new WrappedException(throwable, context);
            }
            return wrapped;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    static final void setProvider(SpriteBase spriteBase) {
        SpriteRegistry.provider = spriteBase;
    }

    /**
     * Removes id from the cache, and any check of -57 or more also clears the loader reference.
     */
    final void evict(int id, int check) {
        try {
            evictCount++;
            synchronized (cache) {
                cache.remove(62, id);
            }
            if (check < -57)
                return;
            loader = null;
        } catch (RuntimeException e) {
            throw wrapError(e, new StringBuffer(strings[6]).append(id).append(',').append(check).append(')').toString());
        }
    }

    /**
     * Prunes the cache, and a check below 70 also sets flagValue to 1.
     */
    final void release(int check){
        try {
            releaseCount++;
            synchronized (cache) {
                cache.prune(-21112);
            }
            if (check >= 70)
                return;
            flagValue = 1;
        } catch (RuntimeException e) {
            throw wrapError(e, new StringBuffer(strings[5]).append(check).append(')').toString());
        }
    }

    ExceptionWrapper(GameContext context, int maxModels, ResourceArchive archive) {
        try {
            loader = archive;
            loader.getCount(1, -13996);
        } catch (RuntimeException e) {
            // The context records whether context and archive were non-null by choosing strings[2]
            // or strings[4]. A null archive therefore surfaces here as a wrapped
            // NullPointerException.
            throw wrapError(e, new StringBuffer(strings[3]).append(context != null ? strings[2] : strings[4]).append(',').append(maxModels).append(',').append(archive != null ? strings[2] : strings[4]).append(')').toString());
        }
    }
    private ResourceArchive loader;
    static int flushCount;
    static int flagValue;
    private ObjectCache cache = new ObjectCache(128);
    static int lookupCount;
    static int releaseCount;
    static int evictCount;
    static int exceptionCount;
    private static final String[] strings = { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };


    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x24;
        return chars;
    }


    /**
     * XORs each char with a key that cycles every five positions, then interns the result.
     * decodeChars first applies its own XOR when the input is a single char.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int index = 0; index < length; index += 1) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[index] ^= key;
        }
        return new String(chars).intern();
    }

}
