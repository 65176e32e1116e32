/*
 * Drives the three native features the way the host runtime would. Before each test,
 * HostExample.startFeatures builds and starts them from the app's properties asset. Each
 * asynchronous action is then called with the shared Page and a JSON array whose first entry is
 * the callback id, and its reply is read back from the page's callback queue. Speech is checked on
 * Robolectric's shadow of the plugin's textToSpeech field, and voices() limits which languages
 * that engine offers in each test.
 */
package mo.gov.dsat.traffic.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/** Each job through the features as the host registers and starts them. */
@RunWith(RobolectricTestRunner.class)
public class FeaturesTest {
    /**
     * One page per test instance; its queue collects every callback, and await drops the ones with
     * other ids.
     */
    private final HostExample.Page page = new HostExample.Page();
    private Map<String, StandardFeature> features;
    private TtsPlugin tts;

    @Before
    public void start() throws Exception {
        // Built anew before each test, so each test gets its own TtsPlugin and engine.
        features = HostExample.startFeatures();
        tts = (TtsPlugin) features.get("TtsPlugin");
    }

    /**
     * Registers these languages with the shadow engine; locales left out count as unsupported in
     * these tests, as the fr case shows.
     */
    private static void voices(String... languages) {
        for (String language : languages) {
            ShadowTextToSpeech.addLanguageAvailability(new Locale(language));
        }
    }

    /**
     * Reads the args of the callback with this id; if none comes within the wait, await gives null
     * and the test fails.
     */
    private JSONArray reply(String id) throws Exception {
        return page.await(id).args();
    }

    /**
     * Reads the field on each call, so after dispose and a new play it returns the shadow of the
     * new engine.
     */
    private ShadowTextToSpeech engine() {
        return shadowOf(tts.textToSpeech);
    }

    @Test
    public void registersEachFeatureByItsClass() {
        // The asset registers three features, and each key must equal its class's simple name.
        assertEquals(3, features.size());
        features.forEach((name, feature) -> assertEquals(name, feature.getClass().getSimpleName()));
    }

    @Test
    public void audioPlaySpeaksInTheFirstSupportedLocale() throws Exception {
        voices("pt", "en");
        // The list holds language,country pairs split by semicolons: yue_HK has no voice, so pt_PT
        // is expected, and the rate text 0.8 is expected as the engine rate 80.
        tts.audioPlay(page, new JSONArray("[\"a1\", \"Bom dia\", \"yue,HK;pt,PT\", \"0.8\"]"));
        assertEquals(0, reply("a1").getInt(0));
        assertEquals("Bom dia", engine().getLastSpokenText());
        assertEquals(new Locale("pt", "PT"), engine().getCurrentLanguage());
        Bundle params = ReflectionHelpers.getField(tts.textToSpeech, "mParams");
        assertEquals(80, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));

        engine().clearLastSpokenText();
        // Neither yue nor fr has a voice here, so the reply is -1 and nothing is spoken.
        tts.audioPlay(page, new JSONArray("[\"a2\", \"Bonjour\", \"yue,HK;fr\", \"1.0\"]"));
        assertEquals(-1, reply("a2").getInt(0));
        assertNull(engine().getLastSpokenText());

        // An empty list is expected to fall back to the default locale.
        tts.audioPlay(page, new JSONArray("[\"a3\", \"Hello\", \"\", \"1.0\"]"));
        assertEquals(0, reply("a3").getInt(0));
        assertEquals("Hello", engine().getLastSpokenText());
        assertEquals(Locale.getDefault(), engine().getCurrentLanguage());
    }

    @Test
    public void audioPlayOldFallsBackAndSpeaksEvenUnsupported() throws Exception {
        voices("zh");
        // This variant takes a code instead of a list; code 0 is expected to give zh_HK.
        tts.audioPlayOld(page, new JSONArray("[\"o1\", \"早晨\", \"0\", \"1.0\"]"));
        assertEquals(0, reply("o1").getInt(0));
        assertEquals(new Locale("zh", "HK"), engine().getCurrentLanguage());

        // Code 2 with no pt voice registered: the reply is -1, yet the text is still expected to
        // be spoken.
        tts.audioPlayOld(page, new JSONArray("[\"o2\", \"Bom dia\", \"2\", \"1.0\"]"));
        assertEquals(-1, reply("o2").getInt(0));
        assertEquals("Bom dia", engine().getLastSpokenText());
    }

    @Test
    public void stopPlayStopsTheEngine() throws Exception {
        tts.stopPlay(page, new JSONArray("[\"s1\"]"));
        assertTrue(engine().isStopped());
        assertEquals(0, reply("s1").getInt(0));
    }

    @Test
    public void audioPlay2SpeaksItsPhraseAndEchoes() throws Exception {
        // The reply echoes the four strings after the id, while the engine is expected to say
        // aaaaa in US English.
        tts.audioPlay2(page, new JSONArray("[\"p1\", \"a\", \"b\", \"c\", \"d\"]"));
        assertEquals("[\"a\",\"b\",\"c\",\"d\"]", reply("p1").toString());
        assertEquals("aaaaa", engine().getLastSpokenText());
        assertEquals(Locale.US, engine().getCurrentLanguage());
    }

    @Test
    public void syncMethodsEchoFourStrings() throws Exception {
        FCMPlugin fcm = (FCMPlugin) features.get("FCMPlugin");
        JSONArray four = new JSONArray("[[\"a\", \"b\", \"c\", \"d\"]]");
        String echo = "{\"RetArgu1\":\"a\",\"RetArgu2\":\"b\",\"RetArgu3\":\"c\",\"RetArgu4\":\"d\"}";
        assertEquals(echo, tts.PluginTestFunctionSyncArrayArgu(page, four));
        assertEquals(echo, fcm.PluginTestFunctionSyncArrayArgu(page, four));
        // With only two strings the expected text is null, which is what JSUtil.wrapJsVar gives
        // for a null object.
        assertEquals("null", fcm.PluginTestFunctionSyncArrayArgu(page, new JSONArray("[[\"a\", \"b\"]]")));
    }

    @Test
    public void fcmRepliesOnceWithAToken() throws Exception {
        ((FCMPlugin) features.get("FCMPlugin")).getToken(page, new JSONArray("[\"f1\"]"));
        HostExample.Callback callback = page.await("f1");
        assertEquals(JSUtil.OK, callback.status());
        assertFalse(((String) callback.args().get(0)).isEmpty());
        // The queue must be empty after the first callback, so the token comes in exactly one
        // reply.
        assertTrue(page.callbacks.isEmpty());
    }

    @Test
    public void hmsRepliesWithATokenForAnAppId() throws Exception {
        HmsPlugin hms = (HmsPlugin) features.get("HmsPlugin");
        // All-digit app id: the HMS stub derives a non-empty token from the install and the id.
        hms.getToken(page, new JSONArray("[\"h1\", \"104857\"]"));
        assertFalse(((String) reply("h1").get(0)).isEmpty());
        // An empty app id gets an empty token from the stub, and the plugin is expected to answer
        // -1.
        hms.getToken(page, new JSONArray("[\"h2\", \"\"]"));
        assertEquals(-1, reply("h2").getInt(0));
        // A non-digit id makes the stub throw ApiException; that too must come back as -1.
        hms.getToken(page, new JSONArray("[\"h3\", \"no-app\"]"));
        assertEquals(-1, reply("h3").getInt(0));
    }

    @Test
    public void disposeShutsTheEngineDownAndTheNextPlayMakesANewOne() throws Exception {
        TextToSpeech first = tts.textToSpeech;
        // The old engine must be both stopped and shut down.
        tts.dispose("");
        assertTrue(shadowOf(first).isStopped());
        assertTrue(shadowOf(first).isShutdown());

        voices("en");
        tts.audioPlay(page, new JSONArray("[\"a1\", \"Hello\", \"en,US\", \"1.0\"]"));
        assertNotSame(first, tts.textToSpeech);
        // The new engine's init listener is fired by hand with SUCCESS; only after that are the
        // spoken text and the reply checked.
        engine().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Hello", engine().getLastSpokenText());
        assertEquals(0, reply("a1").getInt(0));
    }
}
