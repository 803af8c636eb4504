// Stand-in for the activity-result contracts under the renamed, shared name h0_2: kind 1 asks for
// permissions, kind 2 starts an activity for a result, kind 3 starts an intent sender for a result.
// The real androidx contracts do the work.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

public final class h0_2<O> extends ActivityResultContract<Object, O> {
    private final ActivityResultContract<Object, ?> contract;

    @SuppressWarnings("unchecked")
    public h0_2(int kind) {
        switch (kind) {
            case 1:
                contract = (ActivityResultContract) new ActivityResultContracts.RequestMultiplePermissions();
                break;
            case 2:
                contract = (ActivityResultContract) new ActivityResultContracts.StartActivityForResult();
                break;
            case 3:
                contract = (ActivityResultContract) new ActivityResultContracts.StartIntentSenderForResult();
                break;
            default:
                throw new IllegalArgumentException("kind " + kind);
        }
    }

    @Override
    public Intent createIntent(Context context, Object input) {
        return contract.createIntent(context, input);
    }

    @SuppressWarnings("unchecked")
    @Override
    public O parseResult(int resultCode, Intent intent) {
        return (O) contract.parseResult(resultCode, intent);
    }
}
