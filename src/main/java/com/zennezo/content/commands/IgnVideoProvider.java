/*
 * Describes the "ign" provider (id 4) as an updatable migration source and also holds a fixed id
 * table that loadVideoIds returns. When this provider is the source, it asks the target provider
 * for its loadFallbackIds mapping. Its own table answers any source that calls loadVideoIds on it
 * as the target, as BrightcoveVideoProvider.loadIdsFrom does.
 */
package com.zennezo.content.commands;

import android.content.Context;
import android.os.Parcelable;

import androidx.fragment.app.d_2;

import java.util.HashMap;
import java.util.Map;

public final class IgnVideoProvider
        extends VideoProviderSource {

    public static final Parcelable.Creator<IgnVideoProvider> CREATOR =
            new d_2(16);

    public IgnVideoProvider() {}

    @Override
    public final Map loadVideoIds(Context context) {
        // The helper call's result is kept as a HashMap, and the fixed pairs below are added to
        // it.
        HashMap map = com.lansano.otpublishers.headless.Internal.Helper.b_2.s("2502984784001",
                "542bde0da9f5b4d6deb1d48b9d68736f", "2503191827001", "79fcd9e85e0fa2433d4291de8b5ed422", 55);
        // Each key is a numeric id string and each value is the id it maps to; put replaces any
        // earlier value for the same key, including one that came from the helper call.
        map.put("2503467947001", "fb0c76dd942d588c62845815caed33a2");
        map.put("2503191844001", "702ac1e9eabe06e937bbf48b01e4f69e");
        map.put("2503125894001", "90c5972591f819f63e6e83eae2c81a92");
        map.put("2502981941001", "95a528cf3862ba230b8870a2a81e9802");
        map.put("2503001830001", "ecc3ac62fd833f1fab0673edb49ca250");
        map.put("2502984811001", "3ccf5868a0be9ebd1345f0515e3fcd61");
        map.put("2502981948001", "21878b6c07311a739974d93b71b59a20");
        map.put("2503001890001", "edf3115774d5f4653fd1bd9991b9891f");
        map.put("2503125837001", "d657514b99998dc1a4175899efcbcb3c");
        map.put("2495057797001", "9b4b3268c584351de7966204d63a2731");
        map.put("2503135930001", "98999ad781b58e58949166aa8119256c");
        map.put("2494098302001", "5b6a69f1d59eae3a8f7cfac984487578");
        map.put("2495428349001", "40bfb79ceb16a484e87677726a60a038");
        map.put("2495195638001", "28dc9b131620c1245f1a5f3d99b0f256");
        map.put("2503125836001", "0427f2d99fa02bf127721ae61922f0c0");
        map.put("2495284459001", "ab3591deb4a223e2785ff6c3579ee6c4");
        map.put("2495401389001", "199e74fcfb6bbc830c77be6e2dd250b7");
        map.put("2495316591001", "25531a0d1fc2b4e8fa8903f90485f498");
        map.put("2503125834001", "c5615f475a46cbbe0b5463123b3f9ca1");
        map.put("2495497464001", "0d50039aaa76cdc6e9c0fe3cdb4baa8a");
        map.put("2503001896001", "b7152e5e6f4cd1e4dfd58d7ff0aa0d02");
        map.put("2503191792001", "887187ef6f5ff69361da942b49684594");
        map.put("2495379284001", "0a869c99c50497f5671f893007f32255");
        map.put("2503210541001", "ee6c37a41f89d3979b265aa2fb12d818");
        map.put("2503125831001", "ef0a3c420a9452504daff749c64fc163");
        map.put("2495657185001", "b534a8c8a1f11c64fcdcb486966a077d");
        map.put("2503093128001", "ef6bf30192fa1896e93e4068351afabb");
        map.put("2495657197001", "9d176118a18864b42bb6afa24b06ac19");
        map.put("2503135999001", "2223864b776cebe8886a4d633df8b37d");
        map.put("2494546772001", "0da27a5dc5291d7f494b13226c0c7934");
        map.put("2503093197001", "70471723c78d6ea99b8b640cbde50afc");
        map.put("2494546682001", "b658e09d1c5a3dcbb5a281a0dfddbb24");
        map.put("2494098330001", "6bab4f781721242d8911edd9c697ff95");
        map.put("2494653296001", "530b4251de581379bdb1886f157dc579");
        map.put("2494400849001", "3285f5f99a660fb4711e77468d9d266e");
        map.put("2494817972001", "53e3fa83171ce5a526f9a1e548a3e8d0");
        map.put("2494098309001", "eb55a4ad99cb4e3e8342199accdec5d4");
        map.put("2494865772001", "8b52f680ab39dbc5b80dbaaf63beb618");
        map.put("2503093192001", "795f4c7095a9efa4db807330e217b1f2");
        // During migration, keys are looked up with the source rows' guid or video_id values.
        return map;
    }

    @Override
    public final int getProviderId() {
        // The migration uses this value as the History item type of this provider's rows.
        return 4;
    }

    @Override
    public final Map loadIdsFrom(Context context, VideoProviderSource targetSource) {
        // The target, not this class, supplies the mapping; a target without a loadFallbackIds
        // override throws UnsupportedOperationException from the base class.
        return targetSource.loadFallbackIds(context);
    }

    @Override
    public final String getProviderName() {
        return "ign";
    }

    @Override
    public final boolean isUpdatable() {
        // True makes the migration rewrite this provider's watched-video rows in place and delete
        // unmapped ones, instead of inserting copies.
        return true;
    }
}
