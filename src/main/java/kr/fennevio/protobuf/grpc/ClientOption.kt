package kr.fennevio.protobuf.grpc

/**
 * What a GrpcService needs to reach its server; each transport supplies its own.
 */
interface ClientOption
