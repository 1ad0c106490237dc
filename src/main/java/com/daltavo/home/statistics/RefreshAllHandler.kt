/*
 * Exposes the fragment's full statistics refresh as a plain no-argument callback.
 */
package com.daltavo.home.statistics

import com.daltavo.app.bill.StatisticsFragment

class RefreshAllHandler(private val fragment: StatisticsFragment) : () -> Unit {
    override operator fun invoke() {
        fragment.refreshAllStatic()
    }
}
