/*
 * Couples a tag with a function that builds the fragment from a FragmentFactory, so the fragment
 * is created only when createFragment is called.
 */
package app.navigation.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory

/**
 * Экран: идентификатор (тег фрагмента) и фабрика фрагмента
 */
class Screen(private val identifier: String, private val factory: (FragmentFactory) -> Fragment) {

    val tag: String
        get() = identifier

    fun createFragment(fragmentFactory: FragmentFactory): Fragment = factory(fragmentFactory)
}
