/*
 * Builds the side menu's social links from the branch data in BranchDataHolder. Each known network
 * key with a non-empty URL becomes a SocialNetworkView that opens that URL when tapped. The views
 * are split across two rows, which are emptied at the start of each bind so a recycled holder does
 * not collect duplicate icons.
 */
package leftmenu

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.openUrl
import app.branch.BranchDataHolder
import databinding.SocialsBinding
import ru.FoodSoul.KrasnodarNet.R

class SocialsViewHolder(private val binding: SocialsBinding) : RecyclerView.ViewHolder(binding.root) {
    private fun createSocialView(social: String, url: String?): SocialNetworkView? {
        if (url.isNullOrEmpty()) {
            return null
        }
        val socialNetworkView = SocialNetworkView(binding.root.context)
        // An unknown key returns null before anything is configured, so that network is skipped
        // and the view created above is dropped.
        val (drawableRes, titleRes) = when (social) {
            "ok" -> R.drawable.social_odnoklassniki to R.string.social_odnoklassniki
            "wa" -> R.drawable.ic_whatsapp to R.string.social_whatsapp
            "vk" -> R.drawable.social_vk to R.string.social_vk
            "tg" -> R.drawable.ic_telegram to R.string.social_telegram
            "fb" -> R.drawable.social_facebook to R.string.social_facebook
            "in" -> R.drawable.social_instagram to R.string.social_instagram
            else -> return null
        }
        socialNetworkView.setIconResource(drawableRes)
        socialNetworkView.setTitle(titleRes)
        // The URL is non-null here because null or empty URLs returned early.
        socialNetworkView.setOnClickListener {
            openLink(this, url, it)
        }
        return socialNetworkView
    }

    private fun openLink(holder: SocialsViewHolder, link: String, view: View) {
        val context = holder.binding.root.context
        context.openUrl(link, false)
    }

    fun bindSocials() {
        binding.firstRow.removeAllViews()
        binding.secondRow.removeAllViews()
        val branchData = BranchDataHolder.getBranchData()
        val socialNetwork = branchData?.regionalSettings?.info?.socialNetwork
        if (socialNetwork != null) {
            val socialNetworkViews = mutableListOf<SocialNetworkView>()
            val socialNetworks = socialNetwork.socialNetworks
            if (socialNetworks != null) {
                for (entry in socialNetworks) {
                    val socialNetworkView = createSocialView(entry.key, entry.value)
                    if (socialNetworkView != null) {
                        socialNetworkViews.add(socialNetworkView)
                    }
                }
            }
            // For example, five views make the second row visible and put indices 0 to 2 in the
            // first row and 3 to 4 in the second. Four views all go into the first row, and the
            // second row is hidden.
            val needSecondRow = socialNetworkViews.size > 4
            binding.secondRow.visibility = if (needSecondRow) View.VISIBLE else View.GONE
            socialNetworkViews.forEachIndexed { index: Int, view: SocialNetworkView ->
                if (index >= 3 && needSecondRow) {
                    // the first row keeps three icons, the rest go to the second row
                    binding.secondRow.addView(view)
                } else {
                    binding.firstRow.addView(view)
                }
            }
        }
    }
}
