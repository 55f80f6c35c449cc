// Stand-in of Huawei IAP (com.huawei.hms:iap, not served by any registry): the entry point.
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap {
    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }
}
