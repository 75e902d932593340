/*
 * Converts request and response bodies between Kotlin objects and JSON text with the
 * ProtobufJsonFormat from BodyConverterConfig. In both directions, the private helper resolves a
 * serializer from the type info. The charset then comes from the message's Content-Type, or from
 * the JVM default charset when none is given.
 */
package kr.fennevio.protobuf.grpc.gateway.ktor.plugin

import io.ktor.client.plugins.api.TransformRequestBodyContext
import io.ktor.client.plugins.api.TransformResponseBodyContext
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.charset
import io.ktor.http.content.OutgoingContent
import io.ktor.http.content.TextContent
import io.ktor.http.withCharset
import io.ktor.util.reflect.TypeInfo
import io.ktor.util.reflect.reifiedType
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.core.readText
import io.ktor.utils.io.readRemaining
import java.nio.charset.Charset
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer
import kr.fennevio.protobuf.kotlinx.ProtobufJsonFormat

public suspend fun TransformRequestBodyContext.transformRequestBody(
    config: BodyConverterConfig,
    request: HttpRequestBuilder,
    content: Any,
    bodyType: TypeInfo?,
): OutgoingContent? {
    // Without type information no serializer can be looked up, so returning null leaves the body
    // untransformed.
    if (bodyType == null) {
        return null
    }

    // The cast lets any content value be passed to encodeToString.
    @Suppress("UNCHECKED_CAST")
    val serializer = config.format.serializer(bodyType) as KSerializer<Any?>

    val serialized = config.format.encodeToString(serializer, content)
    val charset = request.charset() ?: Charset.defaultCharset()

    // The body is always sent as JSON, encoded in and labelled with the charset chosen above.
    return TextContent(serialized, ContentType.Application.Json.withCharset(charset))
}

public suspend fun TransformResponseBodyContext.transformResponseBody(
    config: BodyConverterConfig,
    response: HttpResponse,
    content: ByteReadChannel,
    requestedType: TypeInfo,
): Any? {
    val serializer = config.format.serializer(requestedType)

    val charset = response.charset() ?: Charset.defaultCharset()
    // The whole remaining body is read into memory before decoding. For example, a response
    // labelled charset=ISO-8859-1 is read as ISO-8859-1 rather than the default charset.
    val decoded = content.readRemaining().readText(charset)

    return config.format.decodeFromString(serializer, decoded)
}

// Prefers the Kotlin type when known, otherwise falls back to the reified Java type.
private fun ProtobufJsonFormat.serializer(typeInfo: TypeInfo): KSerializer<*> {
    with(serializersModule) {
        return typeInfo.kotlinType?.let { serializer(it) } ?: serializer(typeInfo.reifiedType)
    }
}
