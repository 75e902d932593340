package kr.fennevio.protobuf.grpc.gateway

import io.ktor.client.HttpClient
import kr.fennevio.protobuf.grpc.ClientOption

/**
 * Reaches the server through a grpc-gateway with this client, as GrpcGatewayService takes it.
 */
public class GrpcGatewayClientOption(public val http: HttpClient) : ClientOption
