/*
 * Binds to the TapTap client's in-app billing service and asks it whether the running game is
 * licensed. Construction looks up the client package named by the subclass through getPackageName
 * to learn whether it is installed, read its icon and label, and check its signing certificate;
 * connect only binds when that check passed. Once connect's callback reports true, checkLicense
 * queries the bound binder, and isLicensed chains the two and blocks for the answer. The binder
 * and connection are shared state, cleared by onServiceDisconnected, a failed bind, or destroy.
 */
package com.taptap.sdk.license.billingservice

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.drawable.Drawable
import android.os.IBinder
import android.os.RemoteException
import android.text.TextUtils
import com.play.taptap.service.ICallback
import com.play.taptap.service.IInAppBillingService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapSdkException
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.license.extensions.byte2HexFormatted
import com.taptap.sdk.license.extensions.runOnMain
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateEncodingException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

internal abstract class AbsIabService(private val activity: Activity?) {

    private var packageManager: PackageManager? = activity?.packageManager
    private var billingService: IInAppBillingService? = null
    private var connection: ServiceConnection? = null

    /**
     * Filled in init from the installed app's icon and its taptap_sdk_label metadata; both stay
     * null when the package is absent.
     */
    var label: String? = null
    var drawable: Drawable? = null
    var hasInstalled = false
    /**
     * Set once in init; while it is false, connect refuses to bind and reports false.
     */
    private var signatureVerified = false

    init {
        try {
            // getPackageInfo throws when the package is not installed, and the catch turns that
            // into hasInstalled = false. GET_SIGNING_CERTIFICATES supplies the signingInfo that
            // signatureRight reads.
            packageManager?.getPackageInfo(
                getPackageName(),
                PackageManager.GET_SIGNING_CERTIFICATES or PackageManager.GET_META_DATA
            )
                ?.run {
                    drawable = applicationInfo?.loadIcon(packageManager)
                    if (applicationInfo?.metaData?.containsKey(
                            SDK_LABEL
                        ) == true
                    ) {
                        label = applicationInfo?.metaData?.getCharSequence(SDK_LABEL).toString()
                    }
                    signatureVerified = signatureRight(this)
                    if (!signatureVerified) {
                        TapLogger.loge(
                            "IabServiceError",
                            "${getPackageName()} sign error !",
                        )
                    }
                    // A package whose signature check failed still counts as installed, so
                    // isLicensed goes on to call connect, which then answers false.
                    hasInstalled = true
                }
                ?: run {
                    hasInstalled = false
                }
        } catch (e: Throwable) {
            hasInstalled = false
            e.printStackTrace()
        }
    }

    fun connect(callback: TapTapCallback<Boolean>) {
        if (!signatureVerified) {
            TapLogger.logi("TapLicense", "billingService connect failed: signature mismatch")
            callback.onSuccess(false)
            return
        }
        // A previous successful bind is reused while both the connection and the binder are held.
        // After onServiceDisconnected clears the binder, the next call binds again.
        if (connection != null && billingService != null) {
            callback.onSuccess(true)
            return
        }
        // On success the callback fires later from onServiceConnected, not from this method; if
        // the service never connects, nothing is reported.
        connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                TapLogger.logi("TapLicense", "billingService connected: name=$name, service=$service")
                billingService = IInAppBillingService.Stub.asInterface(service)
                callback.onSuccess(true)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                TapLogger.logi("TapLicense", "billingService disconnected: name=$name")
                billingService = null
            }
        }
        val serviceIntent = Intent()
        // The explicit component pairs the subclass's package with the fixed service class name.
        serviceIntent.component = ComponentName(
            getPackageName(), TAP_IN_APP_BILLING_SERVICE_PACKAGE
        )

        try {
            connection?.let {
                // A false result from bindService, or a null activity, clears the connection and
                // reports false synchronously.
                if (activity?.bindService(
                        serviceIntent,
                        it,
                        Context.BIND_AUTO_CREATE
                    ) != true
                ) {
                    TapLogger.logi("TapLicense", "billingService connect failed: bind fail")
                    connection = null
                    callback.onSuccess(false)
                }
            }

        } catch (e: Throwable) {
            // Any exception during binding is rethrown as TapSdkException, so a caller gets either
            // a callback or this exception.
            throw TapSdkException(
                "billingService connect failed, ${getPackageName()}"
            )
        }
    }

    fun checkLicense(callback: TapTapCallback<Boolean>) {
        try {
            if (billingService == null) {
                callback.onFail(TapTapException("connect fail or invalid state"))
                return
            }
            TapLogger.logi("TapLicense", "start checkLicense")
            // The binder answers asynchronously through the ICallback stub; a null activity passes
            // a null package name.
            billingService?.isAppLicensed(
                3,
                activity?.packageName,
                0,
                object :
                    ICallback.Stub() {
                    @Throws(RemoteException::class)
                    override fun onResult(licenseResult: Int) {
                        TapLogger.logi("TapLicense", "checkLicense onResult: licenseResult=$licenseResult")
                        // Only the two licensed codes give true, and the listed protocol failures
                        // give a plain false. Any unlisted code reaches onFail, which isLicensed
                        // also maps to false.
                        when (licenseResult) {
                            InAppBillingProtocol.LICENSED -> {
                                // 通过校验
                                callback.onSuccess(true)
                            }

                            InAppBillingProtocol.LICENSED_REVALIDATE -> {
                                // 通过校验
                                callback.onSuccess(true)
                            }

                            InAppBillingProtocol.RESULT_ERROR,
                            InAppBillingProtocol.FILE_ERROR,
                            InAppBillingProtocol.INVALID_PACKAGE_NAME,
                            InAppBillingProtocol.NOT_LICENSED,
                            InAppBillingProtocol.LICENSED_OLD_KEY,
                            InAppBillingProtocol.ERROR_NOT_MARKET_MANAGED,
                            InAppBillingProtocol.ERROR_CONTACTING_SERVER,
                            InAppBillingProtocol.ERROR_INVALID_PACKAGE_NAME,
                            InAppBillingProtocol.ERROR_NON_MATCHING_UID -> {
                                callback.onSuccess(false)
                            }

                            else -> {
                                callback.onFail(TapTapException("checkLicense: unknown error $licenseResult"))
                            }
                        }
                    }

                })
        } catch (e: Throwable) {
            throw e
        }
    }


    /**
     * Asks the store's billing service whether this game is licensed, waiting for the answer:
     * call it off the main thread. A store that is missing, refused or silent gives false.
     */
    fun isLicensed(): Boolean {
        if (!hasInstalled) return false
        // The future joins the asynchronous callbacks back onto the calling thread: the first path
        // to finish completes it, and later completions are ignored.
        val answer = CompletableFuture<Boolean>()
        val onAnswer = object : TapTapCallback<Boolean> {
            override fun onSuccess(result: Boolean) {
                answer.complete(result)
            }

            override fun onFail(exception: TapTapException) {
                answer.complete(false)
            }
        }
        return try {
            connect(object : TapTapCallback<Boolean> {
                override fun onSuccess(result: Boolean) {
                    // A refused bind or a signature mismatch ends the check here without
                    // contacting the binder.
                    if (!result) {
                        answer.complete(false)
                        return
                    }
                    try {
                        checkLicense(onAnswer)
                    } catch (e: Throwable) {
                        answer.completeExceptionally(e)
                    }
                }
            })
            // If no callback arrives within 10 seconds, get throws TimeoutException, which the
            // catch below turns into false. An exception completed from checkLicense ends the same
            // way.
            answer.get(LICENSE_ANSWER_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        } catch (e: Throwable) {
            TapLogger.loge("TapLicense", "isLicensed failed: ${getPackageName()}", e)
            false
        }
    }

    /**
     * apk签名检验方法：签名必须和taptap签名一致。
     *
     * @param info 待校验PackageInfo信息
     * @return 签名是否正确
     */
    private fun signatureRight(info: PackageInfo): Boolean {
        // signingInfo is available only on API 28 and later, and only when
        // GET_SIGNING_CERTIFICATES was requested; only the first signer is checked.
        val signatures: Array<Signature>? =
            info.signingInfo?.apkContentsSigners

        if (signatures == null) {
            return false
        }
        //校验AppInfo的Signing信息
        if (signatures.isEmpty()) {
            return false
        }
        val signature = signatures[0]

        val input: InputStream = ByteArrayInputStream(signature.toByteArray())
        val certificateFactory: CertificateFactory? = try {
            CertificateFactory.getInstance("X.509")
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (certificateFactory == null) {
            return false
        }
        val certificate: X509Certificate? = try {
            certificateFactory.generateCertificate(input) as X509Certificate
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (certificate == null) {
            return false
        }
        val sign: String?
        try {
            // The certificate's encoded bytes are hashed with SHA-1 and turned into text by
            // byte2HexFormatted. Any failure along the way, from parsing to digest, returns false
            // rather than throwing.
            sign =
                byte2HexFormatted(
                    MessageDigest.getInstance("SHA1").digest(certificate.encoded),
                )
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            return false
        } catch (e: CertificateEncodingException) {
            e.printStackTrace()
            return false
        }

        if (TextUtils.isEmpty(sign)) {
            return false
        }
        // TextUtils.equals is case-sensitive, so the trimmed digest text must match IAB_SHA1_CERT
        // character for character.
        return TextUtils.equals(sign?.trim { it <= ' ' }, IAB_SHA1_CERT)
    }


    /**
     * 销毁
     */
    fun destroy() =
        runOnMain {
            // This runs on the main thread. With no live connection it does nothing, and clearing
            // both fields lets a later connect bind afresh.
            connection?.let {
                activity?.unbindService(it)
                connection = null
                billingService = null
            }
        }

    abstract fun openTapTap()

    /**
     * Supplies the client package used for the lookup, the signature check and the bind; init
     * calls it during construction.
     */
    abstract fun getPackageName(): String

    companion object {
        const val SDK_LABEL = "taptap_sdk_label"
        const val IAB_SHA1_CERT = "A9:99:C3:23:96:07:DC:BC:9C:7A:2B:49:52:4B:27:BA:14:BA:21:D5"
        /**
         * Used as the class part of the explicit component, paired with getPackageName().
         */
        const val TAP_IN_APP_BILLING_SERVICE_PACKAGE =
            "com.play.taptap.service.InAppBillingService"
        private const val LICENSE_ANSWER_TIMEOUT_SECONDS = 10L
    }
}
