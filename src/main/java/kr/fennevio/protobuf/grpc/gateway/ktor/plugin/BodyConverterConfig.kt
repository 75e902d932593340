/*
 * Holds one replaceable ProtobufJsonFormat setting.
 */
package kr.fennevio.protobuf.grpc.gateway.ktor.plugin

import kr.fennevio.protobuf.kotlinx.ProtobufJsonFormat

public class BodyConverterConfig {

    /**
     * Each instance starts with its own default-constructed format.
     */
    public var format: ProtobufJsonFormat = ProtobufJsonFormat()
}
