// Stand-in of Huawei IAP (com.huawei.hms:iap, not served by any registry): the failure listener of a Task.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
