/*
 * Shows one row per address from the given list and reports taps on a row and on its edit and
 * delete buttons as adapter positions. Click handlers read the nullable listener fields at tap
 * time, so a listener set after binding still works, and a tap before any listener is set does
 * nothing. The adapter never changes the list itself.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.foodsoul.data.dto.address.Address
import ru.FoodSoul.KrasnodarNet.R

/**
 * Сохранённые адреса доставки: выбор, изменение и удаление адреса (слушатели получают позицию)
 */
class AddressAdapter(private val addresses: MutableList<Address>) : RecyclerView.Adapter<AddressAdapter.AddressViewHolder>() {

    private var onSelect: ((Int) -> Unit)? = null
    private var onEdit: ((Int) -> Unit)? = null
    private var onDelete: ((Int) -> Unit)? = null

    fun setOnSelectListener(listener: (Int) -> Unit) {
        onSelect = listener
    }

    fun setOnEditListener(listener: (Int) -> Unit) {
        onEdit = listener
    }

    fun setOnDeleteListener(listener: (Int) -> Unit) {
        onDelete = listener
    }

    override fun getItemCount() = addresses.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AddressViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_address, parent, false))

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
        holder.bind(addresses[position])
    }

    inner class AddressViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val nameView: TextView = view.findViewById(R.id.addressName)
        private val lineView: TextView = view.findViewById(R.id.addressLine)

        init {
            // The position is read at tap time, so it follows moved rows. For a row already being
            // removed it is RecyclerView.NO_POSITION (-1), and that value is passed on unchanged.
            view.setOnClickListener { onSelect?.invoke(bindingAdapterPosition) }
            view.findViewById<View>(R.id.addressEdit).setOnClickListener { onEdit?.invoke(bindingAdapterPosition) }
            view.findViewById<View>(R.id.addressDelete).setOnClickListener { onDelete?.invoke(bindingAdapterPosition) }
        }

        fun bind(address: Address) {
            // Without a name, both lines show the address string.
            nameView.text = address.name ?: address.addressString
            lineView.text = address.addressString
        }
    }
}
