/*
 * Captures a serializer's output as one byte array through the kotlinx encoder interface, to be
 * read afterwards from result.
 */
package kr.fennevio.protobuf.kotlinx

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.encoding.AbstractEncoder
import kotlinx.serialization.modules.SerializersModule

@OptIn(ExperimentalSerializationApi::class)
internal class ProtobufMapperEncoder(
    override val serializersModule: SerializersModule
) : AbstractEncoder() {

    /**
     * Empty until encodeValue runs; later calls replace it.
     */
    var result: ByteArray = ByteArray(0)
        private set

    fun encodeValue(value: ByteArray) {
        result = value
    }

}
