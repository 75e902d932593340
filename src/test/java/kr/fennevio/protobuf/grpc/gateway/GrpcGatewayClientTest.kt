/*
 * Tests clients built by GrpcGatewayClientOption and by the GrpcGatewayClient factory against a
 * MockEngine handler that plays the gateway and echoes a Struct back. The tests cover a round
 * trip, an error status, an unregistered body type, a non-default charset, and a configure block
 * that stops error statuses from throwing.
 */
package kr.fennevio.protobuf.grpc.gateway

import com.google.protobuf.Struct
import com.google.protobuf.Value
import com.google.protobuf.util.JsonFormat
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.MockRequestHandler
import io.ktor.client.engine.mock.respond
import io.ktor.client.engine.mock.toByteArray
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.charset
import io.ktor.http.contentType
import io.ktor.http.headersOf
import io.ktor.http.withCharset
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.contextual
import kr.fennevio.protobuf.grpc.gateway.ktor.GrpcGatewayClient
import kr.fennevio.protobuf.grpc.gateway.ktor.GrpcGatewayClientConfigVariables
import kr.fennevio.protobuf.kotlinx.ProtobufJsonFormat
import kr.fennevio.protobuf.kotlinx.ProtobufMessageSerializer

class GrpcGatewayClientTest {

    /**
     * Only Struct is registered, so a Value body finds no serializer and fails with
     * SerializationException.
     */
    private val format = ProtobufJsonFormat(SerializersModule { contextual(ProtobufMessageSerializer(Struct.getDefaultInstance())) })
    /**
     * The é in café is one byte in ISO-8859-1 but two in UTF-8, so a charset mix-up on either side
     * breaks the equality checks.
     */
    private val struct = Struct.newBuilder().putFields("name", Value.newBuilder().setStringValue("café").build()).build()

    // Plays the gateway: reads the Struct sent to /api/v1/echo in the request's charset and writes it back
    // in that charset; any other path is not found.
    private val gateway: MockRequestHandler = { request ->
        val type = request.body.contentType!!
        val charset = type.charset()!!
        assertEquals(ContentType.Application.Json, type.withoutParameters())
        val sent = Struct.newBuilder().also { JsonFormat.parser().merge(String(request.body.toByteArray(), charset), it) }
        val reply = JsonFormat.printer().print(sent).toByteArray(charset)
        if (request.url.encodedPath != "/api/v1/echo") respond("{}", HttpStatusCode.NotFound)
        else respond(reply, headers = headersOf(HttpHeaders.ContentType, type.toString()))
    }

    private suspend fun HttpClient.echo(block: HttpRequestBuilder.() -> Unit = {}): Struct =
        post("v1/echo") { block(); setBody(struct) }.body()

    @Test
    fun optionClientSendsMessagesAsProtobufJsonAndThrowsOnErrorStatus() = runBlocking {
        val http = GrpcGatewayClientOption("http://gateway/api/", MockEngine(gateway), format).http
        assertEquals(struct, http.echo())
        // The handler answers this path with 404, which must surface as ClientRequestException.
        assertFailsWith<ClientRequestException> { http.post("v1/missing") { setBody(struct) }.body<Struct>() }
        assertFailsWith<SerializationException> { http.post("v1/echo") { setBody(Value.getDefaultInstance()) } }
        // assertFailsWith returns the exception, so Unit keeps the test's return type Unit.
        Unit
    }

    @Test
    fun factoryClientSendsMessagesAsProtobufJson() = runBlocking {
        val http = GrpcGatewayClient(MockEngine, GrpcGatewayClientConfigVariables("http://gateway/api/", format)) {
            // The factory gets MockEngine itself rather than an engine instance, so the handler is
            // added in the engine block.
            engine { addHandler(gateway) }
        }
        assertEquals(struct, http.echo())
    }

    @Test
    fun requestAndResponseBodiesUseTheirCharset() = runBlocking {
        val http = GrpcGatewayClientOption("http://gateway/api/", MockEngine(gateway), format).http
        // The handler reads and writes in the request's charset and echoes its content type, so
        // both body transforms must use ISO-8859-1 here.
        assertEquals(struct, http.echo { contentType(ContentType.Application.Json.withCharset(Charsets.ISO_8859_1)) })
    }

    @Test
    fun configureRunsLastSoItOverridesTheDefaults() = runBlocking {
        val http = GrpcGatewayClientOption("http://gateway/api/", MockEngine(gateway), format) { expectSuccess = false }.http
        // Passes only if the trailing block runs after the option's own setup; otherwise the 404
        // throws, as in the first test.
        assertEquals(HttpStatusCode.NotFound, http.post("v1/missing") { setBody(struct) }.status)
    }
}
