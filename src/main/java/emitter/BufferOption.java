package emitter;

/** Number of events the emitter sends per request. */
public enum BufferOption {
    Single(1),
    SmallGroup(10),
    LargeGroup(25);

    private final int code;

    BufferOption(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
