/*
 * Builds the emoji panel in code as a grid of image cells. The list shows recently used emojis
 * first, then every group's emojis. Title entries are dropped, and duplicates are removed by id
 * with the first kept. Each cell draws the preloaded bitmap when there is one, or loads the image
 * URL with Glide, and a tap passes the emoji to the shared view model. checkEmojiVisible turns an
 * emoji into input text: an image span once its bitmap exists, and the bare identifier until then.
 */
package com.taptap.sdk.relation.internal.ui.input

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.model.Emoji
import com.taptap.sdk.relation.internal.viewmodel.MessengerViewModel

/**
 * Emoji panel: the recently used emojis, then every group's. A tap hands the emoji to the
 * activity's view model, whose selectEmoji flow the input fields collect.
 */
internal class InputEmojiFragment : Fragment() {

    private val activityViewModel: MessengerViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The list is read once per view creation. Example: recent [B] with group [A,B,C] gives
        // [B,A,C], so B shows only in its recent slot.
        val emojis = (MessengerDataStore.emojiConfig.recentUsed +
            MessengerDataStore.emojiConfig.group.list.flatMap { it.emoji })
            .filter { !it.isEmojiTitle }
            .distinctBy { it.id }
        return RecyclerView(requireContext()).apply {
            layoutManager = GridLayoutManager(context, COLUMNS)
            adapter = EmojiAdapter(emojis)
            // 8dp converted to pixels. At density 2.0 this is 16px on every side.
            val padding = (8 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
        }
    }

    private inner class EmojiAdapter(private val emojis: List<Emoji>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = emojis.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Cells are 40dp tall and as wide as the grid column. The padding is a sixth of the
            // height, so at density 3.0 a cell is 120px tall with 20px padding.
            val size = (40 * parent.resources.displayMetrics.density).toInt()
            val view = ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
                scaleType = ImageView.ScaleType.FIT_CENTER
                val padding = size / 6
                setPadding(padding, padding, padding, padding)
            }
            // The ImageView is the whole cell, so an anonymous holder is enough.
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val emoji = emojis[position]
            val view = holder.itemView as ImageView
            view.contentDescription = emoji.name
            // A preloaded bitmap is drawn directly. Otherwise the image comes from its URL.
            val bitmap = MessengerDataStore.emojiConfig.bitmapMap[emoji.id]
            if (bitmap != null) view.setImageBitmap(bitmap) else Glide.with(view).load(emoji.image.url).into(view)
            // The listener is set again on each bind, so a recycled cell always sends its current
            // emoji.
            view.setOnClickListener { activityViewModel.onEmojiSelected(emoji) }
        }
    }

    private companion object {
        /**
         * Seven cells per row.
         */
        const val COLUMNS = 7
    }
}

/** The emoji's text code, drawn as its picture once that has been loaded. */
internal fun Emoji.checkEmojiVisible(): CharSequence {
    // With no loaded bitmap, the plain text code is used.
    val bitmap = MessengerDataStore.emojiConfig.bitmapMap[id] ?: return identifier
    // An empty identifier leaves no text for the span to cover, so it is returned as is.
    if (identifier.isEmpty()) return identifier
    val resources = TapTapKit.context.resources
    // The picture is 20dp square whatever the bitmap's size, for example 40px at density 2.0.
    val size = (20 * resources.displayMetrics.density).toInt()
    val drawable = BitmapDrawable(resources, bitmap).apply { setBounds(0, 0, size, size) }
    return SpannableString(identifier).apply {
        // The span covers the whole identifier. The text keeps the code while the picture is shown
        // in its place.
        setSpan(ImageSpan(drawable), 0, identifier.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
