/*
 * Fetches an HMS push token for the web layer on a new thread per call and answers through the
 * callback id in the first argument; the second argument is the app id passed to
 * HmsInstanceId.getToken with "HCM".
 */
package mo.gov.dsat.traffic.plugin;

import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.common.ApiException;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;

public class HmsPlugin extends StandardFeature {

    public void getToken(IWebview webview, JSONArray array) {
        String id = array.optString(0);
        String appId = array.optString(1);
        // Each call starts its own thread, so overlapping calls reply independently on their own
        // callback ids.
        new Thread() {
            @Override
            public void run() {
                //在这里调用异步接口
                JSONArray arguments = new JSONArray();
                String pushToken = null;
                try {
                    // While the availability code is anything but 0, the token request is skipped
                    // and pushToken stays null.
                    int hmsResult = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(webview.getContext());
                    // 0 表示 HMS Core 可用
                    if (hmsResult == 0) {
                        pushToken = HmsInstanceId.getInstance(webview.getContext()).getToken(appId, "HCM");
                    }
                    // Unavailable HMS, an empty token and a failed fetch all reply -1.
                    if(TextUtils.isEmpty(pushToken)) {
                        arguments.put(-1);
                        JSUtil.execCallback(webview, id, arguments, JSUtil.OK, false);
                        return;
                    }
                    // A token goes back as a string and every failure as the number -1, both with
                    // status OK, so callers must check the value.
                    arguments.put(pushToken);
                    JSUtil.execCallback(webview, id, arguments, JSUtil.OK, false);
                } catch (ApiException e) {
                    arguments.put(-1);
                    JSUtil.execCallback(webview, id, arguments, JSUtil.OK, false);
                }
            }
        }.start();
    }

}
