/*
 * Exercises TextRenderer's string ordering and trig tables, text formatting through
 * ResourceResolver and ModelLoader, ModelLoader's two-archive lookup and caching,
 * ExceptionWrapper's definition cache and WrappedException's message trail. Archives are folders
 * that TextDataBuilder fills. The formatting tests first set the static TextTables.instance and
 * ClientStateReset.modelCache, which the lookups read.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextAndDefinitionsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static int compare(String left, String right, int mode) {
        // compareStrings takes the right-hand string first and the left last; swapping them here
        // lets each assertion read as left compared with right.
        return TextRenderer.compareStrings(right, (byte) 124, mode, left);
    }

    private ResourceArchive archive(String name) {
        return new ResourceArchive(new File(folder.getRoot(), name));
    }

    @Test
    public void compareStringsOrdersPlainAccentedAndLigatureNamesForTheMode() {
        assertTrue(compare("abd", "abc", 0) > 0);
        assertTrue(compare("abc", "abd", 0) < 0);
        assertTrue(compare("ab", "abc", 0) < 0);
        assertEquals(0, compare("Abc", "Abc", 0));
        assertTrue(compare("abc", "Abc", 0) < 0);
        // The assertions place accented letters beside their plain forms and treat ß as ss and æ
        // as ae. Modes 0 and 2 order coté and côte oppositely.
        assertTrue(compare("\u00e9lan", "emu", 0) < 0);
        assertTrue(compare("stra\u00dff", "strasse", 0) > 0);
        assertTrue(compare("\u00e6sop", "aesoq", 0) < 0);
        assertTrue(compare("cot\u00e9", "c\u00f4te", 0) < 0);
        assertTrue(compare("cot\u00e9", "c\u00f4te", 2) > 0);
    }

    @Test
    public void sinAndCosTablesHoldOneTurnIn16384Steps() {
        assertEquals(16384, TextRenderer.sinTable.length);
        for (int angle = 0; angle < 16384; angle += 1000) {
            // One turn is 16384 steps, so index a is a·π/8192 radians; every 1000th entry is
            // checked.
            assertEquals(Math.sin(angle * Math.PI / 8192), TextRenderer.sinTable[angle], 1e-6);
            assertEquals(Math.cos(angle * Math.PI / 8192), TextRenderer.cosTable[angle], 1e-6);
        }
    }

    @Test
    public void formatAnswersByContextAndFormatKeyFallsBackToTheNumber() throws Exception {
        TextDataBuilder.writeTo(folder.getRoot());
        TextTables.instance = new TextTables(archive("texts"));
        ClientStateReset.modelCache = new ModelCache(archive("cachednames"));
        ResourceResolver resolver = new ResourceResolver();
        int[] args = {3};
        // Each context reads its own archive: keys 7 and 8 come from the texts table and 5 from
        // the cached names, while a plain ScriptContext finds nothing.
        assertEquals("seven", resolver.format((byte) -128, 7L, args, TableTextContext.context));
        assertEquals("eight", resolver.format((byte) -128, 8L, args, IndexedLabelContext.context));
        assertEquals("Fifth", resolver.format((byte) -128, 5L, args, CachedNameContext.context));
        assertNull(resolver.format((byte) -128, 7L, args, new ScriptContext()));
        ModelLoader loader = new ModelLoader(0, null, null, resolver);
        assertEquals("seven", loader.formatKey(0, args, 7L, TableTextContext.context));
        // formatKey falls back to the key's decimal text when the table has no entry or the
        // context gives none.
        assertEquals("42", loader.formatKey(0, args, 42L, TableTextContext.context));
        assertEquals("7", loader.formatKey(0, args, 7L, new ScriptContext()));
    }

    @Test
    public void modelLoaderDecodesFromThePrimaryOrTheFallbackAndCaches() throws Exception {
        TextDataBuilder.writeTo(folder.getRoot());
        ModelLoader loader = new ModelLoader(0, archive("flags"), archive("flagsfallback"), null);
        ModelFlags low = loader.loadModel((byte) -128, 2);
        assertEquals(0x10, low.flags);
        assertFalse(low.fallback);
        assertSame(loader, low.loader);
        // Id 32770 (32768 + 2) reads file 1-2 from the fallback archive instead of the primary.
        ModelFlags high = loader.loadModel((byte) -128, 32768 + 2);
        assertEquals(0x20, high.flags);
        assertTrue(high.fallback);
        assertSame(low, loader.loadModel((byte) -128, 2));
        // Id 3 has no record and yields flags 0.
        assertEquals(0, loader.loadModel((byte) -128, 3).flags);
    }

    @Test
    public void exceptionWrapperCachesDefinitionsUntilFlushedOrEvicted() throws Exception {
        TextDataBuilder.write(folder.newFolder("underlays"), "1-4", new byte[] {1, (byte) 0xFF, 0, 0, 0});
        ExceptionWrapper wrapper = new ExceptionWrapper(new GameContext(), 128, archive("underlays"));
        Definition red = wrapper.loadDefinition(4, -7408);
        assertEquals(127, red.brightness);
        assertEquals(255, red.saturation);
        // Repeated loads return the cached object until evict for that id, or flush, drops it. An
        // absent id 5 still gives a definition, with weight 0.
        assertSame(red, wrapper.loadDefinition(4, -7408));
        assertEquals(0, wrapper.loadDefinition(5, -7408).weight);
        wrapper.evict(4, -58);
        Definition reloaded = wrapper.loadDefinition(4, -7408);
        assertNotSame(red, reloaded);
        wrapper.flush(0);
        assertNotSame(reloaded, wrapper.loadDefinition(4, -7408));
    }

    @Test
    public void wrapErrorKeepsTheCauseAndAddsEachContextToTheTrail() {
        TextTables.instance = null;
        try {
            // With TextTables.instance null, the lookup throws a NullPointerException, which is
            // wrapped. The message lists the inner format call's arguments (-128 and 7) first,
            // then formatKey's (0 and 7), each ending in ')'.
            new ModelLoader(0, null, null, new ResourceResolver()).formatKey(0, new int[] {1}, 7L, TableTextContext.context);
            fail();
        } catch (WrappedException e) {
            assertTrue(e.getCause() instanceof NullPointerException);
            assertEquals("-128,7,,) 0,,7,)", e.getMessage());
        }
    }
}
