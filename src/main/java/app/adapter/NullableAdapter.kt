package app.adapter

import app.json.ResponseWriter

public class NullableAdapter<T : Any>(
  private val wrappedAdapter: Adapter<T>,
) : Adapter<T?> {
  init {
    // Wrapping an adapter twice fails at construction with IllegalStateException.
    check(wrappedAdapter !is NullableAdapter<*>) { "The adapter is already nullable" }
  }

  override fun writeValue(
    writer: ResponseWriter,
    customScalarAdapters: ActivityPayloadWriter,
    value: T?,
  ) {
    // Null is written by the writer itself, so the wrapped adapter only ever receives non-null
    // values.
    if (value == null) {
      with(writer) {
        nullValue()
      }
      return
    }

    wrappedAdapter.writeValue(writer, customScalarAdapters, value)
  }
}
