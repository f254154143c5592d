package app.util

import android.content.Context
import ru.FoodSoul.KrasnodarNet.R

/** Выбор модификаторов блюда включён в этой сборке приложения */
fun isModifiersEnabled(context: Context?): Boolean = context?.resources?.getBoolean(R.bool.modifiers_enabled) == true
