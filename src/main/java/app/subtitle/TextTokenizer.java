/*
 * Static helpers that scan a byte buffer of type u_2 for text tokens. skipWhitespace passes over
 * whitespace and slash-star comments, readToken collects a run of identifier characters, and
 * readNextToken combines them and falls back to a single character. The two patterns match voice
 * selectors and size values with px, em or % units.
 */
package app.subtitle;

import java.util.regex.Pattern;

import app.network2.u_2;

public final class TextTokenizer {

    /**
     Matches a voice selector such as [voice="name"].
     */
    public static final Pattern VOICE_PATTERN = Pattern.compile("\\[voice=\"([^\"]*)\"\\]");

    /**
     * Group 1 is the number and group 2 the unit, as in "1.5em", "12px" or ".5em"; "5." or a
     * number without a unit does not match.
     */
    public static final Pattern SIZE_PATTERN = Pattern.compile("^((?:[0-9]*\\.)?[0-9]+)(px|em|%)$");

    public final u_2 buffer;
    public final StringBuilder builder;

    public TextTokenizer() {
        this.buffer = new u_2();
        this.builder = new StringBuilder();
    }

    /**
     Reads the run of letters, digits, '#', '-', '.' and '_' at the current position and moves past it.
     */
    public static String readToken(u_2 input, StringBuilder sb) {
        sb.setLength(0);
        int i = input.b;
        final int limit = input.c;
        boolean insideTag = false;
        // Scans input.a from input.b up to input.c and stops at the first byte outside the allowed
        // set, so "color:red" yields "color"; the flag only serves to end the loop.
        while (i < limit) {
            if (insideTag) {
                break;
            }
            // Each byte is cast to char, so a non-ASCII byte lands outside every allowed range and
            // ends the token.
            char c = (char) input.a[i];
            if ((c < 'A' || c > 'Z') && (c < 'a' || c > 'z') && (c < '0' || c > '9') && c != '#' && c != '-' && c != '.' && c != '_') {
                insideTag = true;
            } else {
                i++;
                sb.append(c);
            }
        }
        // When the first byte is not allowed, the advance is zero and an empty string is returned.
        int advance = i - input.b;
        input.H(advance);
        return sb.toString();
    }

    /**
     Returns the next token or null if the input has ended.
     */
    public static String readNextToken(u_2 input, StringBuilder sb) {
        skipWhitespace(input);
        if (input.a() == 0) {
            return null;
        }
        final String nextToken = readToken(input, sb);
        // An empty token means the next byte is a delimiter such as ':' or '{', which is returned
        // by itself as a one-character string.
        if (!"".equals(nextToken)) {
            return nextToken;
        } else {
            return "" + (char) input.u();
        }
    }

    public static void skipWhitespace(u_2 input) {
        boolean completed = false;
        // Both skipping branches leave completed false, so runs of whitespace and back-to-back
        // comments are all passed in one call; the loop stops at the first other byte or when
        // input.a() reaches zero.
        while (input.a() > 0 && !completed) {
            int start = input.b;
            byte[] bytes = input.a;
            byte first = bytes[start];
            char c = (char) first;
            if (c == '\t' || c == '\n' || c == '\f' || c == '\r' || c == ' ') {
                // Moves forward one position
                input.H(1);
                completed = false;
            } else if (start + 2 <= input.c
                    && first == 47 // '/'
                    && bytes[start + 1] == 42 /* '*' */) {
                int i = start + 2;
                int limit = input.c;
                while (true) {
                    // Two bytes are needed to see the closing star-slash; an unclosed comment
                    // leaves limit at input.c, so everything up to it is skipped.
                    if (i + 1 >= limit) {
                        break;
                    }
                    if ((char) bytes[i] == '*'
                            && (char) bytes[i + 1] == '/') {
                        i += 2;
                        limit = i;
                        break;
                    }
                    i++;
                }
                // Move forward to end of comment, or to the limit if the comment is not closed.
                input.H(limit - input.b);
                completed = false;
            } else {
                completed = true;
            }
        }
    }
}
