/*
 * Two verification kinds, each carrying its string form in value.
 */
package app.community;

public enum VerificationType {

    CODE("Code"),
    TOKEN("Token");

    public final String value;

    VerificationType(String value) {
        this.value = value;
    }

}
