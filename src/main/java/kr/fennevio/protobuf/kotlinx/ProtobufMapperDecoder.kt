/*
 * Exposes a held byte array through the kotlinx decoder interface, so a serializer can read the
 * whole payload in one call.
 */
package kr.fennevio.protobuf.kotlinx

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.AbstractDecoder
import kotlinx.serialization.modules.SerializersModule

@OptIn(ExperimentalSerializationApi::class)
internal class ProtobufMapperDecoder(
    val bytes: ByteArray,
    override val serializersModule: SerializersModule,
) : AbstractDecoder() {

    /**
     * Structured decoding is refused: any call throws IllegalStateException.
     */
    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        error("Not usable decodeElementIndex")
    }

    fun decodeByteArray(): ByteArray = bytes

}
