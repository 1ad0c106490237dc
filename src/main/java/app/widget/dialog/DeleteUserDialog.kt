package app.widget.dialog

import android.app.Activity

/** Revoking the user agreement. */
class DeleteUserDialog(activity: Activity) : ConfirmDialog(
    activity,
    "撤回协议",
    "撤回同意隐私政策和用户协议后，将无法继续使用本应用，确定要撤回吗？",
    "撤回"
)
