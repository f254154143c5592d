/*
 * Lets the user choose modifiers for one food and then either adds the food to the cart or updates
 * an existing cart item. The food comes from the parcelable argument or, failing that, is rebuilt
 * from a serialized cart item. In onViewCreated each parameter's category modifiers are cloned
 * into modifiersByParameter, keyed by parameterId. The adapter, the button price and validation
 * all read the entry for food.chosenParameterId. Adapter callbacks reach ModifierAdapterListener,
 * which applies the change through ModifierLimits and then recomputes the price and refreshes the
 * list. The edited list is written back onto the chosen parameter only after
 * ModifierLimits.validate returns null, just before the screen exits.
 */
package app.menu.modifiers

import analytics.Analytics
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.animation.SlideItemAnimator
import app.branch.select.BaseFragment
import app.cart.CartItemResolver
import app.cart.ModifierLinker
import app.dialog.addOkButton
import app.offers.ModifierLimits
import app.offers.OrderAvailability
import app.prefs.SettingsPrefs
import app.util.getAppComponent
import app.util.getModifierTitleRes
import app.util.getStringOrEmpty
import app.util.updateVisibility
import app.util.showDialog
import app.util.showChildBottomDialog
import app.util.showOrderUnavailableDialog
import app.branch.BranchDataHolder
import app.macros.MacrosCalculator
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.foods.CategoryModifiers
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.Macros
import com.foodsoul.data.dto.foods.Modifier
import com.foodsoul.presentation.feature.menu.view.FoodItemView
import com.foodsoul.presentation.feature.modifiers.view.HeaderMacrosView
import com.foodsoul.presentation.feature.modifiers.view.ModifiersView
import databinding.FragmentModifiersBinding
import di.AppComponent
import menu.modifiers.ModifiersAdapter
import ru.FoodSoul.KrasnodarNet.R

class FoodModifiersFragment : BaseFragment() {

    private var binding: FragmentModifiersBinding? = null
    /**
     * Non-null accessor that throws outside the window from onCreateView to onDestroyView, because
     * binding is nulled on view destruction.
     */
    private val mBinding get() = binding!!

    private var food: Food? = null

    /**
     * Working copies of the modifier lists, one per parameterId. The Food itself is untouched
     * until a confirm button passes validation. The map is cleared in onDestroyView and rebuilt on
     * every onViewCreated.
     */
    private val modifiersByParameter: MutableMap<Int, List<CategoryModifiers>> = mutableMapOf()

    private var adapter: ModifiersAdapter? = null

    /**
     * Set only by loadFoodFromCart. It chooses which confirm button is shown, where the chosen
     * parameter's modifiers are taken from, and is passed on to the adapter.
     */
    private var fromCart = false

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentModifiersBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        food = null
        adapter = null
        modifiersByParameter.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The food argument wins over the cart item. If neither yields a food, setup stops here
        // and no views, adapter or click listeners are configured.
        val foodArgument = getFoodArgument() ?: loadFoodFromCart() ?: return
        foodArgument.parameters?.forEach { parameter ->
            parameter.clearModifiers()
        }
        food = foodArgument
        // The counter restarts at 1 each time the view is built. Its value is copied into
        // parameterCount on confirm.
        foodArgument.modifierCount = 1

        modifiersByParameter.clear()
        foodArgument.parameters?.forEach { parameter ->
            // a cart item's parameter keeps the modifiers chosen for it
            val source = if (fromCart && parameter.parameterId == foodArgument.chosenParameterId) foodArgument.chosenParameter else parameter
            modifiersByParameter[parameter.parameterId] = source.categoryModifiers
                ?.map { categoryModifiers -> categoryModifiers.clone() }
                ?: emptyList()
        }
        // Resets the shared modified flag in ModifierLimits before any views or listeners exist
        // for this screen.
        ModifierLimits.setModified(false)
        setupViews()
        updatePrice()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A configuration change rebuilds the rows with a full data-set notification, using the
        // current working list.
        refreshAdapter(notifySetChanged = true)
    }

    private fun getFoodArgument(): Food? = arguments?.getParcelable(EXTRA_FOOD)

    private fun loadFoodFromCart(): Food? {
        val branchData = BranchDataHolder.getBranchData()
        val cartItem = arguments?.getSerializable(EXTRA_CART_ITEM) as? CartItem
        val basketFood = CartItemResolver.findFoodByParameter(cartItem, branchData, false)
        val cartChosenParameter = cartItem?.chosenParameter
        // Copies the cart's selected parameter onto the found food, so chosenParameterId and
        // chosenParameter reflect the cart selection.
        if (basketFood != null && cartChosenParameter != null) {
            basketFood.chosenParameter = cartChosenParameter
        }
        if (basketFood != null) {
            fromCart = true
            val modifierLinker = ModifierLinker()
            // Attaches the branch's modifier groups to the food through an id index. This is
            // skipped when the branch data or its modifiers are null.
            branchData?.modifiers?.let { foodModifiers ->
                modifierLinker.assignModifierGroups(basketFood, foodModifiers, modifierLinker.indexById(foodModifiers))
            }
        }
        return basketFood
    }

    private fun setupViews() {
        val food = food ?: return
        val onlyInforming = food.isOnlyInforming

        mBinding.toolbar.setTitle(getStringOrEmpty(SettingsPrefs.fieldOfActivity.getModifierTitleRes()))
        mBinding.toolbar.setNavigationClickListener { getAppComponent().exit() }
        adapter = ModifiersAdapter(
            food,
            modifierAdapterListener(),
            { itemAction ->
                when (itemAction) {
                    // This action shows a bottom dialog with the macros of the chosen parameter.
                    FoodItemView.FoodItemAction.FAVOURITE -> showMacros(food.chosenParameter)
                    // A counter change affects the price and may change the rows, so it triggers a
                    // full refresh.
                    FoodItemView.FoodItemAction.COUNTER -> {
                        onPriceChanged()
                        onModifiersChanged(notifySetChanged = true)
                    }
                    else -> Unit
                }
            },
            { this.onModifiersChanged(notifySetChanged = false) },
            fromCart
        )
        // Pushes the current working list into the adapter before the adapter is attached to the
        // RecyclerView.
        refreshAdapter(notifySetChanged = false)
        mBinding.recyclerView.run {
            adapter = this@FoodModifiersFragment.adapter
            layoutManager = LinearLayoutManager(this@FoodModifiersFragment.context)
            smoothScrollToPosition(0)
            itemAnimator = SlideItemAnimator()
        }
        // At most one confirm button is visible, and none for an informing-only food. The basket
        // button is used for cart edits.
        if (fromCart) {
            mBinding.modifierButton.updateVisibility(false)
            mBinding.modifierButtonForBasket.updateVisibility(!onlyInforming)
            mBinding.modifierButtonForBasket.setTitle(getString(R.string.modifier_add_basket_item))
        } else {
            mBinding.modifierButton.updateVisibility(!onlyInforming)
            mBinding.modifierButtonForBasket.updateVisibility(false)
        }
        mBinding.modifierButtonForBasket.setOnClickListener {
            if (!OrderAvailability.checkAvailability(context)) {
                context.showOrderUnavailableDialog()
                return@setOnClickListener
            }

            // If there is no working list for the chosen parameter, the click is ignored.
            val foodModifiers = modifiersByParameter[food.chosenParameterId] ?: return@setOnClickListener

            val errorText = ModifierLimits.validate(foodModifiers)
            if (errorText == null) {
                // Only after validation is the working list stored on the chosen parameter. When
                // validation fails, the edits stay in the map and a dialog shows the error.
                food.chosenParameter.categoryModifiers = foodModifiers
                food.parameterCount = food.modifierCount

                // The cart item is read again from the arguments, refreshed from the edited food
                // and handed to cartManager. Without a cart item argument, nothing is updated
                // before exit.
                val cartItem = arguments?.getSerializable(EXTRA_CART_ITEM) as CartItem?
                cartItem?.let {
                    it.refresh(food, food.chosenParameter)
                    cartManager().updateItem(it)
                }

                getAppComponent().exit()
            } else {
                showDialog(errorText) { addOkButton {} }
            }
        }
        mBinding.modifierButton.setOnClickListener {
            if (!OrderAvailability.checkAvailability(context)) {
                context.showOrderUnavailableDialog()
                return@setOnClickListener
            }
            val foodModifiers = modifiersByParameter[food.chosenParameterId] ?: return@setOnClickListener

            val errorText = ModifierLimits.validate(foodModifiers)
            if (errorText == null) {
                food.chosenParameter.categoryModifiers = foodModifiers
                food.parameterCount = food.modifierCount
                // Same validation and write-back as the basket button, but the food is added as a
                // new cart entry.
                cartManager().addFood(food, true)
                getAppComponent().exit()
            } else {
                showDialog(errorText) { addOkButton {} }
            }
        }
    }

    private fun showMacros(macros: Macros) {
        val macrosView = HeaderMacrosView.create(context).apply {
            bind(macros, true)
        }
        showChildBottomDialog(macrosView)
    }

    private fun updatePrice() {
        val food = food ?: return
        // A parameter without an entry is priced with an empty modifier list.
        val foodModifiers = modifiersByParameter[food.chosenParameterId].orEmpty()
        val price = MacrosCalculator.calculatePrice(food, foodModifiers)
        // The price is shown only on modifierButton, not on the basket button.
        mBinding.modifierButton.setPrice(price)
    }

    private fun refreshAdapter(notifySetChanged: Boolean) {
        val food = food ?: return
        val foodModifiers = modifiersByParameter[food.chosenParameterId].orEmpty()
        // Reassigns the food so the adapter sees the current chosen parameter before it receives
        // that parameter's list.
        adapter?.food = food
        adapter?.updateModifiers(foodModifiers, notifySetChanged)
    }

    private fun onPriceChanged() {
        updatePrice()
    }

    private fun onModifiersChanged(notifySetChanged: Boolean) {
        refreshAdapter(notifySetChanged)
    }

    private fun modifierAdapterListener() = ModifierAdapterListener(this)

    /**
     * Bridges row events from the adapter back to the fragment. It holds a strong reference to the
     * fragment.
     */
    class ModifierAdapterListener(private val fragment: FoodModifiersFragment) : ModifiersView.ModifiersViewListener {

        override fun onModifierTapped(modifier: Modifier) {
            fragment.showMacros(modifier)
        }

        override fun onCategoryModifierChanged(
            categoryModifiers: CategoryModifiers,
            modifier: Modifier,
            notifyListener: () -> Unit
        ) {
            // Returns error text when the limit rules reject the modifier, otherwise null. In both
            // cases the price and rows are refreshed afterwards.
            val errorText = ModifierLimits.addModifier(categoryModifiers, modifier, notifyListener)
            if (errorText != null) {
                fragment.showDialog(errorText) { addOkButton {} }
            } else {
                Analytics.trackModifierAdded()
            }

            fragment.onPriceChanged()
            fragment.onModifiersChanged(notifySetChanged = false)
        }

        override fun onModifierCountChanged(modifier: Modifier, notifyListener: () -> Unit) {
            // A modifier whose count is already 0 is neither removed nor tracked, but the price
            // and list are still refreshed.
            if (modifier.count != 0) {
                Analytics.trackModifierRemoved()
                ModifierLimits.removeModifier(modifier, notifyListener)
            }
            fragment.onPriceChanged()
            fragment.onModifiersChanged(notifySetChanged = false)
        }
    }

    companion object {
        private const val EXTRA_FOOD = "EXTRA_FOOD"
        private const val EXTRA_CART_ITEM = "EXTRA_CART_ITEM"

        /**
         * Builds a fragment for a menu food. onViewCreated reads this argument first.
         */
        fun newInstance(food: Food): FoodModifiersFragment {
            val foodModifiers = FoodModifiersFragment()
            val args = Bundle()
            args.putParcelable(EXTRA_FOOD, food)
            foodModifiers.arguments = args
            return foodModifiers
        }

        /**
         * Builds a fragment for editing a cart item. That path sets fromCart and shows the basket
         * button.
         */
        fun newInstanceForCartItem(cartItem: CartItem): FoodModifiersFragment {
            val foodModifiers = FoodModifiersFragment()
            val args = Bundle()
            args.putSerializable(EXTRA_CART_ITEM, cartItem)
            foodModifiers.arguments = args
            return foodModifiers
        }
    }
}
