/*
 * Declares a factory contract that builds a typed client from a Ktor HttpClient.
 */
package kr.fennevio.protobuf.grpc.gateway

import io.ktor.client.HttpClient

interface GrpcGatewayService<Interface : Any, Client : Interface> {

    /**
     * The Client bound guarantees the result can be used as Interface.
     */
    fun createClient(http: HttpClient): Client
}
