// Stand-in for the DCloud 5+ runtime's bridge helpers that hand a feature's results to the page.
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSUtil {
    public static final int OK = 1;

    public static void execCallback(IWebview pWebview, String pCallbackId, JSONArray pArgs, int pStatus, boolean pKeepCallback) {
        pWebview.onCallback(pCallbackId, pArgs, pStatus, pKeepCallback);
    }

    /** The object as the page reads it: its JSON text, or null. */
    public static String wrapJsVar(JSONObject pObject) {
        return String.valueOf(pObject);
    }
}
