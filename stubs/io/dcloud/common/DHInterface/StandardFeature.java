// Stand-in for the DCloud 5+ runtime's base class of a native feature: the runtime itself can't be had.
package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;

public class StandardFeature {

    public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {
    }

    public void dispose(String pAppid) {
    }
}
