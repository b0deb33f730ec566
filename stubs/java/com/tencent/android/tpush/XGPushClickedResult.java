// Stand-in for Tencent XG push (not served by any registry): a tap on a push notification.
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
