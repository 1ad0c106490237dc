package app.widget.dialog

import android.app.Activity

/** Unregistering the account: mode 0 asks, mode 1 is the second, final confirmation. */
class UnregisterDialog(activity: Activity, mode: Int) : ConfirmDialog(
    activity,
    if (mode == 0) "注销账号" else "再次确认",
    if (mode == 0) "注销后，账号的全部数据将被清除，确定要注销账号吗？" else "注销后无法恢复，确定继续注销吗？",
    if (mode == 0) "注销" else "确定注销"
)
