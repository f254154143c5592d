/*
 * Shows a toast with a string resource and duration, using the fragment's context.
 */
package app.util

import android.widget.Toast
import androidx.annotation.StringRes
import app.branch.select.InjectedFragment

fun InjectedFragment.showToast(@StringRes resId: Int, duration: Int) =
    Toast.makeText(requireContext(), resId, duration).show()
