/*
 * getVersionName asks the package manager on every call, and a null versionName becomes empty. The
 * JvmName keeps the property getter from clashing with getVersionName on the JVM.
 */
package common.util.ApiResponse

import com.common.app.App

object AppUtils {

    @get:JvmName("versionNameProperty")
    val versionName: String get() = getVersionName()

    /** versionName from the manifest. */
    fun getVersionName(): String {
        val app = App.getInstance()
        return app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
    }
}
