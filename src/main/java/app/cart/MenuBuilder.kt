/*
 * Builds the displayed menu from flat lists of foods and categories. createMenu runs four steps in
 * order: it adds or removes the recommended, popular and favorites categories, groups published
 * foods by category id (also copying them under the special ids), attaches sorted food lists to
 * published categories, then nests subcategories under published root categories and drops those
 * left empty. The passed category list and its CategoryFood objects are changed in place, and
 * foods must be attached before the tree step tests for emptiness.
 */
package app.cart

import android.util.SparseArray
import comparators.CategoryComparator
import comparators.FoodComparator
import app.util.getStringOrEmpty
import app.util.isEmpty
import app.util.isNullOrEmpty
import app.util.removeKeys
import com.foodsoul.data.dto.foods.CategoryFood
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.MenuFood
import ru.FoodSoul.KrasnodarNet.R
import java.util.ArrayList
import java.util.ConcurrentModificationException

/**
 * Собирает меню на первом слое и первый слой со вторым
 */
class MenuBuilder {

    private val categoryComparator = CategoryComparator()
    private val foodComparator = FoodComparator()

    /**
     * Special categories are matched by their localized name, not by id, so an existing category
     * with the same name prevents a duplicate. Recommended and popular are added whenever missing;
     * whether they stay in the menu depends on the empty-category checks in buildCategoryTree.
     */
    private fun addSpecialCategories(categoriesFoods: MutableList<CategoryFood>, favoriteIdItems: List<Int>?) {
        val recommended = getStringOrEmpty(R.string.menu_category_recommended)
        if (categoriesFoods.none { it.name == recommended }) {
            categoriesFoods.add(CategoryFood(
                    recommendedId, -3, 0, recommended, null, null, true, true))
        }
        val popular = getStringOrEmpty(R.string.menu_category_popular)
        if (categoriesFoods.none { it.name == popular }) {
            categoriesFoods.add(CategoryFood(
                    popularId, -2, 0, popular, null, null, true, true))
        }
        //Видимость избранного зависит от наличия избранных блюд.
        val favorites = getStringOrEmpty(R.string.menu_category_favorites)
        val existsCategoryFavorites = categoriesFoods.firstOrNull { it.name == favorites }

        // Favorites is added only when the favorite list has ids and no category of that name
        // exists, and removed when the list is null or empty; otherwise nothing changes.
        if (existsCategoryFavorites == null && !favoriteIdItems.isNullOrEmpty()) {
            categoriesFoods.add(CategoryFood(
                    favoritesId, -1, 0, favorites, null, null, true, true))
        } else if (favoriteIdItems.isNullOrEmpty() && existsCategoryFavorites != null) {
            categoriesFoods.remove(existsCategoryFavorites)
        }
    }

    /**
     * Перебираем свои категории, надо пометить у родителя подкатегории, у подкатегории родителя.
     */
    private fun buildCategoryTree(categories: MutableList<CategoryFood>): MenuFood {
        //Здесь будут только основные категории, без родителей.
        val rootCategories = indexRootCategories(categories)

        //Здесь будут указатели на подкатегории с сгруппированными
        val subCategories = groupSubcategoriesByParent(categories)

        // With no subcategories the menu is flat: the input list itself, minus categories without
        // foods, is sorted and returned.
        if (subCategories.isEmpty()) {
            removeEmptyCategories(categories)
            sortCategories(categories)
            return MenuFood(categories)
        }

        //Заполняем категории подкатегориями
        val emptyCategories = mutableListOf<Int>()

        // A root with neither subcategories nor foods is only recorded here and removed after the
        // loop, because removing from the SparseArray mid-loop would shift the indices still to be
        // read.
        val rootCount = rootCategories.size()
        for (index in 0 until rootCount) {
            //Массив не должен меняться во время обхода
            if (rootCount != rootCategories.size()) {
                throw ConcurrentModificationException()
            }
            val categoryKey = rootCategories.keyAt(index)
            val category = rootCategories.valueAt(index)
            // Subcategories are grouped by parentId, so the root's own id is the key; a root
            // without children gets null, which removeEmptyCategories and isNullOrEmpty both
            // accept.
            val subCategoryList = subCategories[category.id]
            removeEmptyCategories(subCategoryList)
            //Если нет подкатегорий, и нет блюд,
            //то обе группы категорий будут без категорий и блюд,
            //тогда удаляем категорию
            if (subCategoryList.isNullOrEmpty() && category.foods.isNullOrEmpty()) {
                //Делаем ленивую проверку, удаление отложено
                emptyCategories.add(categoryKey)
            } else {
                sortCategories(subCategoryList)
                category.subCategories = subCategoryList
            }
        }
        rootCategories.removeKeys(emptyCategories)

        // SparseArray keeps key order, so the remaining roots are copied out and sorted with the
        // category comparator for display.
        val rootCategoryList = ArrayList<CategoryFood>()
        val remainingCount = rootCategories.size()
        for (index in 0 until remainingCount) {
            if (remainingCount != rootCategories.size()) {
                throw ConcurrentModificationException()
            }
            rootCategoryList.add(rootCategories.valueAt(index))
        }
        sortCategories(rootCategoryList)
        return MenuFood(rootCategoryList)
    }

    /**
     * Распихиваем блюда по категориям
     */
    private fun groupFoodsByCategory(foods: List<Food>, favoriteIdItems: List<Int>?): SparseArray<MutableList<Food>> {
        // Example: a published food with id 10 in category 5, recommend true, popularSort 0 and 10
        // in favoriteIdItems lands in the lists under 5, recommendedId and favoritesId, but not
        // popularId. Unpublished foods are skipped.
        val categoriesFoods = SparseArray<MutableList<Food>>()
        for (food in foods) {
            if (food.isPublished) {
                val categoryId = food.categoryId
                //Заполняем категорию
                var foodList = categoriesFoods.get(categoryId)
                if (foodList == null) {
                    foodList = mutableListOf()
                }
                foodList.add(food)
                // put is needed because a newly created list is not yet stored in the array.
                categoriesFoods.put(categoryId, foodList)

                //Заполняем специальные категории
                if (food.options?.recommend == true) {
                    var recList = categoriesFoods.get(recommendedId)
                    if (recList == null) {
                        recList = mutableListOf()
                    }
                    recList.add(food)
                    categoriesFoods.put(recommendedId, recList)
                }
                if (food.popularSort > 0) {
                    var popList = categoriesFoods.get(popularId)
                    if (popList == null) {
                        popList = mutableListOf()
                    }
                    popList.add(food)
                    categoriesFoods.put(popularId, popList)
                }
                if (favoriteIdItems?.contains(food.id) == true) {
                    var favList = categoriesFoods.get(favoritesId)
                    if (favList == null) {
                        favList = mutableListOf()
                    }
                    favList.add(food)
                    categoriesFoods.put(favoritesId, favList)
                }
            }
        }
        return categoriesFoods
    }

    /**
     * Uses an iterator so subcategories without foods are removed from the passed list itself;
     * roots are skipped and kept, and each remaining subcategory is appended under its parentId.
     */
    private fun groupSubcategoriesByParent(categories: MutableList<CategoryFood>): SparseArray<MutableList<CategoryFood>> {
        val subCategories = SparseArray<MutableList<CategoryFood>>()
        val iterator = categories.iterator()
        while (iterator.hasNext()) {
            val category = iterator.next()
            //Ничего не делаем с основными категориями
            if (category.isNotExistsParent) {
                continue
            }
            //Убираем сразу пустые под категории
            if (category.foods.isNullOrEmpty()) {
                iterator.remove()
                continue
            }
            //Заполняем список подкатегорий
            val subCategoriesList = subCategories.get(category.parentId)
                    ?: mutableListOf()
            subCategoriesList.add(category)
            subCategories.put(category.parentId, subCategoriesList)
        }
        return subCategories
    }

    /**
     * Only published categories without a parent become roots, keyed by id; with duplicate ids the
     * last one wins.
     */
    private fun indexRootCategories(categories: MutableList<CategoryFood>): SparseArray<CategoryFood> {
        val rootCategories = SparseArray<CategoryFood>()
        categories
                .filter { it.isNotExistsParent && it.published } //Только для основных категорий
                .forEach { rootCategories.put(it.id, it) }
        return rootCategories
    }

    /**
     * Accepts null so a missing subcategory list can be passed straight in; removes, in place,
     * categories whose foods are null or empty.
     */
    private fun removeEmptyCategories(categories: MutableList<CategoryFood>?) {
        categories ?: return
        val iterator = categories.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().foods.isNullOrEmpty()) {
                iterator.remove()
            }
        }
    }

    /**
     * Заполняем блюдами категории
     */
    private fun attachFoods(categories: List<CategoryFood>, categoriesFoods: SparseArray<MutableList<Food>>) {
        // Unpublished categories and those without grouped foods keep their existing foods value.
        // Each list is sorted in place and then assigned, so the category shares the list object
        // held in the SparseArray.
        for (category in categories) {
            if (category.published) {
                val currentFoods = categoriesFoods.get(category.id)
                if (currentFoods == null || currentFoods.isEmpty()) {
                    continue
                }
                sortFoods(currentFoods)
                category.foods = currentFoods
            }
        }
    }

    private fun sortCategories(categories: MutableList<CategoryFood>?) {
        categories ?: return
        categories.sortWith(categoryComparator)
    }

    private fun sortFoods(foods: MutableList<Food>) {
        foods.sortWith(foodComparator)
    }

    /**
     * Собранное меню
     *
     * @param foods Все блюда
     * @param categories Все категории
     *
     * @return Собранное меню
     */
    fun createMenu(foods: List<Food>, categories: MutableList<CategoryFood>, favoriteIdItems: List<Int>?): MenuFood {
        addSpecialCategories(categories, favoriteIdItems)
        val categoriesFoods = groupFoodsByCategory(foods, favoriteIdItems)
        attachFoods(categories, categoriesFoods)
        return buildCategoryTree(categories)
    }

    /**
     * True only for the three ids from CategoryIds, whether or not such a category was added to
     * the menu.
     */
    fun isSpecialCategoryId(categoryId: Int): Boolean {
        return categoryId == popularId || categoryId == recommendedId || categoryId == favoritesId
    }
}
