/*
 * Stand-in for the SDK's core module (com.taptap.sdk.core): init starts the modules. It keeps the
 * application context, marks the SDK initialized, registers the initializer and sign-in services,
 * installs the activity-lifecycle tracker (which hands an invite link "tds<clientId>://..." in an
 * activity's intent to the relation module) and starts the relation module.
 */
package com.taptap.sdk.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleCallbacks
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.compliance.option.TapTapComplianceOptions
import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.initializer.api.service.InitializerService
import com.taptap.sdk.initializer.api.service.LocalInitializerService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.login.TapTapLogin
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent

class TapTapSdkOptions(
    val clientId: String,
    val clientToken: String,
    val region: Int = 0,
    val enableLog: Boolean = false,
)

object TapTapSdk {

    fun init(context: Context, options: TapTapSdkOptions, configOption: TapTapComplianceOptions) {
        val application = context.applicationContext as Application
        TapTapKit.context = application
        val regionType = RegionType.from(options.region)
        ServiceManagerComponent.registerService(
            InitializerService::class.java,
            LocalInitializerService(options.clientId, regionType)
        )
        ServiceManagerComponent.registerService(LoginService::class.java, TapTapLogin.service)
        TapSdkChecker.initialized = true
        TapActivityLifecycleTracker.install(application)
        TapActivityLifecycleTracker.registerActivityLifecycleCallbacks(inviteLinks)
        TapLogger.logi(TAG, "init ${options.clientId} region=$regionType")
        TapRelationInternal.run { clientId = options.clientId; region = regionType; onInit() }
        if (context is Activity) inviteLinks.handle(context.intent)
    }

    /** Hands an invite link in an activity's intent to the relation module, once per intent. */
    private val inviteLinks = object : TapActivityLifecycleCallbacks {
        private var handled: Intent? = null

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = handle(activity.intent)

        override fun onActivityResumed(activity: Activity) = handle(activity.intent)

        fun handle(intent: Intent?) {
            val uri: Uri = intent?.data ?: return
            if (intent === handled || uri.scheme?.startsWith("tds", ignoreCase = true) != true) return
            handled = intent
            TapLogger.logi(TAG, "invite link $uri")
            TapRelationInternal.openUrl(uri)
        }
    }

    private const val TAG = "TapTapSdk"
}
