// Stand-in for the DCloud 5+ runtime's page (webview) that a feature is called from and answers to.
package io.dcloud.common.DHInterface;

import android.content.Context;

import org.json.JSONArray;

public interface IWebview {

    Context getContext();

    /** Hands the page the callback with this id. */
    void onCallback(String pCallbackId, JSONArray pArgs, int pStatus, boolean pKeepCallback);
}
