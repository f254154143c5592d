package app.util

import android.view.WindowManager
import androidx.fragment.app.Fragment

/** Экран с полями ввода: окно сжимается над клавиатурой, поля и кнопки остаются видны */
fun initScreen(fragment: Fragment) {
    // Changes the whole activity window, and the mode stays after this fragment leaves. Does
    // nothing if the fragment is not attached.
    fragment.activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
}
