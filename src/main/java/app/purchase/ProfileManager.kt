/*
 * Tracks the current user and its profiles, keeping two maps between each UserHandle and its
 * serial number. Both maps are replaced by refreshProfiles, which runs in the constructor and may
 * be called again later. Every read or rebuild of the maps holds the instance lock. The
 * companion's create picks a subclass from the FeatureFlags checks. The API 24 and later
 * subclasses ask UserManager about quiet mode, while the base class always reports false.
 */
package app.purchase

import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.os.UserHandle
import android.os.UserManager
import android.util.ArrayMap
import android.util.LongSparseArray
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.IndexUtils

/**
 * Helper class for accessing the user profiles.
 */
open class ProfileManager private constructor(context: Context) {
	protected val userManager: UserManager
	private val packageManager: PackageManager

	/**
	 * The UserHandle for the current user
	 */
	val currentUser: UserHandle

	/**
	 * The serial number for the current user
	 */
	val currentSerial: Long
	/** Maps serial numbers to the UserHandles of the current user and its profiles  */
	private lateinit var userBySerial: LongSparseArray<UserHandle>

	/**
	 * Maps each UserHandle of the current user and its profiles to its serial number.
	 */
	private lateinit var serialByUser: ArrayMap<UserHandle, Long>

	/**
	 * Order matters: userManager must be set before currentSerial and refreshProfiles use it, and
	 * the lateinit maps are assigned only inside refreshProfiles, so it must run here before any
	 * reader touches them.
	 */
	init {
		userManager = context.getSystemService(Context.USER_SERVICE) as UserManager
		packageManager = context.packageManager
		currentUser = Process.myUserHandle()
		currentSerial = userManager.getSerialNumberForUser(currentUser)

		refreshProfiles()
	}

	val userHandles: List<UserHandle>
		get() = synchronized(this) {
			// Returns a copy, so callers can iterate after the lock is released even if a later
			// refresh replaces the map.
			ArrayList(serialByUser.keys)
		}

	/**
	 * A null label gives an empty string, and a null user gives the label unchanged. Only when
	 * both are present does the package manager add the profile badge.
	 */
	fun getBadgedLabel(label: String?, user: UserHandle?): String {
		val addedBadge: String
		if (label == null) {
			addedBadge = ""
		} else if (user != null) {
			addedBadge = packageManager.getUserBadgedLabel(label, user).toString()
		} else {
			addedBadge = label
		}
		return addedBadge
	}

	open fun isQuietModeEnabled(user: UserHandle): Boolean {
		return false
	}

	inner class QuietModeState {
		private val quietModes: Map<UserHandle, Boolean>

		init {
			// Quiet modes are queried only when there is more than one handle. With one handle or
			// none, the map stays empty and isQuiet returns false for every user. Values are a
			// snapshot taken at construction.
			quietModes = userHandles.takeIf { it.size > 1 }?.map { it to isQuietModeEnabled(it) }?.toMap() ?: emptyMap()
		}

		fun isQuiet(user: UserHandle) = quietModes[user] ?: false
	}

	/**
	 * Built while holding the instance lock, which the userHandles getter takes again reentrantly,
	 * so the snapshot cannot interleave with a refresh.
	 */
	fun newQuietModeState(): QuietModeState = synchronized(this) { QuietModeState() }

	/**
	 * Returns if the provided user is the current user.
	 */
	fun isCurrentUser(user: UserHandle?): Boolean {
		return user == currentUser
	}

	@TargetApi(Build.VERSION_CODES.N)
	private open class Api24ProfileManager(context: Context) : ProfileManager(context) {
		override fun isQuietModeEnabled(user: UserHandle): Boolean = userManager.isQuietModeEnabled(user)
	}

	@TargetApi(Build.VERSION_CODES.N_MR1)
	private open class Api25ProfileManager(context: Context) : Api24ProfileManager(context)

	@TargetApi(Build.VERSION_CODES.P)
	private class Api28ProfileManager(context: Context) : Api25ProfileManager(context)

	fun refreshProfiles() {
		synchronized(this) {
			// Fresh maps replace the old ones, so profiles gone since the last refresh disappear.
			// If userProfiles is null, both maps stay empty.
			userBySerial = LongSparseArray()
			serialByUser = ArrayMap()

			val userProfiles = userManager.userProfiles
			if (userProfiles != null) {
				for (user in userProfiles) {
					val serialNo = userManager.getSerialNumberForUser(user)
					userBySerial.put(serialNo, user)
					serialByUser[user] = serialNo
				}
			}
		}
	}

	/**
	 * Returns the serial number for a user and keeps track of it at a central location
	 */
	fun trackSerialNumber(userHandle: UserHandle?): Long {
		val serialNumber = getSerialNumber(userHandle)
		IndexUtils.registerSerialNumber(serialNumber)
		return serialNumber
	}

	fun getUserForSerial(serialNumber: Long): UserHandle? {
		// The current user's serial is answered without locking. Other serials return null when
		// absent from the last refresh.
		return if (serialNumber == currentSerial) currentUser else synchronized(this) {
			userBySerial.get(serialNumber)
		}
	}

	/**
	 * Gives -1 for a null user or for a user missing from the last refresh.
	 */
	fun getSerialNumber(user: UserHandle?): Long {
		return if (isCurrentUser(user)) {
			currentSerial
		} else if(user == null) {
			-1L
		} else {
			synchronized(this) {
				serialByUser[user] ?: -1L
			}
		}
	}

	companion object {

		/**
		 * Checks run from the highest level down and the first true flag wins. For example, if
		 * isApi28 is true, Api28ProfileManager is used whatever the other flags say.
		 */
		fun create(context: Context): ProfileManager =
			when {
				FeatureFlags.isApi28 -> Api28ProfileManager(context)
				FeatureFlags.isApi25 -> Api25ProfileManager(context)
				FeatureFlags.isApi24 -> Api24ProfileManager(context)
				else -> ProfileManager(context)
			}

	}
}
