// Stand-in for Tencent XG push (not served by any registry): a push notification shown.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
