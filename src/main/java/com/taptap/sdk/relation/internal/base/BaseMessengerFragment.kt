package com.taptap.sdk.relation.internal.base

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.viewmodel.MessengerViewModel

/**
 * A messenger page. The view model is shared by every page of the hosting activity; observers and
 * element trackers are set up once the view exists.
 */
internal abstract class BaseMessengerFragment : Fragment() {

    internal val activityViewModel: MessengerViewModel by activityViewModels()

    abstract val trackPage: String

    private var resumeCount = 0
    private val elementTrackers = mutableListOf<ElementTracker>()

    private class ElementTracker(
        val view: View,
        val pageId: String,
        val objectId: String,
        val ext: MutableMap<String, String>?,
        val params: MutableMap<String, String>
    )

    open fun registerObservers() {}

    open fun initElementTrackers() {}

    open fun getTrackCtxMap(): Map<String, String> = emptyMap()

    /** Also works in callbacks that run after the page has been left. */
    fun getImeService(): InputMethodManager =
        (context ?: TapTapKit.context).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    /** True until the page has been left and shown again. */
    fun isFirstShown(): Boolean = resumeCount <= 1

    /**
     * The view's exposure is reported each time the page shows while the view is on screen.
     */
    fun registerElementTracker(
        view: View,
        pageId: String,
        objectId: String,
        ext: MutableMap<String, String>? = null,
        params: MutableMap<String, String>
    ) {
        val tracker = ElementTracker(view, pageId, objectId, ext, params)
        elementTrackers.add(tracker)
        if (isResumed) reportExposure(tracker)
    }

    /** Runs right after the page's own onViewCreated, so observers find the page set up. */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        elementTrackers.clear()
        registerObservers()
        initElementTrackers()
    }

    override fun onResume() {
        super.onResume()
        resumeCount++
        elementTrackers.forEach { reportExposure(it) }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isResumed) elementTrackers.forEach { reportExposure(it) }
    }

    private fun reportExposure(tracker: ElementTracker) {
        tracker.view.post {
            if (!isResumed || isHidden || !tracker.view.isShown ||
                !tracker.view.getGlobalVisibleRect(Rect())
            ) return@post
            RelationTracker.view(tracker.pageId, tracker.objectId, tracker.params, tracker.ext.orEmpty())
        }
    }
}
