/*
 * Contract for a field parser that can also copy its parsed values onto a ProfileDraft.
 */
package app.community;

public interface RequestDecorator extends FieldParser {
    void apply(final ProfileDraft source);
}
