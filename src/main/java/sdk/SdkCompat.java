package sdk;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import java.io.Serializable;

/**
 * The forms of platform calls that API 33 added, kept apart so older releases never load them.
 */
@RequiresApi(33)
public final class SdkCompat {

    private SdkCompat() {
    }

    /** No flags, in the form getPackageInfo takes on API 33. */
    public static PackageManager.PackageInfoFlags packageInfoFlags() {
        return PackageManager.PackageInfoFlags.of(0);
    }

    public static Serializable getSerializable(Bundle bundle, String key) {
        return bundle.getSerializable(key, Serializable.class);
    }
}
