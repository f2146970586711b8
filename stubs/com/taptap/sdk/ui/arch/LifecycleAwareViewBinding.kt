// Stand-in for the SDK's ui.arch view-binding delegates (not served): builds a fragment's binding
// from its LayoutInflater on first use and builds it anew once the fragment has a new view.
package com.taptap.sdk.ui.arch

import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class LifecycleAwareViewBinding<T : Any>(
    private val factory: (LayoutInflater) -> T
) : ReadOnlyProperty<Fragment, T> {
    private var binding: T? = null
    private var stale = false

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        val current = binding
        val view = thisRef.view
        // While the fragment has a view, the binding is the one of that view. Without a view, the
        // binding is made for the view about to be created; once the view has been destroyed, the
        // old binding serves late callbacks of a fragment that has been removed.
        val reuse = current != null &&
            if (view != null) rootOf(current) === view else !(stale && thisRef.isAdded)
        if (reuse) return current!!
        val created = factory(thisRef.layoutInflater)
        binding = created
        stale = false
        runCatching {
            thisRef.viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY && binding === created) stale = true
            })
        }
        return created
    }

    private fun rootOf(binding: T): View? =
        binding.javaClass.getMethod("getRoot").invoke(binding) as? View
}

/** Binding whose class is the declared property type, made through its static inflate(LayoutInflater). */
inline fun <reified T : Any> Fragment.viewBinding(): LifecycleAwareViewBinding<T> =
    LifecycleAwareViewBinding { inflater ->
        T::class.java.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater) as T
    }

fun <T : Any> Fragment.viewBinding(factory: (LayoutInflater) -> T): LifecycleAwareViewBinding<T> =
    LifecycleAwareViewBinding(factory)
