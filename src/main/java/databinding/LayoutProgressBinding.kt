package databinding

import android.view.View

/**
 * Привязка разметки layout_progress.xml (подключается через include)
 */
class LayoutProgressBinding(val root: View)
