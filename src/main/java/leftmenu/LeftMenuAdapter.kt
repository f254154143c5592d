/*
 * Drives the side menu list, where each MenuItem is shown as a logo header, a socials block or an
 * ordinary entry, depending on its type. Callers fill the list with setItems or addItem, register
 * one click callback that receives the tapped item's MenuTypeItem, and mark one row as selected. A
 * change of selection rebinds only the old row and the new row. Entry rows take their text color
 * from SettingsPrefs and show a formatted sum only for LeftMenuBasketItem. The logo row reads its
 * image URL from the saved theme settings.
 */
package leftmenu

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.util.BackgroundFactory
import app.menu.adapter.ShadowDrawableFactory
import app.prefs.SettingsPrefs
import app.util.formatCurrency
import app.util.formatCurrencyInt
import app.util.getAccentColor
import app.util.isWhole
import app.util.parseColorOrDefault
import app.util.setGone
import app.util.setTextAppearanceCompat
import app.util.setVisible
import app.util.updateVisibility
import com.foodsoul.data.dto.leftmenu.LeftMenuBasketItem
import com.foodsoul.data.dto.leftmenu.MenuItem
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import databinding.LeftMenuItemBinding
import databinding.LeftMenuLogoBinding
import databinding.SocialsBinding
import ru.FoodSoul.KrasnodarNet.R

class LeftMenuAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * getItems returns this same mutable list, so changes made through it skip the adapter's
     * notify calls.
     */
    private val items: MutableList<MenuItem> = mutableListOf()
    private var onItemClick: ((MenuTypeItem) -> Unit)? = null
    /**
     * Rows whose item equals this one are bound as activated; null leaves every row plain.
     */
    private var selectedItem: MenuItem? = null

    fun addItem(item: MenuItem?) {
        if (item != null) {
            items.add(item)
            // The new item is last, so its index is the updated count minus one. Null input is
            // ignored without notifying.
            notifyItemInserted(itemCount - 1)
        }
    }

    fun getItems() = items

    fun getOnItemClick() = onItemClick

    fun setSelectedItem(item: MenuItem?) {
        val previous = selectedItem
        selectedItem = item
        // The old row is rebound first, so it loses its activated state before the new one gains
        // it. Passing the same item rebinds it twice.
        refreshItem(previous)
        // current item could be null
        refreshItem(selectedItem)
    }

    fun setOnItemClick(listener: ((MenuTypeItem) -> Unit)?) {
        this.onItemClick = listener
    }

    fun refreshItem(item: MenuItem?) {
        if (item != null) {
            // indexOf uses equals, so an equal copy finds the stored row and replaces it, and the
            // rebind then shows the copy's fields. Items not in the list are ignored.
            val index = items.indexOf(item)
            if (index >= 0) {
                items[index] = item
                notifyItemChanged(index)
            }
        }
    }

    fun setItems(items: List<MenuItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * These codes must match onCreateViewHolder: HEADER gives 0 for the logo, SOCIALS gives 2 for
     * the socials block, and any other type gives 1 for an entry row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position].type == MenuTypeItem.HEADER) 0 else if (items[position].type == MenuTypeItem.SOCIALS) 2 else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MenuItemViewHolder) {
            val item = items[position]
            holder.bind(items[position], selectedItem == item)
        } else if (holder is LogoViewHolder) {
            holder.bindLogo()
        } else if (holder is SocialsViewHolder) {
            holder.bindSocials()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            val binding = LeftMenuLogoBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return LogoViewHolder(binding)
        } else if (viewType == 2) {
            val binding = SocialsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return SocialsViewHolder(binding)
        } else {
            val binding = LeftMenuItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return MenuItemViewHolder(binding)
        }
    }

    inner class MenuItemViewHolder(private val binding: LeftMenuItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // Backgrounds are built once per holder and reused when the holder is rebound to
            // another item.
            binding.root.background = ShadowDrawableFactory.createBackground(binding.root.context)
            binding.sum.background = BackgroundFactory.createBackground(binding.root.context, binding.root.context.getAccentColor()
            )
        }

        fun bind(item: MenuItem, isActivated: Boolean) {
            binding.root.isActivated = isActivated
            // The callback is looked up at click time, so a listener set after binding still
            // receives taps.
            binding.root.setOnClickListener {
                this@LeftMenuAdapter.getOnItemClick()?.invoke(item.type)
            }
            binding.title.text = item.title
            binding.title.setVisible()
            if (item.bold) {
                binding.title.setTextAppearanceCompat(R.style.LeftMenuTextBold)
            } else {
                binding.title.setTextAppearanceCompat(R.style.LeftMenuText)
            }
            val textColor = SettingsPrefs.sideMenuTextColor
            // Without a stored color, the title keeps the color from its text appearance and the
            // icon color is left as it was.
            if (textColor != null) {
                val color = textColor.parseColorOrDefault(binding.root.context, R.attr.colorMainText)
                binding.title.setTextColor(color)
                binding.icon.setImageColor(color)
            }
            binding.icon.setImageResource(item.iconResId)
            binding.icon.setVisible()
            if (item is LeftMenuBasketItem) {
                bindBasketSum(item)
            } else {
                binding.sum.setGone()
            }
        }

        private fun bindBasketSum(item: LeftMenuBasketItem) {
            val sum = item.cost
            // A zero or negative sum hides the badge, but its text is still set.
            binding.sum.updateVisibility(sum > 0.0)
            // Whole sums go to the integer formatter and all others to the decimal one; for
            // example, 250.0 shows as 250 and 249.5 keeps its fraction. The value -1 marks the
            // non-whole case.
            val intSum = sum.takeIf { it.isWhole() }?.toInt() ?: -1
            val sumString = if (intSum == -1) sum.formatCurrency() else intSum.formatCurrencyInt()
            binding.sum.text = sumString
        }
    }

    inner class LogoViewHolder(private val binding: LeftMenuLogoBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bindLogo() {
            val themeSettings = SettingsPrefs.themeSettings
            val logoUrl = themeSettings?.logoImage
            // A null or empty logo URL hides the image instead of loading it.
            if (logoUrl.isNullOrEmpty()) {
                binding.logotype.setGone()
            } else {
                binding.logotype.setVisible()
                binding.logotype.loadImage(logoUrl, circular = false, scaleType = ImageView.ScaleType.CENTER_CROP)
            }
        }
    }
}
