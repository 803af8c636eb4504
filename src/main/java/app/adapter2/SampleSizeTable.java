package app.adapter2;

/**
 * FeedAdapter4's cursor over the ad positions while it places ads in the feed. positions holds the
 * gaps (items counted since the previous ad), markerIndex the next gap to meet, count the items
 * counted since the last ad, nextSlot the first ad slot not read yet, and maxIndex the last slot
 * index an ad may be taken from.
 */
public final class SampleSizeTable {

    public final Object positions;
    public final int maxIndex;

    public int markerIndex;
    public int count;
    public int nextSlot;

    public SampleSizeTable(int[] data) {
        this.positions = data;
        // The last array slot is not counted as a sample.
        maxIndex = data.length - 1;
    }
}
