/*
 * Builds a grpc-gateway client option around a Ktor HttpClient. The client uses the given URL as
 * its default request base and sends bodies through the bodyConverter plugin with the given JSON
 * format. The caller's configure block runs last, after these defaults.
 */
package kr.fennevio.protobuf.grpc.gateway

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.DefaultRequest
import kr.fennevio.protobuf.grpc.gateway.ktor.plugin.bodyConverter
import kr.fennevio.protobuf.kotlinx.ProtobufJsonFormat

@Suppress("FunctionName")
public fun GrpcGatewayClientOption(
    url: String,
    engine: HttpClientEngine,
    format: ProtobufJsonFormat = ProtobufJsonFormat(),
    configure: HttpClientConfig<*>.() -> Unit = {},
): GrpcGatewayClientOption = GrpcGatewayClientOption(DefaultHttpClient(url, engine, format, configure))

@Suppress("FunctionName")
private fun DefaultHttpClient(
    url: String,
    engine: HttpClientEngine,
    protobufFormat: ProtobufJsonFormat = ProtobufJsonFormat(),
    configure: HttpClientConfig<*>.() -> Unit = {},
): HttpClient {
    return HttpClient(engine) {
        // Responses outside the success range then throw instead of being returned for decoding.
        expectSuccess = true

        install(DefaultRequest) {
            url(url)
        }

        install(bodyConverter) {
            format = protobufFormat
        }

        configure()
    }
}
