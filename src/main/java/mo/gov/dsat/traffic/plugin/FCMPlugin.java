/*
 * Exposes two methods to the web layer: a synchronous echo that returns four strings from a nested
 * array as a JSON object, and an asynchronous fetch of the Firebase Cloud Messaging registration
 * token. The token reaches JS through the callback whose id is the first argument. onStart and
 * dispose do nothing, so no state is kept between calls.
 */
package mo.gov.dsat.traffic.plugin;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FCMPlugin extends StandardFeature {


	@Override
	public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {

	}

	@Override
	public void dispose(String pAppid) {
	}

    // 同步调用
    public String PluginTestFunctionSyncArrayArgu(IWebview pWebview, JSONArray array) {
        JSONObject result = null;
        try {
            // Expects the first argument to be an array of at least four strings; with fewer,
            // getString throws, the catch only logs it, and a null result is wrapped and returned.
            JSONArray jsonArray = array.optJSONArray(0);
            String jsonArg2 = jsonArray.getString(0);
            String jsonArg3 = jsonArray.getString(1);
            String jsonArg4 = jsonArray.getString(2);
            String jsonArg5= jsonArray.getString(3);

            result = new JSONObject();
            result.putOpt("RetArgu1", jsonArg2);
            result.putOpt("RetArgu2", jsonArg3);
            result.putOpt("RetArgu3", jsonArg4);
            result.putOpt("RetArgu4", jsonArg5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JSUtil.wrapJsVar(result);
    }

	public void getToken(IWebview webview, JSONArray array) {
		String id = array.optString(0);
		FirebaseMessaging.getInstance().getToken()
			.addOnCompleteListener(new OnCompleteListener<String>() {
				@Override
				public void onComplete(Task<String> task) {
					// A failed task replies with the number -1 instead of a token, still with
					// status OK, so the JS side must check the value, not the status.
					if (!task.isSuccessful()) {
						JSONArray arguments = new JSONArray();
						arguments.put(-1);
						JSUtil.execCallback(webview, id, arguments, JSUtil.OK, false);
						return;
					}

					// Get new FCM registration token
					String token = task.getResult();
					JSONArray arguments = new JSONArray();
					arguments.put(token);
					JSUtil.execCallback(webview, id, arguments, JSUtil.OK, false);
				}
			});
	}
}
