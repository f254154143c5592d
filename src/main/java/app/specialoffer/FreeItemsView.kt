/*
 * A frame layout that inflates a vertical list backed by FreeItemsAdapter and passes its listeners
 * and item limit through to that adapter. Items given to setItems are cloned with their counts
 * zeroed, and selectedItems reads the chosen ones back from the adapter.
 */
package app.specialoffer

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.foodsoul.data.dto.cart.CartItem
import kotlin.jvm.JvmOverloads
import ru.FoodSoul.KrasnodarNet.R

class FreeItemsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val adapter = FreeItemsAdapter()
    private val recyclerView: RecyclerView

    /**
     * Each of these setters passes the value on to the adapter, which is where the value is
     * actually used. The backing field is kept so the getter returns what was set.
     */
    var clickListener: ((CartItem) -> Unit)? = null
        set(value) {
            adapter.clickListener = value
            field = value
        }

    var changeListener: (() -> Unit)? = null
        set(value) {
            adapter.changeListener = value
            field = value
        }

    var maxItems: Int = 1
        set(value) {
            adapter.maxItems = value
            field = value
        }

    fun setItems(items: List<CartItem>) {
        // The counts are zeroed on the results of clone(), so every new list starts with nothing
        // selected.
        val list = items.map { it.clone() }
        list.forEach { it.count = 0 }
        adapter.submitItems(list)
    }

    val selectedItems: List<CartItem>
        get() = adapter.selectedItems

    init {
        // The layout must be inflated before findViewById, otherwise the list is not found.
        inflate(context, R.layout.custom_special_offer_free_items, this)
        recyclerView = findViewById(R.id.special_offer_free_items_list)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)
    }
}
