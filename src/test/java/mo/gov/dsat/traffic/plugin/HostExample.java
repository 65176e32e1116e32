/*
 * Plays the DCloud runtime's part in tests. It builds the features listed in the app's properties
 * asset and gives them a Page that queues every callback; FeaturesTest and the run test both call
 * actions through these. The run test replays a file of calls, printing each return value or
 * callback and any new speech on the shadow engine, then disposes every feature.
 */
package mo.gov.dsat.traffic.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The host example: does the DCloud runtime's part for the features, and no more. Run with
 * mvn -q test -Dtest=HostExample -Dcalls=examples/calls.txt, each line of the file being
 * FEATURE ACTION JSON-ARRAY.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /** Creates each feature that data/dcloud_properties.xml registers, by its class name, and starts it. */
    static Map<String, StandardFeature> startFeatures() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // LinkedHashMap keeps the file's order, which the dispose loop in run follows.
        Map<String, StandardFeature> features = new LinkedHashMap<>();
        try (InputStream in = app.getAssets().open("data/dcloud_properties.xml")) {
            // Each feature element gives the map key in its name attribute and the class to build
            // in its value attribute.
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("feature");
            for (int i = 0; i < list.getLength(); i++) {
                Element element = (Element) list.item(i);
                // Needs a no-argument constructor; a class that isn't a StandardFeature fails the
                // cast.
                StandardFeature feature = (StandardFeature) Class.forName(element.getAttribute("value")).getDeclaredConstructor().newInstance();
                // Started as the runtime would start it, with the app context, no saved state and
                // no runtime args, before it enters the map.
                feature.onStart(app, null, new String[0]);
                features.put(element.getAttribute("name"), feature);
            }
        }
        return features;
    }

    /**
     * One reply as the page received it; the keep-callback flag is not kept.
     */
    record Callback(String id, JSONArray args, int status) {
    }

    /** A page that keeps the callbacks it is handed. */
    static class Page implements IWebview {
        /**
         * Unbounded and thread-safe, so a callback from another thread is queued until await takes
         * it.
         */
        final BlockingQueue<Callback> callbacks = new LinkedBlockingQueue<>();

        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public void onCallback(String pCallbackId, JSONArray pArgs, int pStatus, boolean pKeepCallback) {
            callbacks.add(new Callback(pCallbackId, pArgs, pStatus));
        }

        /** The callback with this id, waiting a few seconds at most; null when none came. */
        Callback await(String id) throws InterruptedException {
            // Each poll waits up to five seconds; callbacks with another id are taken off the
            // queue and lost, and the loop ends with null once a poll comes back empty.
            for (Callback callback; (callback = callbacks.poll(5, TimeUnit.SECONDS)) != null; ) {
                if (callback.id().equals(id)) {
                    return callback;
                }
            }
            return null;
        }
    }

    @Test
    public void run() throws Exception {
        Map<String, StandardFeature> features = startFeatures();
        // Only these languages count as available on the shadow engine for the whole replay.
        for (String language : new String[] {"zh", "en", "pt"}) {
            ShadowTextToSpeech.addLanguageAvailability(new Locale(language));
        }
        Page page = new Page();
        TextToSpeech engine = null;
        int spoken = 0;
        // The calls file path comes from the calls system property; blank lines and lines starting
        // with # are skipped.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            // At most three parts, so spaces inside the JSON array stay in the last part, as in
            // TtsPlugin audioPlay ["a1", "Hi"].
            String[] call = line.trim().split("\\s+", 3);
            JSONArray args = new JSONArray(call[2]);
            StandardFeature feature = features.get(call[0]);
            // Only public methods taking (IWebview, JSONArray) match; a name without one throws
            // NoSuchMethodException.
            Method action = feature.getClass().getMethod(call[1], IWebview.class, JSONArray.class);
            System.out.println("> " + line);
            Object returned = action.invoke(feature, page, args);
            // A method that returns a value answers at once; a void one answers by the callback
            // whose id is the first array entry, or the empty string when there is none.
            if (action.getReturnType() != void.class) {
                System.out.println("  returned " + returned);
            } else {
                Callback callback = page.await(args.optString(0));
                System.out.println(callback == null ? "  no callback came" : "  " + callback);
            }
            // Robolectric's most recent engine, which changes when a dispose is followed by a new
            // play.
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            List<String> said = tts == null ? List.of() : shadowOf(tts).getSpokenTextList();
            // Prints only when the engine changed or spoke more: with engine null and spoken 0, a
            // first call that speaks once gives size 1, prints that text and records 1.
            if (tts != engine || said.size() != spoken) {
                if (!said.isEmpty()) {
                    System.out.println("  TTS speaks \"" + said.get(said.size() - 1) + "\" in " + shadowOf(tts).getCurrentLanguage());
                }
                engine = tts;
                spoken = said.size();
            }
        }
        // Each feature is disposed in registration order, as the runtime does when the app closes.
        for (StandardFeature feature : features.values()) {
            feature.dispose("");
        }
    }
}
