/*
 * Defines an attribute key that holds a list of field-name strings.
 */
package kr.fennevio.protobuf.grpc.gateway.ktor

import io.ktor.util.AttributeKey
import io.ktor.util.reflect.typeInfo

internal val BODY_EXCLUDE_FIELDS = AttributeKey<List<String>>("grpc-gateway.bodyExcludedFields", typeInfo<List<String>>())
