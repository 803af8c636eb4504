package app.background;

public interface EmojiInputFilter {
    boolean filter2(CharSequence charSequence, int i, int i2, ApiBridge apiBridge);

    Object getResult();
}
