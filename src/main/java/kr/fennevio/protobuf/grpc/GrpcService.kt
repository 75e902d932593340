/*
 * Defines a contract for building clients whose type must implement Interface.
 */
package kr.fennevio.protobuf.grpc

interface GrpcService<Interface, Client> where Client : Interface {

    /**
     * Builds a Client from the given ClientOption.
     */
    fun createClient(option: ClientOption): Client

}
