package app.forms2

import android.os.Parcelable

/**
 * A validation rule of an offer's input field (required, min/max length or value, regex, min/max
 * date). The rules travel in parcels with the field that holds them.
 */
interface FieldType : Parcelable
