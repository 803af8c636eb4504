package app.encoding

/**
 * Reads values of a serial form; what a Serializer's deserialize receives.
 */
interface Decoder
