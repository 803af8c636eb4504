/*
 * Fetches the ip_endpoint resource URL unchanged and turns a body of two comma-separated values
 * into a StringPair stored under ADDRESS_KEY. The command holds no state, so all instances are
 * equal and nothing is written to the parcel.
 */
package app.community;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.bridge.status.ResultStatus;
import com.qualalia.view.R;

import java.io.IOException;
import java.util.Locale;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class AddressCommand extends RemoteCommand {
    public static final String ADDRESS_KEY = AddressCommand.class.getName().concat(".ADDRESS");

    public static final Parcelable.Creator<AddressCommand> CREATOR = new CommandParcelCreator(28);

    @Override
    public final int getUrlResId() {
        return R.string.ip_endpoint;
    }

    @Override
    public final void handleSuccess(int requestId,
                                    Response request,
                                    ResponseBody response,
                                    Bundle results) throws IOException {
        // Body holds two comma separated values
        String body = response.string();
        StringPair address = null;
        // Only the first comma splits the body: " us , ca,x" gives "US" and "CA,X" after trimming
        // and upper-casing. A body without a comma, or one that is just a comma, yields no pair
        // and leaves results without any status.
        if (!TextUtils.isEmpty(body)) {
            int idx = body.indexOf(',');
            if (idx > -1 && idx < body.length()) {
                String addr1 = body.substring(0, idx);
                String addr2 = body.substring(idx + 1);
                // One empty half is allowed, so "us," gives the pair "US" and "".
                if (!TextUtils.isEmpty(addr1) || !TextUtils.isEmpty(addr2)) {
                    addr1 = addr1.trim().toUpperCase(Locale.US);
                    addr2 = addr2.trim().toUpperCase(Locale.US);
                    address = new StringPair(addr1, addr2);
                }
            }
        }
        if (address != null) {
            results.putParcelable(ADDRESS_KEY, address);
            ResultStatus.SUCCESS.writeToBundle(requestId, results);
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // Any two instances are equal because there are no fields to compare; the constant hash
        // code keeps hashCode consistent with that.
        return true;
    }

    @Override
    public final int hashCode() {
        return 31;
    }

    @Override
    public final void configureRequest(Uri.Builder builder, Request.Builder request) {
        request.url(builder.toString());
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
    }

}
