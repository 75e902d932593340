/*
 * Creates a Ktor HttpClient from any engine factory. It expects successful responses, uses the
 * config's URL as the default request base, and passes the config's format to bodyConverter. The
 * caller's block runs last, so its settings follow these defaults.
 */
package kr.fennevio.protobuf.grpc.gateway.ktor

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.plugins.DefaultRequest
import kr.fennevio.protobuf.grpc.gateway.ktor.plugin.bodyConverter

public fun <T : HttpClientEngineConfig> GrpcGatewayClient(
    engineFactory: HttpClientEngineFactory<T>,
    config: GrpcGatewayClientConfigVariables,
    block: HttpClientConfig<T>.() -> Unit = {},
): HttpClient {
    return HttpClient(engineFactory) {
        expectSuccess = true

        install(DefaultRequest) {
            url(config.url)
        }

        install(bodyConverter) {
            format = config.format
        }

        block()
    }
}
