/*
 * Fetches notice info for a client as a suspending call from the "/feed/v1/reminder-with-user"
 * endpoint and returns it as a Result. The client_id query value is the client id followed by an
 * "&X-UA=" segment holding a URL-encoded string, built from the region, fixed version fields and
 * the default locale. That segment goes inside the client_id value, not into a separate query
 * parameter. The request is wrapped in a TapHttpCall that parses the JSON into NoticeInfo and
 * retries using the request's own backoff handler.
 */
package com.taptap.sdk.moment.wrapper

import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.moment.TapMomentApi
import com.taptap.sdk.moment.TapMomentInternal
import com.taptap.sdk.moment.legacy.entity.NoticeInfo

import kotlinx.serialization.json.Json

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale

internal class NoticeUtils private constructor() {

    companion object {

        suspend fun getNoticeInfo(clientId: String): Result<NoticeInfo> {
            // If UTF-8 encoding throws, the segment becomes empty and the request still goes out
            // with the bare client id.
            val xua = try {
                "&X-UA=${encodeXua()}"
            } catch (_: UnsupportedEncodingException) {
                ""
            }
            val request = TapMomentApi.netApi.get("/feed/v1/reminder-with-user")
            request.addQuery("client_id", "$clientId$xua")
            val call = TapHttpCall(
                request,
                TapHttpParser.SdkDefaultParser<NoticeInfo> { Json.decodeFromJsonElement(NoticeInfo.serializer(), it) },
                TapHttpRetry.SdkDefault(request.backoffHandler)
            )
            return call.enqueueResult()
        }

        private fun encodeXua(): String {
            val internal = TapMomentInternal.regionType == RegionType.CN
            // The CN region selects "itkMoments", and every other region value selects
            // "itkMomentsIntl".
            val pnName = if (internal) "itkMoments" else "itkMomentsIntl"
            val xua = "V=1" +
                "&PN=$pnName" +
                "&VN_CODE=410070000" +
                "&VN=4.10.7" +
                "&LANG=${Locale.getDefault().language}" +
                "&LOC=${Locale.getDefault().country}"
            // The whole string is encoded once, so its separators are escaped, for example
            // "V=1&PN=" becomes "V%3D1%26PN%3D". This keeps the X-UA data as a single token.
            return URLEncoder.encode(xua, "UTF-8")
        }
    }
}
