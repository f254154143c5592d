/*
 * Keeps a single process-wide branch response that callers set, read and reset; clearSpecialOffers
 * resets the online parameters of its offers and does nothing when none is stored.
 */
package app.branch

import com.foodsoul.data.ws.response.BranchDataResponse

object BranchDataHolder {
    private var branchData: BranchDataResponse? = null

    fun clear() {
        branchData = null
    }

    fun clearSpecialOffers() {
        branchData?.specialOffers?.forEach {
            it.clearOnlineParameters()
        }
    }

    fun getBranchData(): BranchDataResponse? {
        return branchData
    }

    fun setBranchData(branchDataResponse: BranchDataResponse) {
        branchData = branchDataResponse
    }
}
