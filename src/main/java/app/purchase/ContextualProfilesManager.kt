package app.purchase

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.AppManager
import dralalio.launcher.dialog.ProfilePicker
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.MiscUtils
import dralalio.launcher.util.logException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.UUID

/** A stored profile (a row of the ContextualProfile table). */
typealias ProfileItem = ContextualProfile

/** Handles the users profiles  */
class ContextualProfilesManager(private val app: AppComponent) {
	private val viewModel: ScreenNavigator = app.backHandler
	private val profileRepository: FeedProfileDao = app.database.feedProfileDao()

	private val taskerIntegration = object : AppManager.AppStatusListener("net.dinglisch.android.taskerm") {
		override fun markInstalled() {
			super.markInstalled()
			app.backHandler.homeScreen().profileList().onIntegrationInstalled()
		}

		override fun markUninstalled() {
			super.markUninstalled()
			// Notifies only once none of the three integrations reports installed.
			if (!isAnyIntegrationInstalled) app.backHandler.homeScreen()
				.profileList().onAllIntegrationsRemoved()
		}
	}

	private val automateIntegration = object : AppManager.AppStatusListener("com.llamalab.automate") {
		override fun markInstalled() {
			super.markInstalled()
			app.backHandler.homeScreen().profileList().onIntegrationInstalled()
		}

		override fun markUninstalled() {
			super.markUninstalled()
			if (!isAnyIntegrationInstalled) app.backHandler.homeScreen()
				.profileList().onAllIntegrationsRemoved()
		}
	}

	private val macroDroidIntegration = object : AppManager.AppStatusListener("com.arlosoft.macrodroid") {
		override fun markInstalled() {
			super.markInstalled()
			app.backHandler.homeScreen().profileList().onIntegrationInstalled()
		}

		override fun markUninstalled() {
			super.markUninstalled()
			if (!isAnyIntegrationInstalled) app.backHandler.homeScreen()
				.profileList().onAllIntegrationsRemoved()
		}
	}

	/**
	 * Must stay below the three listener properties, since Kotlin runs initializers in declaration
	 * order and they would otherwise still be null here.
	 */
	init {
		app.appManager.addAppInstalledListener(taskerIntegration)
		app.appManager.addAppInstalledListener(automateIntegration)
		app.appManager.addAppInstalledListener(macroDroidIntegration)
	}

	/** The automation app's activity that asked for a profile edit, until it gets its answer. */
	var pluginActivity: Activity? = null
		private set

	/** Creates a [ProfileItem] with the given uuid and stores it
	 */
	private fun newItemInfo(uuid: String?): ProfileItem {
		val item = ProfileItem(0, uuid, 0, System.currentTimeMillis(), 0)
		return item.copy(feedType = profileRepository.insertProfile(item).toInt())
	}

	/** Resets the components of the root screen  */
	private fun refreshItems() {
		viewModel.navigateToRoot()
	}

	val isAnyIntegrationInstalled: Boolean
		get() = taskerIntegration.isInstalled || automateIntegration.isInstalled || macroDroidIntegration.isInstalled

	/** Update the components of a profile (a database write, so on Dispatchers.IO)  */
	fun setComponents(profile: ProfileItem, components: List<ItemInfo>): Job {
		val items = components.toList()
		return app.launch(Dispatchers.IO) { profileRepository.replaceEntries(profile.id, 2, items) }
	}

	/** @return a new [ProfileItem] for the provided uuid, or one with a random uuid if the provided uuid is invalid
	 */
	fun resolveItem(uuid: String): ProfileItem {
		// An invalid uuid gets a random one, so the stored profile's uuid differs from the string
		// passed in and a later lookup by that string will not find it.
		try {
			// Validate the uuid is valid
			UUID.fromString(uuid)

			return newItemInfo(uuid)
		} catch (exception: IllegalArgumentException) {
			return createRandomItem()
		}
	}

	/** Remove the items in a profile  */
	fun removeItem(profile: ProfileItem) {
		app.backHandler.homeScreen().profileList().deleteItems(profile)
		profileRepository.deleteFeedItem(profile.id, 2)
		profileRepository.deleteProfile(profile.uuid)
	}

	fun createRandomItem(): ProfileItem {
		return newItemInfo(UUID.randomUUID().toString())
	}

	fun findItemByUuid(uuid: String?): ProfileItem? {
		return profileRepository.findItemByUuid(uuid)
	}

	fun getApp(): AppComponent {
		return app
	}

	/** The apps of the profile with this id, as a contextual feed (type 2). */
	fun getState(id: Int) = FeedData(app.feedManager, app, id, 2, app.saveStore.toItems(profileRepository.getFeedItemKeys(id, 2)))

	fun feedOf(profile: ProfileItem) = getState(profile.id)

	/** Gives the automation app its answer. */
	fun handle(result: PluginResult) {
		pluginActivity?.let { result.finishWithResult(it) }
	}

	/** Closes the automation app's request. */
	fun finish() {
		pluginActivity?.finish()
		pluginActivity = null
	}

	/** A picked profile answers at once; the new-profile entry opens the app picker first. */
	fun onProfilePicked(entry: ProfilePicker.Entry, enabling: Boolean) {
		if (entry is ProfilePicker.CountedItem) {
			val components = MiscUtils.collectComponentNames(feedOf(entry.profile).items)
			handle(LocalePluginResult(entry.names, Bundle().apply {
				putString("uuid", entry.profile.uuid)
				putBoolean("enable", enabling)
				putStringArrayList("components", components)
			}))
			finish()
		} else app.launch {
			// Creating the profile and reading its apps are database work.
			val (profile, state) = withContext(Dispatchers.IO) { createRandomItem().let { it to feedOf(it) } }
			app.backHandler.push(AppSelectionDialog(app, profile, state))
		}
	}

	fun findItemsForComponents(components: List<ComponentName>): List<ItemOp> {
		val slots = app.slots().getSlots()
		val slotItems: MutableList<ItemOp> = ArrayList()

		for (component in components) {
			val id = slots.indexOfFirst { it != null && it.appEntry.packageName() == component.packageName &&
				it.appEntry.className() == component.className }.takeIf { it >= 0 }
			// Components with no stored id or no slot are skipped, so the result can be shorter
			// than the input.
			val slotItem: ItemOp? = if (id == null)
				null
			else
				app.saveStore.getSlot(id)

			if (slotItem != null) slotItems.add(slotItem)
		}

		return slotItems
	}

	/** Contents of a Tasker edit intent
	 */
	class TaskerEditIntent(
		@get:JvmName("getUuid") val uuid: String,
		@get:JvmName("isEnable") val isEnable: Boolean,
		@get:JvmName("getComponents") val components: List<ComponentName>
	) {
		companion object {
			/** @return a [TaskerEditIntent] instance or null if `intent` is not a valid intent.
			 */
			fun parse(intent: Intent): TaskerEditIntent? {
				val intentExtras = intent.extras ?: return null

				// A successful parse returns from inside run; reaching the final null means the
				// BUNDLE extra is absent.
				intentExtras.getBundle("com.twofortyfouram.locale.intent.extra.BUNDLE")?.run {
					val uuid = getString("uuid") ?: return null
					// Checked explicitly because getBoolean returns false for a missing key, which
					// would look like a disable request.
					if (!containsKey("enable")) return null

					val enable = getBoolean("enable")

					val componentsList = getStringArrayList("components")

					// Parse all components
					val componentsNames = if (componentsList != null) {
						val componentNames: MutableList<ComponentName> = ArrayList()

						for (component in componentsList) {
							// Strings that don't unflatten are dropped, and a missing list gives
							// no components rather than failing.
							val componentName = ComponentName.unflattenFromString(component)
							if (componentName != null) componentNames.add(componentName)
						}

						componentNames
					} else
						emptyList<ComponentName>()

					return TaskerEditIntent(uuid, enable, componentsNames)
				}
				return null
			}
		}
	}

	fun handleTaskerEditIntent(activity: HomeActivity) {
		val activityIntent = activity.intent

		val enabling: Boolean
		when (activityIntent.component?.className) {
			null -> {
				Toast.makeText(activity, R.string.toast_invalid_tasker_intent, Toast.LENGTH_SHORT).show()
				refreshItems()
				return
			}
			"dralalio.launcher.tasker.EnableProfileEditActivity" -> enabling = true
			"dralalio.launcher.tasker.DisableProfileEditActivity" -> enabling = false
			else -> {
				Toast.makeText(activity, R.string.toast_invalid_tasker_intent, Toast.LENGTH_SHORT).show()
				refreshItems()
				return
			}
		}

		// The integration check comes before the pro check, so users without any integration never
		// see the purchase message.
		if (!isAnyIntegrationInstalled) {
			Toast.makeText(activity, R.string.toast_no_tasker, Toast.LENGTH_SHORT).show()
			refreshItems()
			return
		}

		if (!app.purchaseModel.state.isPro) {
			Toast.makeText(activity, activity.getString(R.string.purchase_pro_required), Toast.LENGTH_SHORT).show()
			refreshItems()
			return
		}

		pluginActivity = activity
		val requestInfo = TaskerEditIntent.parse(activityIntent)
		// Throws IllegalArgumentException when the bundle's enable flag disagrees with the
		// activity that was launched; a null parse result passes and falls through to the picker.
		require(!(requestInfo != null && requestInfo.isEnable != enabling)) { "State mismatch" }

		activity.lifecycleScope.launch {
			// Only an enabling request with a parseable bundle opens the editor directly;
			// disabling, or a missing or invalid bundle, goes to the profile picker instead.
			if (enabling && requestInfo != null) {
				// Resolve the uuid into a ProfileItem in the background
				val (item, state) = withContext(Dispatchers.Default) {
					var item = findItemByUuid(requestInfo.uuid)
					// An existing profile is reused as is, so the intent's component list is
					// applied only when a new profile is created.
					if (item == null) {
						item = resolveItem(requestInfo.uuid)
						setComponents(item, findItemsForComponents(requestInfo.components)).join()
					}
					item to getState(item.id)
				}

				// Open the editor for the resolved profile
				app.backHandler.push(AppSelectionDialog(app, item, state))
				return@launch
			}

			// Collect the profiles to choose from
			val items = profileItemsFor(enabling)
			if (items.isNotEmpty()) {
				// Push a new screen with a dialog requesting the profile
				viewModel.canNavigateToBlank()
				ProfilePicker.ProfileDialog(app, enabling, items)
			} else {
				// Display a notification if there are no profiles
				Toast.makeText(activity, R.string.toast_no_profiles, Toast.LENGTH_SHORT).show()
				refreshItems()
			}
		}
	}

	private suspend fun profileItemsFor(
		enabling: Boolean,
	) = withContext(Dispatchers.Default) {
		try {
			profileRepository.getProfiles().mapNotNull { profile ->

				val key = profileRepository.findKeys(profile.id, 2)
				// Profiles with no keys never appear in the picker.
				if (key.isEmpty()) return@mapNotNull null

				// Look up the first three items in this profile
				val itemNames = key.asSequence().mapNotNull(app.saveStore::getItem).take(3).toList()

				// Generate the names of each of the profiles in a nicely seperated list
				val names = summarizeNames(itemNames, key.size - 3)

				ProfilePicker.CountedItem(names, profile)
			}.let { items ->
				if (enabling) items + ProfilePicker.Empty else items
			}
		} catch (exception: Exception) {
			exception.logException()
			emptyList()
		}
	}

	companion object {
		/**
		 * Joins the first three of the given names into a comma seperated list, followed by
		 * ` + overflow` if [overflow] is positive.
		 */
		fun summarizeNames(names: List<BaseEntity>, overflow: Int = names.size - 3): String {
			val nameResolution = names.asSequence().take(3)

			val nameString = nameResolution.joinToString(transform = { it.nonNullName })

			return if (overflow > 0)
				"$nameString + $overflow"
			else
				nameString
		}
	}
}

// Names the code above uses for profiles, their store and the home screen's profile cards.
private val ProfileItem.id get() = feedType
private val AppManager.AppStatusListener.isInstalled get() = installed
private val BaseEntity.nonNullName get() = label
private fun AppComponent.slots() = saveStore
private fun HomeController.profileList() = getCards()
private fun FeedProfileDao.findItemByUuid(uuid: String?) = getProfileByUuid(uuid)
private fun FeedProfileDao.getProfiles() = getAllProfiles()
private fun FeedProfileDao.findKeys(id: Int, type: Int) = getFeedItemKeys(id, type)
