package csv

/**
 * Writing CSV fields (RFC 4180): a field that holds a comma, a double quote or a line break is
 * written in double quotes, its own double quotes doubled; any other field is written as it is.
 */
object CsvUtils {

    @JvmStatic
    fun appendCsvField(value: String, sb: StringBuilder) {
        if (value.none { it == ',' || it == '"' || it == '\n' || it == '\r' }) {
            sb.append(value)
            return
        }
        sb.append('"')
        for (c in value) {
            if (c == '"') {
                sb.append('"')
            }
            sb.append(c)
        }
        sb.append('"')
    }
}
