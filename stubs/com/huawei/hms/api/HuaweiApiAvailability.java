// Stand-in for Huawei Mobile Services' availability check: HMS Core is present on this stand-in device.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    /** 0: HMS Core is available. */
    public int isHuaweiMobileServicesAvailable(Context context) {
        return 0;
    }
}
