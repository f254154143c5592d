/*
 * Loads branch data with a timestamp and prepares it for display. It numbers categories and foods
 * by position, links each food to its labels by id, saves regional settings, moves Google Pay to
 * the front of the payments list and attaches special offers. Error responses are returned with no
 * preparation. On a cached answer, the branch data already held is re-indexed and the response is
 * returned as is.
 */
package app.command

import android.util.SparseArray
import app.branch.BranchDataLoader
import app.prefs.SettingsPrefs
import app.branch.BranchDataHolder
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.Label
import com.foodsoul.data.ws.response.BranchDataResponse
import com.foodsoul.domain.exception.EmptyFoodException
import com.google.gson.JsonObject

class BranchDataRequest : BaseCommand<BranchDataResponse>(
    BranchDataResponse::class.java
) {
    private fun applyIndexes(branchData: BranchDataResponse) {
        val categoryFoods = branchData.data?.categoryFoods
        if (categoryFoods != null) {
            for (i in categoryFoods.indices) categoryFoods[i].index = i
        }
        // A missing food list throws EmptyFoodException, so labels and regional settings are never
        // touched in that case.
        val foods = branchData.getItems() ?: throw EmptyFoodException()

        for (i in foods.indices) foods[i].index = i

        // attach labels
        val labels = branchData.labels
        attachLabels(labels, foods)
        SettingsPrefs.setRegionalSettings(branchData.regionalSettings)
    }

    /**
     * Example: payments [card, gp, cash] become [gp, card, cash]. If several Google Pay entries
     * exist, all are removed and only the first is put back.
     */
    private fun moveGooglePayFirst(branchData: BranchDataResponse) {
        val list = branchData.regionalSettings?.payments?.toMutableList() ?: return

        if (!list.any { it.isGooglePay }) return
        val gp = list.firstOrNull { it.isGooglePay } ?: return

        list.removeAll { it.isGooglePay }
        list.add(0, gp)

        branchData.regionalSettings?.payments = list
    }

    private fun attachLabels(labels: List<Label?>?, foods: List<Food?>) {
        if (labels == null) return

        // Keyed by label id, so a later label with a duplicate id replaces the earlier one.
        val labelsMap = SparseArray<Label?>()
        labels.forEach {
            labelsMap.put(it!!.id, it)
        }

        foods.forEach {
            // Clearing first keeps repeated runs on held data from adding the same labels twice.
            // Ids with no matching label are skipped.
            it!!.labels.clear()
            it.labelsId?.forEach { id ->
                labelsMap[id.toInt()]?.let { label -> it.labels.add(label) }
            }
        }
    }

    override fun getCacheKey(): String {
        return "getBranchId_" + getBranchId() + getScopeKey()
    }

    override fun load(): BranchDataResponse {
        val body = JsonObject()
        body.addProperty("timestamp", getTimestamp())

        val response = getApiService().getBranchData(body).execute().body()!!

        if (response.isError) return response

        if (response.isCache) {
            val branchData = BranchDataHolder.getBranchData()
            if (branchData != null) applyIndexes(branchData)
            return response
        }

        applyIndexes(response)
        moveGooglePayFirst(response)

        BranchDataLoader.attachSpecialOffers(response, response.specialOffers)

        return response
    }
}
