/*
 * Supplies the loader callbacks for three screens (create account, signup and login) and picks the
 * behaviour by the kind given at construction, casting the held fragment to that screen's type in
 * every method. createLoader builds an OffersLoader from parcelled user data for signup and
 * account creation, or a TwoModeLoader from an e-mail and password for login. onLoadFinished
 * destroys the finished loader and hands its Outcome to the inherited startLoad. loadForAccount
 * records a received Account, updates stored week data, sends tracking events and returns the
 * account to the host, while loadDefault clears credentials where needed and shows the outcome's
 * message.
 */
package com.zennezo.ui.fragment

import android.accounts.Account
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import com.zennezo.ui.LoginActivity
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.SettingsCreateAccountActivity
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Outcome
import app.delegate.DelegatingListener
import app.feed.ui.StatusViews
import app.helpers.AppHelpers
import app.loaders.AccountDataResult
import app.loaders.OffersLoader
import app.loaders.TwoModeLoader
import app.error.MappingUtils
import app.tracking4.TrackingManager
import app.ads2.ContentWrapper
import java.util.Collections
import androidx.loader.app.LoaderManager
import app.taskloader.Loader

/**
 * The kind must match the fragment's real type, because each branch casts without checking and a
 * mismatch throws ClassCastException.
 */
class FragmentLoaderCallbacks(private val fragment: BaseFragment, private val mKind: Int) : DelegatingListener(4) {

	/**
	 * Every kind needs non-null args. Signup accepts only id 1 and throws for any other id or for
	 * missing user data; account creation builds for id 0 and returns null for other ids.
	 */
	override fun createLoader(id: Int, args: Bundle?): Loader<*>? {
		when (mKind) {
			SIGNUP -> {
				val signupFragment = fragment as SignupFragment
				val userData = AppHelpers.getParcelableCompat(args!!, SignupFragment.USER_DATA_KEY, ContentWrapper::class.java) ?: throw IllegalArgumentException("RegisterUserData is missing")
				return when (id) {
					1 -> {
						// The loading state set here is cleared either in onLoadFinished or, on
						// failure, in loadDefault.
						signupFragment.setLoading(true)

						val tag = "Initial_registration"
						val label = "Additional_info"

						// Signup always passes -1 as the step and always checks offers, while
						// account creation passes the fragment's step index and its own
						// description and subtitle as tag and label.
						val offersLoader = OffersLoader(signupFragment.requireContext(), userData, -1)
						offersLoader.tag = tag
						offersLoader.label = label
						offersLoader.checkOffers = true
						offersLoader
					}
					else -> throw IllegalArgumentException(MappingUtils.concatIntAndString(id, "No loader for id="))
				}
			}

			CREATE_ACCOUNT -> {
				val createAccountFragment = fragment as CreateAccountFragment
				val userData = AppHelpers.getParcelableCompat(args!!, CreateAccountFragment.KEY_USER_DATA, ContentWrapper::class.java)
				return when (id) {
					0 -> {
						val ctx = createAccountFragment.requireContext()
						val step = createAccountFragment.stepIndex
						// A missing user-data parcel fails here with a NullPointerException rather
						// than the explicit message used for signup.
						val offersLoader = OffersLoader(ctx, userData!!, step)
						val tag = createAccountFragment.description
						offersLoader.tag = tag
						offersLoader.label = createAccountFragment.subtitle
						// Offers are checked on every create-account screen except the
						// complete-profile one.
						offersLoader.checkOffers = createAccountFragment !is SettingsCreateAccountActivity.CompleteProfileFragment
						offersLoader
					}

					else -> null
				}
			}

			else -> {
				val loginFragment = fragment as LoginFragment
				// Both strings are required; a missing e-mail or password throws before any loader
				// is made.
				val email = args!!.getString(LoginFragment.EMAIL_ARG, null)!!
				val password = args.getString(LoginFragment.PASSWORD_ARG, null)!!
				return TwoModeLoader(loginFragment.requireActivity(), email, password)
			}
		}
	}

	override fun loadForAccount(account: Account, loader: Loader<*>, data: Outcome<*>) {
		when (mKind) {
			SIGNUP -> {
				val signupFragment = fragment as SignupFragment
				// The account is stored on the fragment before the id check, so it is recorded
				// even for loaders other than id 1.
				signupFragment.createdAccount = account
				if (loader.id == 1) {
					val hostHelper = signupFragment.userDataManager!!
					var isFirstWeek = false
					if (data is AccountDataResult) {
						// Signup requires week data in an AccountDataResult and throws if it is
						// null.
						val weekData = data.weekData!!
						val userData = hostHelper.userData
						val oldData = userData.data
						// The new week data replaces the stored data only for the same login,
						// compared without case, so "AbC" and "abc" match and the data is
						// replaced.
						if (weekData.pregnancyId.equals(oldData.pregnancyId, ignoreCase = true)) {
							userData.data = weekData
						}
						isFirstWeek = data.isFirstWeek
					}

					// A null or empty offer code is tracked as skipping account creation; any
					// other code counts as creating it.
					val code = (loader as OffersLoader).offerInfo.code

					if (code.isNullOrEmpty()) {
						signupFragment.tracker.run {
							dispatchEvent(null, "Skip_create_account", buildScreenParams("Initial_registration", "Additional_info"))
						}
					} else {
						signupFragment.tracker.run {
							dispatchEvent(null, "Create_account", buildScreenParams("Initial_registration", "Additional_info"))
						}
					}
					// The registration event is sent in both cases, with the fragment's source
					// context as parameters.
					signupFragment.tracker.run {

						val params = TrackingManager.buildSourceContextParams(signupFragment.sourceContext())


						sendSnowplowEvent(
							"snowplow_registration",
							Collections.emptyMap(),
							params
						)
					}

					// With no content host the account is not returned, but the user data manager
					// steps below still run.
					val ctx = signupFragment.contentHost
					ctx?.returnAccountResult(account)
					signupFragment.userDataManager?.run {
						// The account is set on the manager only for a first-week result; the
						// message is shown either way.
						if (isFirstWeek) {
							setAccount(account)
						}
						showMessage(signupFragment.tag)
					}
				}
			}

			// Same flow as signup, but the screen parameters come from the fragment's description
			// and subtitle, no registration event is sent and the week data is not null-asserted.
			CREATE_ACCOUNT -> {
				val createAccountFragment = fragment as CreateAccountFragment

				createAccountFragment.account = account
				if (loader.id == 0) {
					var isFirstWeek = false
					if (data is AccountDataResult) {
						val weekData = data.weekData
						val userData = createAccountFragment.userDataProvider.userData
						val oldData = userData.data
						if (weekData.pregnancyId.equals(oldData.pregnancyId, ignoreCase = true)) {
							userData.data = weekData
						}
						isFirstWeek = data.isFirstWeek
					}

					val code = (loader as OffersLoader).offerInfo.code
					if (code.isNullOrEmpty()) {
						createAccountFragment.tracker.run {
							dispatchEvent(null, "Skip_create_account", buildScreenParams(createAccountFragment.description, createAccountFragment.subtitle))
						}
					} else {
						createAccountFragment.tracker.run {
							dispatchEvent(null, "Create_account", buildScreenParams(createAccountFragment.description, createAccountFragment.subtitle))
						}
					}

					createAccountFragment.registrationListener.returnAccountResult(account)
					if (isFirstWeek) {
						createAccountFragment.userDataProvider.setAccount(account)
					}
					createAccountFragment.userDataProvider.showMessage(createAccountFragment.getTag())
				}
			}

			else -> {
				// Login tracks the event first and returns the account only when a navigator
				// exists, which must be a LoginActivity.
				val loginFragment = fragment as LoginFragment
				loginFragment.tracker.run {
					dispatchEvent(null, "Login", buildScreenParams(loginFragment.description, "Login"))
				}
				loginFragment.navigator?.also {
					(it as LoginActivity).returnAccountResult(account)
				}
			}
		}
	}

	override fun loadDefault(loader: Loader<*>, data: Outcome<*>) {
		when (mKind) {
			SIGNUP -> {
				val signupFragment = fragment as SignupFragment
				// On failure the credentials are cleared, as CreateAccountFragment.setUserCredentials
				// does: the login (the e-mail, kept in data.pregnancyId) and the code.
				signupFragment.userDataManager!!.userData.apply {
					this.data.pregnancyId = null
					code = null
				}
				// Codes 2 and 20 are shown as an error under the e-mail field; any other failure
				// goes to a snackbar.
				val errorCode = data.commandErrorCode
				if (errorCode == 2 || errorCode == 20) {
					signupFragment.emailInputLayout?.run {
						CommonUtils.setLayoutError(this, data.message)
					}
				} else {
					StatusViews.createSnackbar(signupFragment.requireView(), data.message, 0, 1).show()
				}
				// Ends the loading state that createLoader started, so the signup form is usable
				// again after the error.
				signupFragment.setLoading(false)
			}

			CREATE_ACCOUNT -> {
				val createAccountFragment = fragment as CreateAccountFragment
				// Clears both credentials; the message is shown afterwards.
				createAccountFragment.setUserCredentials(null, null)
				val errorCode = data.commandErrorCode
				if (errorCode == 2 || errorCode == 20) {
					CommonUtils.setLayoutError(createAccountFragment.emailInputLayout, data.message)
				} else {
					StatusViews.createSnackbar(createAccountFragment.requireView(), data.message, 0, 1).show()
				}
			}

			else -> {
				val loginFragment = fragment as LoginFragment
				StatusViews.createSnackbar(loginFragment.requireView(), data.message, 0, 1).show()
			}
		}
	}

	/**
	 * Data must be a non-null Outcome in every kind. Signup and account creation destroy the
	 * loader before startLoad, while login runs startLoad first and destroys the loader
	 * afterwards.
	 */
	override fun onLoadFinished(loader: Loader<Any>, data: Any?) {
		when (mKind) {
			SIGNUP -> {
				data as Outcome<*>?
				data!!
				val signupFragment = fragment as SignupFragment
				NavigationUtils.destroyLoader(LoaderManager.getInstance(signupFragment), loader.id)
				startLoad(loader, data)
				// For signup, loading ends only after startLoad has handled the result.
				signupFragment.setLoading(false)
			}

			CREATE_ACCOUNT -> {
				data as Outcome<*>?
				val createAccountFragment = fragment as CreateAccountFragment
				val loaderManager = LoaderManager.getInstance(createAccountFragment)
				NavigationUtils.destroyLoader(loaderManager, loader.id)
				startLoad(loader, data!!)
			}

			else -> {
				data as Outcome<*>?
				data!!
				val loginFragment = fragment as LoginFragment
				startLoad(loader, data)
				NavigationUtils.destroyLoader(LoaderManager.getInstance(loginFragment), loader.id)
			}
		}
	}

	// The image callbacks of the listener's other role; these loader callbacks load no image.
	override fun onLoadingDrawable(placeholder: Drawable) {}

	override fun onImageLoaded(bitmap: Bitmap?) {}

	override fun onPlaceholder(placeholder: Drawable) {}

	override fun onError(t: Exception?, placeholder: Drawable) {}

	companion object {
		// Any other kind is handled as the login screen
		private const val CREATE_ACCOUNT = 0
		/**
		 * The values are compared against the kind in every when block.
		 */
		private const val SIGNUP = 1
	}

}
