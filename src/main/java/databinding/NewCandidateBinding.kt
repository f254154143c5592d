/*
 * Holds the views of the new_candidate layout. All of them are found by id once in inflate and
 * passed to the private constructor, so the binding can only be built through that factory. The
 * progress area is wrapped in its own LayoutProgressBinding.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import ru.FoodSoul.KrasnodarNet.R

/**
 * Привязка разметки new_candidate.xml
 */
class NewCandidateBinding private constructor(
    val root: View,
    val newCandidateToolbar: FSToolbar,
    val newCandidatePhoto: View,
    val newCandidateImageAdd: View,
    val newCandidateImage: ImageView,
    val newCandidateInputs: ViewGroup,
    val newCandidateTelegram: View,
    val newCandidateWhatsapp: View,
    val newCandidateViber: View,
    val newCandidateFacebook: View,
    val newCandidateSubmit: View,
    val newCandidateProgress: LayoutProgressBinding
) {
    companion object {
        /**
         * Inflates detached and then adds the root to parent by hand when asked, so a null parent
         * leaves it detached.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): NewCandidateBinding {
            val root = inflater.inflate(R.layout.new_candidate, parent, false)
            if (attachToParent) parent?.addView(root)
            // Arguments must stay in constructor order. Several parameters share the type View, so
            // swapping two of them would still compile but bind the wrong views.
            return NewCandidateBinding(
                root,
                root.findViewById(R.id.newCandidateToolbar),
                root.findViewById(R.id.newCandidatePhoto),
                root.findViewById(R.id.newCandidateImageAdd),
                root.findViewById(R.id.newCandidateImage),
                root.findViewById(R.id.newCandidateInputs),
                root.findViewById(R.id.newCandidateTelegram),
                root.findViewById(R.id.newCandidateWhatsapp),
                root.findViewById(R.id.newCandidateViber),
                root.findViewById(R.id.newCandidateFacebook),
                root.findViewById(R.id.newCandidateSubmit),
                LayoutProgressBinding(root.findViewById(R.id.newCandidateProgress))
            )
        }
    }
}
