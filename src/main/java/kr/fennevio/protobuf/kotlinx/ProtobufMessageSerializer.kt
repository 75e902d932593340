package kr.fennevio.protobuf.kotlinx

import com.google.protobuf.Descriptors
import com.google.protobuf.Message
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Passes a protobuf-java message to ProtobufJsonFormat in its binary form; register one per message
 * class as contextual in the format's serializers module.
 */
public class ProtobufMessageSerializer<T : Message>(private val defaultInstance: T) : KSerializer<T> {

    internal val messageDescriptor: Descriptors.Descriptor = defaultInstance.descriptorForType

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(messageDescriptor.fullName)

    override fun serialize(encoder: Encoder, value: T) {
        (encoder as ProtobufMapperEncoder).encodeValue(value.toByteArray())
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): T =
        defaultInstance.parserForType.parseFrom((decoder as ProtobufMapperDecoder).decodeByteArray()) as T
}
