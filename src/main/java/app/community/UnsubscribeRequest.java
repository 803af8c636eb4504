/*
 * Unsubscribes an account from newsletters, email subscriptions or both, depending on the flags.
 * It runs other commands synchronously and merges their outcomes into one Bundle. Bit 1 fetches
 * the newsletter list and switches off each enabled report; bit 2 fetches the user's email
 * subscription statuses and switches off each true one not in IGNORED_KEYS. A part that fully
 * succeeds records the stored g_aj_report_a_loss value under its own due-date key, and when both
 * keys match that value it is cleared. Failed sub-results are copied into the returned Bundle, and
 * SUCCESS with 200 is written only when every requested part succeeded.
 */
package app.community;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.ads2.EmailSubscriptionStatus;
import app.bridge.status.ResultStatus;
import app.helpers.AppHelpers;
import app.feed.model.Report;
import app.error.MappingUtils;

import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ParcelWebUriUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class UnsubscribeRequest extends JobSchedulingCommand {

	/**
	 * Subscription keys listed here are never switched off by the bit 2 pass.
	 */
	public static final HashSet<String> IGNORED_KEYS = new HashSet<>();
	static {
		IGNORED_KEYS.add("list::nl::31");
	}

	public final Account account;
	public final int flags;

	public String authToken;
	public String refreshToken;

	public UnsubscribeRequest(Account account, int flags) {
		this.account = account;
		// Only 1, 2 and 3 are accepted, so at least one pass always runs; any other value throws.
		switch (flags) {
			case 1:
			case 2:
			case 3:
				this.flags = flags;
				break;
			default:
				throw new IllegalArgumentException(MappingUtils.concatIntAndString(flags, "Unsupported flag:"));
		}
	}

	@Override
	public final Bundle buildResult() {
		Bundle resultData = new Bundle();
		Context context = this.context;
		Account account = this.account;
		AccountProfile profile = AccountUtil.createProfile(context, account);
		Account profileAccount = profile.account;
		// Long.MIN_VALUE is the fallback when no value is stored, and this same value is what the
		// passes below write to their due-date keys.
		long concept = profile.getLong(Long.MIN_VALUE, profileAccount, "g_aj_report_a_loss");
		boolean success = true;
		if ((this.flags & 1) == 1) {
			ArrayList<JobSchedulingCommand> requests = new ArrayList<>();
			Bundle rd = new NewsletterListRequest(account).execute(context, null);
			boolean hasDailyDigest = ResultStatus.fromBundle(rd) != ResultStatus.ERROR;
			if (!hasDailyDigest) {
				resultData.putAll(rd);
			} else {
				ArrayList<Report> reports = CommonUtils.getParcelableArrayListCompat(rd,
						NewsletterListRequest.EXTRA_ITEMS, Report.class);
				for (Report r : reports) {
					// Each enabled report is flipped to disabled before being wrapped, so the
					// subscribe command carries the new state.
					if (r.enabled) {
						r.enabled = false;
						requests.add(new NewsletterSubscribeCommand(account, r));
					}
				}
			}
			if (hasDailyDigest) {
				boolean result = true;
				// Every queued command runs even after one fails. Each failing Bundle is merged in
				// turn, so a later failure overwrites keys of an earlier one. With no enabled
				// reports the loop is empty and the pass counts as successful.
				for (JobSchedulingCommand r : requests) {
					Bundle rd2 = r.execute(context, null);
					boolean ok = ResultStatus.fromBundle(rd2) != ResultStatus.ERROR;
					if (!ok) {
						resultData.putAll(rd2);
					}
					result &= ok;
				}
				if (result) {
					profile.setUserValue("rl_unsub_dd_duedate", String.valueOf(concept));
				} else {
					success = false;
				}
			} else {
				success = false;
			}
		}
		if ((this.flags & 2) == 2) {
			String userId = profile.getUserUid();
			ArrayList<JobSchedulingCommand> requests = new ArrayList<>();
			// An empty user uid fails this pass without adding any result data.
			if (!TextUtils.isEmpty(userId)) {
				Bundle rd = new UserSubscriptionsCommand(2, account, userId).execute(context, null);
				boolean hasSubscriptions = ResultStatus.fromBundle(rd) != ResultStatus.ERROR;
				if (!hasSubscriptions) {
					resultData.putAll(rd);
				} else {
					EmailSubscriptionStatus s = AppHelpers.getParcelableCompat(rd,
							UserSubscriptionsCommand.USER_DATA_KEY, EmailSubscriptionStatus.class);
					Set<String> keys = s.statuses.keySet();
					for (String key : keys) {
						if (IGNORED_KEYS.contains(key)) {
							continue;
						}
						Boolean v = (Boolean) s.statuses.get(key);
						if (Boolean.TRUE.equals(v)) {
							SubscriptionCommand r = new SubscriptionCommand(account, userId, key, 0);
							// The caller-set tokens are copied onto each command, as userKey and
							// userValue, before it runs.
							r.userKey = authToken;
							r.userValue = refreshToken;
							requests.add(r);
						}
					}
				}
				if (hasSubscriptions) {
					boolean result = true;
					for (JobSchedulingCommand r : requests) {
						Bundle rd2 = r.execute(context, null);
						boolean ok = ResultStatus.fromBundle(rd2) != ResultStatus.ERROR;
						if (!ok) {
							resultData.putAll(rd2);
						}
						result &= ok;
					}
					if (result) {
						profile.setUserValue("rl_unsub_nl_duedate", String.valueOf(concept));
					} else {
						success = false;
					}
				} else {
					success = false;
				}
			} else {
				success = false;
			}
		}
		// Example: a flags-1 run after an earlier flags-2 run with the same stored value finds
		// both due-date keys equal to it and clears it. On failure no status is written here, so
		// the Bundle holds only merged sub-results, or nothing when the uid was empty.
		if (success) {
			if (concept == profile.getLong(Long.MIN_VALUE, profileAccount, "rl_unsub_dd_duedate")
					&&
					concept == profile.getLong(Long.MIN_VALUE, profileAccount, "rl_unsub_nl_duedate")) {
				profile.setUserValue("g_aj_report_a_loss", null);
			}
			ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, resultData);
		}
		return resultData;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		ParcelWebUriUtils.writeNullableParcelable(dest, account, flags);
		dest.writeInt(this.flags);
	}

	public static final Creator<UnsubscribeRequest> CREATOR;
	static {
		CREATOR = new CommandParcelCreator2(10);
	}
}
