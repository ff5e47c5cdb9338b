// Stand-in for the Huawei push SDK: the base of the app's push receiver.
package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

public abstract class PushEventReceiver extends PushReceiver {
}
