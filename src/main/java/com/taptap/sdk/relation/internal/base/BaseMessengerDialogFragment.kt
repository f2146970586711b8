package com.taptap.sdk.relation.internal.base

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.taptap.sdk.relation.internal.viewmodel.MessengerViewModel
import com.taptap.sdk.relation.internal.ui.input.KeyboardObserver

/**
 * A messenger dialog sharing the hosting activity's view model. The dialog's own window reports
 * keyboard changes, since the activity behind it does not resize for the dialog's keyboard.
 */
internal abstract class BaseMessengerDialogFragment : DialogFragment() {

    internal val activityViewModel: MessengerViewModel by activityViewModels()

    abstract val trackPage: String

    private var keyboardObserver: KeyboardObserver? = null

    open fun registerObservers() {}

    /** Runs right after the dialog's own onViewCreated, so observers find it set up. */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        registerObservers()
    }

    override fun onStart() {
        super.onStart()
        if (keyboardObserver == null) {
            keyboardObserver = dialog?.window?.let { KeyboardObserver(it) }
        }
    }

    override fun onDestroyView() {
        keyboardObserver?.release()
        keyboardObserver = null
        super.onDestroyView()
    }
}
