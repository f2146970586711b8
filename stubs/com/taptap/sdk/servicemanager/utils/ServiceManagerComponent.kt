/*
 * Stand-in for the SDK's service manager (com.taptap.sdk.servicemanager): a registry of the
 * services that modules share, keyed by their type.
 */
package com.taptap.sdk.servicemanager.utils

import com.taptap.sdk.common.services.LocalOpenLogService
import com.taptap.sdk.common.services.OpenLogService
import java.util.concurrent.ConcurrentHashMap

object ServiceManagerComponent {

    val services: MutableMap<Class<*>, Any> = ConcurrentHashMap<Class<*>, Any>().apply {
        put(OpenLogService::class.java, LocalOpenLogService)
    }

    fun <T : Any> registerService(type: Class<T>, service: T) {
        services[type] = service
    }

    fun <T> requireService(type: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return services[type] as T? ?: throw IllegalStateException("no service ${type.name}")
    }

    inline fun <reified T> getService(): T = requireService(T::class.java)
}
