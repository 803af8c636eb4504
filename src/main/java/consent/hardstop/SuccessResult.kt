/*
 * A command with no fields that produces a Bundle marked with ResultStatus.SUCCESS and code 200.
 * Because it has no fields, writing it to a parcel stores nothing.
 */
package consent.hardstop

import android.os.Bundle
import android.os.Parcel
import app.bridge.status.ResultStatus
import app.community.JobSchedulingCommand

class SuccessResult : JobSchedulingCommand() {
    override fun describeContents(): Int {
        return 0
    }

    public override fun buildResult(): Bundle {
        val result = Bundle()
        ResultStatus.SUCCESS.writeToBundle(200, result)
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    companion object {
        @JvmField
        val CREATOR = ResultCreator()
    }
}
