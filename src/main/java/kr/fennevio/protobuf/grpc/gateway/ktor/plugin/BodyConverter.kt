/*
 * Installs a Ktor client plugin that hands request and response bodies to shared transform
 * functions, passing along the config built by BodyConverterConfig.
 */
package kr.fennevio.protobuf.grpc.gateway.ktor.plugin

import io.ktor.client.plugins.api.ClientPlugin
import io.ktor.client.plugins.api.createClientPlugin

// Converts request and response bodies using the platform-specific transforms.
val bodyConverter: ClientPlugin<BodyConverterConfig> = createClientPlugin("BodyConverter", ::BodyConverterConfig) {
    // The labelled reference reaches the plugin's own config from inside this hook's lambda.
    transformRequestBody { request, content, bodyType ->
        transformRequestBody(this@createClientPlugin.pluginConfig, request, content, bodyType)
    }
    // The requested type is forwarded so the shared function can choose the target conversion.
    transformResponseBody { response, content, requestedType ->
        transformResponseBody(this@createClientPlugin.pluginConfig, response, content, requestedType)
    }
}
