/*
 * Shows sales as rows of image, name and description; assigning sales replaces the whole list and
 * redraws every row. A tap on a row flips isShowDetail on that Sale object and re-binds only that
 * row, so the expanded state lives in the data and survives row recycling.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ImageFullScreenDialog
import app.util.bindView
import app.util.updateVisibility
import com.foodsoul.data.dto.sale.Sale
import com.foodsoul.presentation.base.view.WebImageView
import ru.FoodSoul.KrasnodarNet.R

/**
 * Список акций: картинка (открывается во весь экран), название и описание, раскрываемое нажатием
 */
class SalesAdapter : RecyclerView.Adapter<SalesAdapter.SaleViewHolder>() {

    var sales: List<Sale> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = sales.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SaleViewHolder =
        SaleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_sale, parent, false))

    override fun onBindViewHolder(holder: SaleViewHolder, position: Int) {
        holder.bind(sales[position])
    }

    inner class SaleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val imageView by itemView.bindView<WebImageView>(R.id.sale_image)
        private val nameView by itemView.bindView<TextView>(R.id.sale_name)
        private val descriptionView by itemView.bindView<TextView>(R.id.sale_description)

        fun bind(sale: Sale) {
            // With a null or empty URL the image is hidden and is neither loaded nor made
            // clickable.
            val url = sale.offer.image?.url
            imageView.updateVisibility(!url.isNullOrEmpty())
            if (!url.isNullOrEmpty()) {
                imageView.loadImage(url, centerCrop = true)
                imageView.setOnClickListener { showImage(url) }
            }
            nameView.text = sale.offer.name
            descriptionView.text = sale.offer.description
            // The description is shown only while the sale is expanded.
            descriptionView.updateVisibility(sale.isShowDetail)
            itemView.setOnClickListener {
                sale.isShowDetail = !sale.isShowDetail
                // The position is read at tap time, so the current row is redrawn even if the sale
                // has moved.
                notifyItemChanged(bindingAdapterPosition)
            }
        }

        private fun showImage(url: String) {
            // Outside a FragmentActivity context the tap does nothing, because the dialog needs
            // its fragment manager.
            val activity = itemView.context as? FragmentActivity ?: return
            ImageFullScreenDialog.newInstance(url, true).show(activity.supportFragmentManager, ImageFullScreenDialog.TAG)
        }
    }
}
