/*
 * Binds one bonus history record to an icon, a formatted date and a signed amount.
 */
package com.foodsoul.presentation.feature.bonus.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.config.LocalizedDateFormat
import app.prefs.SettingsPrefs
import app.util.bindView
import app.util.formatWithUnit
import com.foodsoul.data.dto.bonuses.BonusReport
import ru.FoodSoul.KrasnodarNet.R

/**
 * Строка истории бонусов: за что, когда и сколько начислено или списано
 */
class BonusItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private val icon: ImageView by bindView(R.id.bonusIcon)
    private val date: TextView by bindView(R.id.bonusDate)
    private val amount: TextView by bindView(R.id.bonusAmount)

    fun bind(bonusReport: BonusReport) {
        // The icon depends on both the record type and the app-wide fieldOfActivity setting.
        icon.setImageResource(BonusIconResolver.getIcon(bonusReport.type, SettingsPrefs.fieldOfActivity))
        // A null date leaves the text empty.
        date.text = bonusReport.date?.let { LocalizedDateFormat("d MMMM yyyy, HH:mm").format(it) }
        // Only positive amounts get an added "+"; zero and negative amounts get no added prefix.
        amount.text = (if (bonusReport.amount > 0) "+" else "") + bonusReport.amount.formatWithUnit()
    }
}
