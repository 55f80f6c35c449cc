// Stand-in of Huawei IAP (com.huawei.hms:iap, not served by any registry): the success listener of a Task.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
