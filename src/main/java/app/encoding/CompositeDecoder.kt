package app.encoding

/**
 * Reads the elements of a structure.
 */
interface CompositeDecoder
