package common.util.ApiResponse

import com.common.app.App

object AppUtils {

    /** versionName from the manifest. */
    fun getVersionName(): String {
        val app = App.getInstance()
        return app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
    }
}
