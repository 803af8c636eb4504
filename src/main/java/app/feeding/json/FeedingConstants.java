/*
 * Holds the shared tables for feeding entries: a registry from entry type code to the JSON adapter
 * for that type, and conversions between stored integer codes and the strings used for sides,
 * modes, type names and end or delete event names. The parse methods map text to codes and fall
 * back to 0. The name methods go the other way and return null, or "unknown" for sides, for codes
 * they do not list.
 */
package app.feeding.json;

import android.text.TextUtils;

import com.zennezo.ui.feeding.MeasureUnit;
import com.zennezo.ui.feeding.LiquidUnit;

import app.collections.ActivityRegistry;

abstract public class FeedingConstants {
    
    public static final LiquidUnit volumeUnit = LiquidUnit.OZ_US;
    
    public static final MeasureUnit weightUnit = MeasureUnit.GRAMS;

    // Keyed by the entry type codes named in getTypeName.
    public static final ActivityRegistry adapters = new ActivityRegistry(8);
    static {
        // Each type code 1 to 14 gets one adapter. Codes 5 and 7 (sleep, tummy_time) use the
        // duration variant 0, codes 6, 8, 10, 12 and 13 the title-and-note variant 1, and the rest
        // a FeedingEntryCodec; each DurationNoteEntryAdapter gets its own key as the unit for the
        // entries it creates, e.g. key 7 builds DurationActivity(7).
        adapters.put(1, new FeedingEntryCodec(1));
        
        adapters.put(2, new FeedingEntryCodec(0));
        adapters.put(3, new FeedingEntryCodec(6));
        
        adapters.put(4, new FeedingEntryCodec(2));
        
        adapters.put(5, new DurationNoteEntryAdapter(5, 0));
        adapters.put(6, new DurationNoteEntryAdapter(6, 1));
        adapters.put(7, new DurationNoteEntryAdapter(7, 0));
        adapters.put(8, new DurationNoteEntryAdapter(8, 1));
        adapters.put(9, new FeedingEntryCodec(3));
        adapters.put(10, new DurationNoteEntryAdapter(10, 1));
        adapters.put(11, new FeedingEntryCodec(5));
        adapters.put(12, new DurationNoteEntryAdapter(12, 1));
        adapters.put(13, new DurationNoteEntryAdapter(13, 1));
        
        adapters.put(14, new FeedingEntryCodec(4));
    }

    public static int parseSide(String s) {
        int side;
        // Matching ignores case, and null, empty or unrecognised text all give 0: "L" gives 1,
        // "Both" gives 3, "left" gives 0.
        if (TextUtils.isEmpty(s)) {
            side = 0;
        } else if ("l".equalsIgnoreCase(s)) {
            side = 1;
        } else if ("r".equalsIgnoreCase(s)) {
            side = 2;
        } else if ("both".equalsIgnoreCase(s)) {
            side = 3;
        } else {
            side = 0;
        }
        return side;
    }

    public static int parseMode(String s) {
        int mode = 0;
        // The guard also keeps null out of the string switch, which would throw
        // NullPointerException; matching is case-sensitive, so "Manual" gives 0.
        if (!TextUtils.isEmpty(s)) {
            switch (s) {
                case "manual":
                    mode = 2;
                    break;
                case "timed":
                    mode = 1;
                    break;
                case "drag":
                    mode = 3;
                    break;
                case "direct_enter":
                    mode = 4;
                    break;
            }
        }
        return mode;
    }
    
    public static String getTypeName(int type) {
        // Type codes 1 to 14 match the keys of adapters; any other code gives null.
        switch (type) {
            case 1:
                return "breastfeeding";
                
            case 2:
                return "bottlefeeding";
                
            case 3:
                return "pumping";
                
            case 4:
                return "diaper";
                
            case 5:
                return "sleep";
                
            case 6:
                return "custom";
                
            case 7:
                return "tummy_time";
                
            case 8:
                return "food";
                
            case 9:
                return "journal_symptoms";
                
            case 10:
                return "journal_custom";
                
            case 11:
                return "journal_memory";
                
            case 12:
                return "journal_medication";
                
            case 13:
                return "journal_baby_kicks";
                
            case 14:
                return "journal_weight";
        }
        return null;
    }
    
    public static String getSideName(int code) {
        switch (code) {
            case 1:
                return "l";
                
            case 2:
                return "r";
                
            case 3:
                return "both";
        }
        // 0 and any code beyond 3 give "unknown", which parseSide turns back into 0.
        return "unknown";
    }
    
    public static String getEndEventName(int code) {
        // End codes are the type code times 128, e.g. sleep 5 gives 640 and journal_weight 14
        // gives 1792. Delete codes sit just above: +4 for breastfeeding, +2 for bottlefeeding and
        // pumping, +1 for all others. Any unlisted code gives null.
        switch (code) {
            case 128:
                return "BreastfeedEnd";
                
            case 132:
                return "BreastfeedEntryDelete";
                
            case 256:
                return "BottlefeedEntryEnd";
                
            case 258:
                return "BottlefeedEntryDelete";
                
            case 384:
                return "PumpEntryEnd";
                
            case 386:
                return "PumpEntryDelete";
                
            case 512:
                return "DiaperEntryEnd";
                
            case 513:
                return "DiaperEntryDelete";
                
            case 640:
                return "SleepEntryEnd";
                
            case 641:
                return "SleepEntryDelete";
                
            case 768:
                return "CustomEntryEnd";
                
            case 769:
                return "CustomEntryDelete";
                
            case 896:
                return "TummyTimeEntryEnd";
                
            case 897:
                return "TummyTimeEntryDelete";
                
            case 1024:
                return "FoodEntryEnd";
                
            case 1025:
                return "FoodEntryDelete";
                
            case 1152:
                return "JournalSymptomsEntryEnd";
                
            case 1153:
                return "JournalSymptomsEntryDelete";
                
            case 1280:
                return "JournalCustomEntryEnd";
                
            case 1281:
                return "JournalCustomEntryDelete";
                
            case 1408:
                return "JournalMemoryEntryEnd";
                
            case 1409:
                return "JournalMemoryEntryDelete";
                
                
            case 1536:
                return "JournalMedicationEntryEnd";
                
            case 1537:
                return "JournalMedicationEntryDelete";
                
            case 1664:
                return "JournalBabyKicksEntryEnd";
                
            case 1665:
                return "JournalBabyKicksEntryDelete";
                
            case 1792:
                return "JournalWeightEntryEnd";
                
            case 1793:
                return "JournalWeightEntryDelete";
        }
        return null;
    }
    
    public static String getModeName(int mode) {
        // Inverse of parseMode for 1 to 4; 0, which parseMode returns for missing or unknown text,
        // gives null, so such a mode does not round-trip to a string.
        switch (mode) {
            case 4:
                return "direct_enter";
                
            case 3:
                return "drag";
                
            case 2:
                return "manual";
                
            case 1:
                return "timed";
        }
        return null;
    }
}
