package common.module.base.core.dialog

import android.app.Activity
import app.widget.dialog.ConfirmDialog

/** The image could not be processed: try again later. */
class WaitDialog(activity: Activity) : ConfirmDialog(activity, "提示", "服务繁忙，图片处理失败，请稍后再试", "知道了", false)
