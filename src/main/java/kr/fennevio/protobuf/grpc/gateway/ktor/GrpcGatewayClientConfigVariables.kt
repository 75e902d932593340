/*
 * Bundles a URL with a ProtobufJsonFormat, which defaults to an empty serializers module.
 */
package kr.fennevio.protobuf.grpc.gateway.ktor

import kr.fennevio.protobuf.kotlinx.ProtobufJsonFormat

public class GrpcGatewayClientConfigVariables(
    public val url: String,
    public val format: ProtobufJsonFormat = ProtobufJsonFormat(),
)
