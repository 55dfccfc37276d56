/*
 * Connects this app to the Sesame app through a bound service and exposes search, shortcut, usage
 * and settings calls over that connection. connectBridge binds the service, keeps the binder
 * interface in the static bridge field, and registers a LauncherApps callback that forwards
 * package and shortcut changes. Most public methods first check that bridge is non-null and that
 * IntegrationState.enabled is set, and return an empty, null or false result otherwise. Most also
 * catch every Throwable and pass it to ErrorReporter instead of throwing. Shortcut syncs run one
 * at a time on a single-thread executor, while suggestions are fetched on a six-thread pool and
 * delivered later on the main thread.
 */
package app.purchase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import ninja.sesame.lib.bridge.v1.ErrorReporter;
import ninja.sesame.lib.bridge.v1.IntegrationOnComplete;
import ninja.sesame.lib.bridge.v1.IntegrationState;
import ninja.sesame.lib.bridge.v1.PrefsHelper;
import ninja.sesame.lib.bridge.v1.ProviderContract;
import ninja.sesame.lib.bridge.v1.SearchResults;
import ninja.sesame.lib.bridge.v1.SesameInitOnComplete;
import ninja.sesame.lib.bridge.v1.SesameShortcut;
import ninja.sesame.lib.bridge.v1.ShortcutAction;
import ninja.sesame.lib.bridge.v1.ShortcutRelayHelper;
import ninja.sesame.lib.bridge.v1.SuggestOnComplete;
import ninja.sesame.lib.bridge.v1.access.IntegrationActivity;
import ninja.sesame.lib.bridge.v1.access.RelayActivity;
import ninja.sesame.lib.bridge.v1_1.ShortcutUsage;
import ninja.sesame.lib.bridge.v1_1.SesameBridge;

public class SesameIntegration {

    /**
     * Shared by all search calls: each call takes the current value as results.iter and then
     * increments it, so the first search gets 0 and the next gets 1.
     */
    private static AtomicInteger searchCounter = new AtomicInteger(0);
    /**
     * Set only in onServiceConnected, and cleared to null on disconnect, binding death, null
     * binding and disconnectBridge. A non-null value is all that isBridgeConnected tests.
     */
    private static SesameBridge bridge = null;
    /**
     * The connection from the latest connectBridge call; connectBridge unbinds the previous one
     * before replacing it, and disconnectBridge reads its completion before clearing it.
     */
    @SuppressLint("StaticFieldLeak")
    private static BridgeConnection bridgeConnection = null;
    /**
     * The LauncherApps callback registered by the latest connectBridge; a new call unregisters the
     * old one first, so repeated connects keep one registration.
     */
    @SuppressLint("StaticFieldLeak")
    private static PackageCallback callback= null;
    /**
     * Runs ShortcutIconTask instances one at a time in submission order, so a full sync and a
     * per-package sync never overlap.
     */
    private static final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    /**
     * Six threads for SuggestTask, so up to six suggestion fetches can run at once and further
     * ones wait in the queue.
     */
    private static ExecutorService threadPool = Executors.newFixedThreadPool(
            6,
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    // Daemon threads do not keep the process's JVM alive on their own.
                    Thread result = new Thread(r);
                    result.setDaemon(true);
                    return result;
                }
            }
    );

    /**
     * The preference defaults to true, so integration counts as enabled until something writes
     * false.
     */
    private static boolean isIntegrationEnabled(Context context) {
        return PrefsHelper.getBoolean(context, "isIntegrationEnabled", true);
    }
    /**
     * Asks the integration provider about this package and returns true only when the first row
     * names the same package and its "enabled" column reads as true; every other outcome,
     * including an exception, returns false.
     */
    private static boolean queryIntegrationEnabled(Context context) {
        Cursor cursor = null;
        try {
            String ctxPkg = context.getPackageName();
            Uri uri = ProviderContract.integrationUri.buildUpon()
                .appendQueryParameter("package", ctxPkg)
                .build();
            cursor = context.getContentResolver().query(
                uri,
                null,
                null,
                null,
                null
            );
            // A null cursor, such as when no provider answers the URI, or an empty result both
            // mean not enabled.
            if (cursor == null || !cursor.moveToNext()) { return false; }
            String resultPkg = cursor.getString(cursor.getColumnIndex("package"));
            // A row for a different package is treated as a refusal and reported, not trusted.
            if (!TextUtils.equals(ctxPkg, resultPkg)) {
                ErrorReporter.reportFormatted(
                    null,
                    "Sesame returned unexpected integration package: ctxPkg=%s, resultPkg=%s",
                    ctxPkg,
                    resultPkg
                );
                return false;
            }
            // Boolean.parseBoolean is true only for "true" in any case; null, "1" or "yes" all
            // give false.
            return Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("enabled")));
        } catch (Throwable t) {
            ErrorReporter.report(t);
        } finally {
            // Runs on every path, including the early returns, so the cursor is closed once;
            // errors from close are dropped.
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Throwable t) { }
            }
        }

        return false;
    }


    /**
     * Returns a new empty list when not connected or disabled, and the same initial empty list if
     * the remote call throws, since result is only reassigned on success.
     */
    public static List<SesameShortcut> searchShortcuts(String term, boolean includeTemp, int limit) {
        List<SesameShortcut> result = new ArrayList<>();
        if (!isBridgeConnected() || !IntegrationState.enabled) { return result; }

        try {
            // includeTemp adds "tempDeepLink" to the types; "deepLink" and "contact" are always
            // requested.
            String[] types = (includeTemp)
                ? new String[] { "deepLink", "tempDeepLink", "contact" }
                : new String[] { "deepLink", "contact" };
            result = bridge.findShortcuts(term, limit, types);
        } catch (Throwable t) {
            ErrorReporter.report(t);
        }

        return result;
    }

    /**
     * Combines the local preference with the provider's answer; the provider is only queried when
     * the preference is true. Pref false gives state false and returns false; pref true and
     * provider true gives state true and returns true; pref true and provider false writes the
     * preference to false, so later calls stop asking until enableIntegration sets it again.
     */
    public static boolean updateIntegrationState(Context context) {
        try {
            final boolean pref = isIntegrationEnabled(context);
            final boolean provider = pref && queryIntegrationEnabled(context);
            // Set from the preference first so the state is defined before the provider check can
            // override it below.
            IntegrationState.enabled = pref;
            if (pref && !provider) {
                PrefsHelper.putBoolean(context, "isIntegrationEnabled", false);
                IntegrationState.enabled = false;
            }

            return (pref && provider);
        } catch (Throwable t) {
            ErrorReporter.report(t);
            return false;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this intent from a non-activity context.
     */
    public static Intent createConfigIntent() {
        return new Intent("ninja.sesame.app.action.CONFIG_INTEGRATION")
            .setPackage("ninja.sesame.app.edge")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static void saveCustomDialogParams(Context context, int gravity, int xOffset, int yOffset, int width) {
        try {
            // Comma-joined in the order gravity, x, y, width; for example 17, 0, 100 and 600 give
            // "17,0,100,600".
            String encoded = gravity + "," + xOffset + "," + yOffset + "," + width;
            PrefsHelper.putString(context, "customIntegrationDialogParams", encoded);
        } catch (Throwable t) {
            ErrorReporter.report(t);
        }
    }

    /**
     * Writes the preference and the in-memory state right away, before the activity runs, and
     * keeps completion in shared static state, where a later call replaces it.
     */
    public static void enableIntegration(Context context, boolean enabled, IntegrationOnComplete completion) {
        try {
            PrefsHelper.putBoolean(context, "isIntegrationEnabled", enabled);
            IntegrationState.enabled = enabled;
            IntegrationState.completion = completion;

            Intent bridge = new Intent(context, IntegrationActivity.class);
            bridge.setAction("ninja.sesame.app.action.ENABLE_INTEGRATION");
            bridge.putExtra("package", context.getPackageName());
            bridge.putExtra("isIntegrationEnabled", enabled);
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
            // non-activity context; an activity context starts it in its own task.
            if (!(context instanceof Activity)) {
                bridge.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(bridge);
        } catch (Throwable t) {
            ErrorReporter.report(t);
        }
    }


    /**
     * Determine if the Sesame Integration framework is available.
     */
    public static boolean isBridgeConnected() {
        try {
            // Only tests for a non-null reference; a binder that has died still counts as
            // connected until a connection callback clears bridge, and calls on it then throw into
            // the callers' catch blocks.
            return bridge != null;
        } catch (Throwable t) {
            ErrorReporter.report(t);
            return false;
        }
    }

    /**
     * Retrieve the Sesame bridging API interface.
     */
    public static SesameBridge getBridge() {
        // Returns the raw field, which may be null, and does not check IntegrationState.enabled.
        return bridge;
    }

    /**
     * Send a click relay to Sesame.
     *
     * @param context A non-null application or activity context.
     * @param action The action to relay.
     * @returns true if the relay was successfully delivered, and false otherwise.
     */
    public static boolean launchShortcut(Context context, ShortcutAction action) {
        // Stops early when not connected or disabled; afterwards result only becomes true once the
        // relay has been handled or started.
        if (!isBridgeConnected() || !IntegrationState.enabled) { return false; }

        boolean result = false;
        try {
            // A null relay intent from the bridge means there is nothing to launch.
            Intent relayIntent = bridge.getRelayIntent(action);
            if (relayIntent == null) { return false; }

            ComponentName relayComponent = relayIntent.getComponent();
            // Built from the caller's context, so it names RelayActivity inside this same app.
            ComponentName expectedComponent = new ComponentName(context, RelayActivity.class);
            String intentAction = relayIntent.getAction();
            String relayType = relayIntent.getStringExtra("relay_type");
            // All three must match for in-process handling; any mismatch, such as a RELAY intent
            // for another component, takes the direct start path.
            if (Objects.equals(relayComponent, expectedComponent)
                && TextUtils.equals(intentAction, "ninja.sesame.lib.bridge.v1.action.RELAY")
                && TextUtils.equals(relayType, "shortcutInfo")) {

                result = ShortcutRelayHelper.handleRelay(context, relayIntent);
            }
            else {
                // TASK_ON_HOME needs NEW_TASK; together they start a new task that returns to the
                // home screen when it finishes.
                relayIntent.addFlags(
                    Intent.FLAG_ACTIVITY_TASK_ON_HOME |
                    Intent.FLAG_ACTIVITY_NEW_TASK
                );
                context.startActivity(relayIntent);
                // True once startActivity returns; an ActivityNotFoundException skips this line
                // and leaves result false.
                result = true;
            }

            // Usage is only reported for a successful launch; if the report itself throws, the
            // catch leaves result true.
            if (result) {
                // Report back that the relay was a success
                bridge.reportActionOpened(action);
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex);
        }

        return result;
    }

    /**
     * Tells the Sesame Integration framework to refresh all of the shortcuts that belong to the
     * calling package.
     */
    public static void refreshBridgeShortcuts() {
        // The guard sits inside try, so a failure anywhere is reported and the call returns
        // normally.
        try {
            if (!isBridgeConnected() || !IntegrationState.enabled) { return; }

            bridge.refreshShortcuts();
        } catch (Throwable t) {
            ErrorReporter.report(t);
        }
    }

    /**
     * Background job that reads this user's launcher shortcuts for one package, or for all
     * packages when packageName is empty, builds icons and intent URIs for them, and sends all
     * three to the bridge in one Bundle.
     */
    private static class ShortcutIconTask extends AsyncTask<Void, Void, Void> {

        @SuppressLint("StaticFieldLeak")
        private final Context context;
        private final String packageName;

        public ShortcutIconTask(Context context, String packageName) {
            this.context = context;
            this.packageName = packageName;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The LauncherApps shortcut APIs used below need API level 25.
            if (Build.VERSION.SDK_INT < 25) { return null; }
            try {
                LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                // Read into a local before the checks, so the null check and setLauncherShortcuts
                // use the same reference even if the static field is cleared meanwhile.
                SesameBridge bridge = SesameIntegration.getBridge();
                if (!SesameIntegration.isBridgeConnected() || !IntegrationState.enabled) { return null; }

                // Only the current default launcher holds shortcut host permission, so in other
                // apps the task ends here without sending anything.
                if (bridge == null || !launcherApps.hasShortcutHostPermission()) { return null; }
                LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery();
                // Combines dynamic, manifest and pinned flags so all three kinds of shortcut are
                // returned.
                query.setQueryFlags(
                        LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC |
                                LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST |
                                LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED
                );
                // With null or "" the package is left unset and the query covers every package of
                // the current user, as in the full sync from onServiceConnected.
                if (!TextUtils.isEmpty(packageName)) {
                    query.setPackage(packageName);
                }

                // Process.myUserHandle limits the query to the calling user's profile.
                List<ShortcutInfo> shortcutsList = launcherApps.getShortcuts(
                        query,
                        Process.myUserHandle()
                );
                if (shortcutsList == null) {
                    return null;
                }

                ShortcutInfo[] shortcuts = shortcutsList
                        .toArray(new ShortcutInfo[0]);

                // Both helpers receive the same array, in the order getShortcuts returned.
                String[] icons = ShortcutRelayHelper.buildIcons(
                        context,
                        shortcuts,
                        packageName
                );
                String[] intents = ShortcutRelayHelper.buildIntentUris(
                        context,
                        shortcuts
                );

                // If either helper returns null, nothing is sent for this run.
                if (icons == null || intents == null) { return null; }

                Bundle shortcutData = new Bundle();
                shortcutData.putParcelableArray("shortcuts", shortcuts);
                shortcutData.putStringArray("icons", icons);
                shortcutData.putStringArray("intents", intents);
                // packageName may be null here for a full sync.
                bridge.setLauncherShortcuts(
                        packageName,
                        shortcutData
                );
            } catch (Throwable t) {
                ErrorReporter.report(t);
            }

            return null;
        }
    }

    /**
     * Sends the launcher shortcuts of the specified package to Sesame.
     *
     * @param context A non-null application context.
     * @param packageName The package whose shortcuts are sent, or {@code null} to send the
     *                    shortcuts of all packages.
     */
    public static void syncPackageShortcuts(Context context, String packageName) {
        // Checked on the caller's thread and again inside the task, since the state can change
        // while the task waits in the queue.
        if (!SesameIntegration.isBridgeConnected() || !IntegrationState.enabled) { return; }

        AsyncTask<Void, Void, Void> task = new ShortcutIconTask(context, packageName);
        // The single-thread executor serializes syncs, so a burst of onShortcutsChanged events
        // runs one after another.
        task.executeOnExecutor(singleExecutor);
    }

    /**
     * Retrieve the corresponding Shortcut Info, if applicable, for the specified shortcut, if it's
     * a deep link. Otherwise {@code null} will be returned. This will always return null if
     * {@link Build.VERSION#SDK_INT} is less than {@link Build.VERSION_CODES#N_MR1}.
     *
     * @param context A non-null application context.
     * @param shortcut A non-null SesameShortcut.
     * @return The matching ShortcutInfo, or {@code null}.
     */
    public static ShortcutInfo getLauncherShortcut(Context context, SesameShortcut shortcut) {
        // N_MR1 is API level 25, the same floor ShortcutIconTask uses.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) { return null; }
        try {
            if (!isBridgeConnected() || !IntegrationState.enabled) { return null; }

            // Only shortcut data typed "DEEP_LINK_SHORTCUT_INFO" is resolved; any other type
            // returns null.
            Bundle data = bridge.getShortcutData(shortcut);
            String dataType = data.getString("type");
            if (!TextUtils.equals(dataType, "DEEP_LINK_SHORTCUT_INFO")) {
                return null;
            }

            String activityComponentStr = data.getString("activityComponent");
            String shortcutId = data.getString("shortcutId");
            // Both the component and the id are needed to narrow the query below.
            if (TextUtils.isEmpty(activityComponentStr) || TextUtils.isEmpty(shortcutId)) {
                return null;
            }

            // Expects the flattened "package/class" form; a malformed string yields null,
            // getPackageName then throws, and the catch reports it and returns null.
            ComponentName activityComponent = ComponentName.unflattenFromString(
                    activityComponentStr
            );
            String packageName = activityComponent.getPackageName();

            LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery();
            query.setQueryFlags(
                    LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC |
                            LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST |
                            LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED
            );
            // Narrowed by package, activity and a single id, so the result holds that shortcut if
            // it still exists for this user.
            query.setPackage(packageName);
            query.setActivity(activityComponent);
            query.setShortcutIds(Collections.singletonList(shortcutId));

            List<ShortcutInfo> infos = launcherApps.getShortcuts(
                    query,
                    Process.myUserHandle()
            );

            // No match returns null rather than an empty value.
            if (infos == null || infos.isEmpty()) { return null; }

            return infos.get(0);
        } catch (Throwable t) {
            ErrorReporter.report(t);
            return null;
        }
    }

    /**
     * Retrieve the list of shortcuts that belong to the specified activity.
     *
     * @param activityComponent An activity's component name.
     * @param includeTemp Whether to include "tempDeepLink" shortcuts.
     * @param minScore Passed on to Sesame with the query.
     * @return A non-null shortcut list
     */
    public static List<SesameShortcut> getActivityShortcuts(
        ComponentName activityComponent,
        boolean includeTemp,
        int minScore) {

        // Same contract as searchShortcuts: a new empty list when unavailable, and the initial
        // empty list when the call throws.
        List<SesameShortcut> result = new ArrayList<>();

        if (!isBridgeConnected() || !IntegrationState.enabled) { return result; }

        try {
            String[] types = (includeTemp)
                    ? new String[] { "deepLink", "tempDeepLink", "contact" }
                    : new String[] { "deepLink", "contact" };
            // minScore is passed straight to the bridge without checks.
            result = bridge.getActivityShortcuts(
                    activityComponent,
                    minScore,
            types
            );
        } catch (Throwable t) {
            ErrorReporter.report(t);
        }

        return result;
    }

    /**
     * Retrieve the shortcut usage events for the specified filter parameters.
     *
     * @return A list of usage entries, or {@code null} if the Sesame Integration framework is not
     * currently available or the request fails.
     *
     * The Bundle returned by Sesame has the following components:
     * 1. "shortcuts": A SesameShortcut array.
     * 2. "openCounts": An integer array of the number of opens for each shortcut.
     * 3. "lastOpens": A long array of the last time that each shortcut was opened.
     */
    public static List<ShortcutUsage> getShortcutUsage(long fromTime, long toTime, int limit, String[] types) {
        // Returns null when unavailable, unlike the list methods above that return an empty list.
        if (!SesameIntegration.isBridgeConnected() || !IntegrationState.enabled) { return null; }

        try {
            Bundle usageData = bridge.getShortcutUsage(
                fromTime,
                toTime,
                limit,
                types
            );
            // Without this class loader the Bundle cannot unparcel the SesameShortcut entries.
            usageData.setClassLoader(SesameShortcut.class.getClassLoader());

            Parcelable[] rawShortcuts = usageData.getParcelableArray("shortcuts");
            // Copies the Parcelable array into a typed SesameShortcut array; an element of any
            // other type throws ArrayStoreException, and the call returns null.
            SesameShortcut[] shortcuts = Arrays.copyOf(
                    rawShortcuts,
                    rawShortcuts.length,
                    SesameShortcut[].class
            );
            int[] openCounts = usageData.getIntArray("openCounts");
            long[] lastOpened = usageData.getLongArray("lastOpens");

            // The three arrays are read by the same index; if openCounts or lastOpens is shorter,
            // say three shortcuts and two counts, the index throws and the whole call returns
            // null.
            List<ShortcutUsage> result = new ArrayList<>(shortcuts.length);
            for (int i = 0; i < shortcuts.length; ++i) {
                ShortcutUsage usage = new ShortcutUsage();
                usage.shortcut = shortcuts[i];
                usage.openCount = openCounts[i];
                usage.lastOpened = lastOpened[i];
                result.add(usage);
            }

            return result;
        } catch (Throwable t) {
            ErrorReporter.report(t);
            return null;
        }
    }

    /**
     * App, shortcut and quick search results are returned immediately, while suggestions are
     * delivered asynchronously to the completion.
     *
     * @param query The term to search for. It is trimmed before use.
     * @param appResultLimit Limits the number of app results. Use 0 to prohibit any app results;
     *                       a negative value means no limit.
     * @param shortcutResultLimit Limits the number of shortcut results. Use 0 to prohibit any
     *                            shortcut results; a negative value means no limit.
     * @param includeQuickSearch Whether to include quick search results in the returned
     *                           {@link SearchResults} object.
     * @param completion Receives the results once suggestions have been added, or null if
     *                   suggestions are not needed.
     * @param suggestResultLimit The maximum number of suggestions; a negative value means no
     *                           limit. Ignored if completion is null.
     * @returns A SearchResults instance, which is valid, but empty, if the Sesame integration
     * framework is not currently connected or otherwise available.
     */
    public static SearchResults search(
            String query,
            int appResultLimit,
            int shortcutResultLimit,
            boolean includeQuickSearch,
            SuggestOnComplete completion,
            int suggestResultLimit) {

        // Created before any check so every return path, early ones included, gives a non-null
        // object with iter and queryTerm set.
        SearchResults results = new SearchResults();
        // The counter advances even when the search then returns early.
        results.iter = searchCounter.getAndIncrement();
        // query must be non-null: trim runs before the try block, so a NullPointerException
        // reaches the caller.
        query = query.trim();
        results.queryTerm = query;

        // Negative limits become Integer.MAX_VALUE, so -1 gives 2147483647 while 0 stays 0 and
        // disables that category.
        appResultLimit = (appResultLimit < 0) ? Integer.MAX_VALUE : appResultLimit;
        shortcutResultLimit = (shortcutResultLimit < 0) ? Integer.MAX_VALUE : shortcutResultLimit;
        suggestResultLimit = (suggestResultLimit < 0) ? Integer.MAX_VALUE : suggestResultLimit;

        if (!isBridgeConnected() || !IntegrationState.enabled) { return results; }
        // A whitespace-only query such as "  " trims to empty and returns the empty results.
        if (TextUtils.isEmpty(query)) { return results; }

        // Returns early only when no category is wanted: app and shortcut limits both 0, no quick
        // search, and no completion or a suggestion limit of 0. With limits 0 and 0, no quick
        // search, a completion and a suggestion limit of 5, only suggestions are fetched.
        boolean disableAppResults = appResultLimit == 0 && shortcutResultLimit == 0;
        if (disableAppResults && !includeQuickSearch) {
            if (completion == null || suggestResultLimit == 0) {
                return results;
            }
        }

        try {
            String[] types;
            // Each category is queried only when its limit is positive, and the types array
            // selects which kind of result the bridge returns.
            if (appResultLimit > 0) {
                types = new String[] { "appComponent" };
                results.appResults.addAll(bridge.search(
                    query,
                    appResultLimit,
                    types
                ));
            }
            if (shortcutResultLimit > 0) {
                types = new String[] { "deepLink", "tempDeepLink", "contact" };
                results.shortcutResults.addAll(bridge.search(
                    query,
                    shortcutResultLimit,
                    types
                ));
            }

            // Quick search results are added without any limit.
            if (includeQuickSearch) {
                results.quickSearchResults.addAll(bridge.quickSearch(query));
            }

            // The task adds suggestions on a pool thread to this same results object, which the
            // caller already holds, and then calls completion on the main thread.
            if (completion != null && suggestResultLimit > 0) {
                SuggestTask suggestTask = new SuggestTask(results, completion, suggestResultLimit);
                suggestTask.executeOnExecutor(threadPool);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t);
        }

        return results;
    }

    /**
     * Show the confirm integration flow.
     */
    public static void confirmIntegration(Context context) {
        try {
            // FLAG_ACTIVITY_NEW_TASK is always added, so any context can start the flow.
            Intent intent = new Intent(context, IntegrationActivity.class)
                    .setAction("ninja.sesame.lib.bridge.v1.action.CONFIRM_INTEGRATION")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            ErrorReporter.report(t);
        }
    }

    public static void connectBridge(Context context, SesameInitOnComplete onComplete) {
        try {
            // Everything below, including the statics and the new connection, keeps the
            // application context rather than the caller's.
            context = context.getApplicationContext();

            // Derived from this app's package: "com.example" would give
            // "com.example.sesame-lib.icons".
            ProviderContract.iconAuthority = context.getPackageName() + ".sesame-lib.icons";
            // Reloaded from the preference before binding, so calls made while connecting see the
            // stored value.
            IntegrationState.enabled = isIntegrationEnabled(context);
            try {
                // This activity start is attempted first, and its failure is only reported, so
                // binding still goes ahead.
                Intent blankIntent = new Intent("com.teslacoilsw.BLANK_ACTIVITY");
                blankIntent.setPackage("ninja.sesame.app.edge");
                blankIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(blankIntent);
            } catch (ActivityNotFoundException noBlank) {
                ErrorReporter.reportFormatted(
                    null,
                    "unable to resolve Intent for %s",
                    "ninja.sesame.app.edge"
                );
            } catch (Throwable t) {
                ErrorReporter.report(t);
            }

            try {
                // An earlier binding is released first, so repeated connects leave only one bound.
                if (bridgeConnection != null) {
                    try {
                        context.unbindService(bridgeConnection);
                    } catch (Throwable ignore) {}
                }
                // Replaces the static connection before binding, so it is set even when the bind
                // below fails.
                bridgeConnection = new BridgeConnection(context, onComplete);
                // BIND_AUTO_CREATE has the system create the service if it is not already running.
                final int flags = Context.BIND_AUTO_CREATE;
                ComponentName component = new ComponentName(
                    "ninja.sesame.app.edge",
                    "ninja.sesame.lib.bridge.v1_1.SesameConnect"
                );
                Intent bridge = new Intent().setComponent(component);
                // When bindService returns false no connection callback follows, so onDisconnect
                // is reported here instead.
                boolean bound = context.bindService(bridge, bridgeConnection, flags);
                if (!bound && onComplete != null) {
                    onComplete.onDisconnect();
                }
            } catch (Throwable t) {
                ErrorReporter.report(t);
            }

            try {
                LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                // Without a LauncherApps service the method ends here and no package callback is
                // registered.
                if (launcherApps == null) { return; }

                if (callback != null) {
                    try {
                        launcherApps.unregisterCallback(callback);
                    } catch (Throwable ignore) {}
                }
                // The new callback replaces the old one, so repeated connects keep a single
                // registration.
                callback = new PackageCallback(context);
                launcherApps.registerCallback(callback);
            } catch (Throwable t) {
                ErrorReporter.report(t);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t);
        }
    }

    /**
     * Replaces IntegrationState.packages with the packages the bridge reports as configured. If
     * getConfiguredPackages throws, the old list is kept since clear has not run yet; if it
     * returns null, clear has run and addAll throws, leaving the list empty.
     */
    public static void refreshPackageCache() {
        try {
            if (!isBridgeConnected() || !IntegrationState.enabled) { return; }

            SesameBridge bridge = SesameIntegration.getBridge();
            if (bridge == null) { return; }

            System.nanoTime();
            List<String> ghosts = bridge.getConfiguredPackages();
            System.nanoTime();

            // Cleared and refilled in place rather than swapped, so every reader sees the same
            // list object.
            IntegrationState.packages.clear();
            IntegrationState.packages.addAll(ghosts);
        } catch (Throwable t) {
            ErrorReporter.report(t);
        }

    }

    /**
     * Returns a settings intent only for a package in the configured list, and null otherwise or
     * when unavailable.
     */
    public static Intent createSettingsIntent(String packageName) {
        if (!isBridgeConnected() || !IntegrationState.enabled) { return null; }
        try {
            System.nanoTime();
            // The cache is filled lazily; while it stays empty, each call triggers another remote
            // refresh.
            if (IntegrationState.packages.isEmpty()) {
                refreshPackageCache();
            }
            // A package missing from the list, or an empty list after refresh, gives null.
            final boolean exists = IntegrationState.packages.contains(packageName);
            System.nanoTime();

            if (exists) {
                Intent intent = new Intent("ninja.sesame.app.action.OPEN_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("ninja.sesame.app.edge");
                intent.putExtra("package", packageName);
                return intent;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t);
        }

        return null;
    }

    /**
     * Passes a null term with only the "appComponent" type; returns the initial empty list when
     * unavailable or when the call throws.
     */
    public static List<SesameShortcut> getRecentShortcuts(int limit) {
        List<SesameShortcut> result = new ArrayList<>();

        if (!isBridgeConnected() || !IntegrationState.enabled) { return result; }

        try {
            String[] types = new String[] { "appComponent" };
            result = bridge.findShortcuts(null, limit, types);
        } catch (Throwable t) {
            ErrorReporter.report(t);
        }

        return result;
    }

    /**
     * Tears down in order: unbind, clear bridge, notify the completion, drop the connection, then
     * unregister the package callback. An unbind failure is reported but does not stop the later
     * steps.
     */
    public static void disconnectBridge(Context context) {
        try {
            context = context.getApplicationContext();
            try {
                context.unbindService(bridgeConnection);
            } catch (Throwable t) {
                ErrorReporter.report(t);
            }
            // Cleared before onDisconnect runs, so the completion already sees isBridgeConnected
            // as false.
            bridge = null;
            // Only connections created with a completion notify here; connects started from
            // PackageCallback carry null.
            if (bridgeConnection != null && bridgeConnection.getComplete() != null) {
                bridgeConnection.getComplete().onDisconnect();
            }
            bridgeConnection = null;

            LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            if (launcherApps == null) { return; }
            // The callback field keeps its reference after unregistering; the next connectBridge
            // unregisters it again, ignoring any error, before registering a new one.
            if (callback == null) { return; }
            try {
                launcherApps.unregisterCallback(callback);
            } catch (Throwable ignore) { }
        } catch (Throwable ex) {
            ErrorReporter.report(ex);
        }
    }

    public static Intent wrapWithPendingIntent(Context context, Intent intent) {
        // Attach a PendingIntent for the intent as the "packageAuth" extra.
        try {
            // The PendingIntent is made before the extra is added, so it does not contain itself.
            // With request code 0 and no update flag, an earlier matching PendingIntent for an
            // equal intent is returned unchanged. FLAG_IMMUTABLE needs API level 23.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context.getApplicationContext(),
                    0,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE
            );

            // Modifies the caller's intent in place; the same object is returned, with or without
            // the extra.
            intent.putExtra("packageAuth", pendingIntent);
        } catch (Throwable t) {
            ErrorReporter.report(t);
        }

        return intent;
    }

    /**
     * Fetches suggestions for a SearchResults built by search, then hands the same object to the
     * completion.
     */
    private static class SuggestTask extends AsyncTask<Void, Void, Void> {

        private final SearchResults results;
        private final SuggestOnComplete callback;
        private final int limit;

        public SuggestTask(SearchResults results, SuggestOnComplete callback, int limit) {
            this.results = results;
            this.callback = callback;
            // search already turns negatives into Integer.MAX_VALUE and only starts this task with
            // a positive limit, so this only matters for other callers.
            this.limit = (limit < 0) ? Integer.MAX_VALUE : limit;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A zero limit skips the remote call, but onPostExecute still calls back.
                if (limit == 0) { return null; }
                // Checked again because the bridge may have gone away while the task was queued.
                if (!isBridgeConnected() || !IntegrationState.enabled) { return null; }

                // Written from a pool thread into the object search already returned to its
                // caller.
                results.suggestions.addAll(bridge.getSuggestions(results.queryTerm, limit));
            } catch (Throwable t) {
                ErrorReporter.report(t);
            }

            return null;
        }

        /**
         * Runs on the main thread after doInBackground, even when suggestions were skipped or
         * failed, so the completion is called once per started task.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                callback.onComplete(results);
            } catch (Throwable t) {
                ErrorReporter.report(t);
            }
        }
    }

    /**
     * ServiceConnection that publishes the binder into the static bridge field on connect, clears
     * it on loss, and schedules reconnects with the same completion.
     */
    private static class BridgeConnection implements ServiceConnection {

        private final Context context;
        private final SesameInitOnComplete complete;

        public BridgeConnection(Context context, SesameInitOnComplete complete) {
            this.context = context.getApplicationContext();
            this.complete = complete;
        }

        /**
         * Unbinds the dead binding, clears bridge and retries connectBridge after 8000 ms on the
         * main thread with the same completion.
         */
        @Override
        public void onBindingDied(ComponentName name) {
            try {
                context.unbindService(this);
            } catch (Throwable ignore) {}
            try {
                bridge = null;
                new Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Checked when the retry runs, so a connection made in the meantime is
                            // not replaced.
                            if (!isBridgeConnected()) {
                                connectBridge(context, complete);
                            }
                        }
                    },
                    8000
                );
            } catch (Throwable t) {
                ErrorReporter.report(t);
            }
        }

        /**
         * A null binder means the service gave nothing to use: unbinds and clears bridge, with no
         * retry.
         */
        @Override
        public void onNullBinding(ComponentName name) {
            try {
                context.unbindService(this);
            } catch (Throwable ignore) {}
            try {
                bridge = null;
            } catch (Throwable t) {
                ErrorReporter.report(t);
            }
        }

        /**
         * Only a connection with a completion reloads the enabled state, calls onConnect, syncs
         * all launcher shortcuts and refreshes the package cache. Reconnects started from
         * PackageCallback pass null, so they set bridge but skip these steps.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                bridge = SesameBridge.Stub.asInterface(service);
                if (complete != null) {
                    if (bridge != null) {
                        IntegrationState.enabled = isIntegrationEnabled(context);
                        complete.onConnect();
                        // A null package requests a sync of every package's shortcuts.
                        SesameIntegration.syncPackageShortcuts(context, null);
                        refreshPackageCache();
                    }
                    else {
                        complete.onDisconnect();
                    }
                }
            } catch (Throwable t) {
                ErrorReporter.report(t);
            }
        }

        /**
         * Like onBindingDied, but retries after 4000 ms instead of 8000 ms.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                context.unbindService(this);
            } catch (Throwable ignore) { }

            try {
                bridge = null;
                new Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (!isBridgeConnected()) {
                                connectBridge(context, complete);
                            }
                        }
                    },
                    4000
                );
            } catch (Throwable t) {
                ErrorReporter.report(t);
            }
        }

        /**
         * Read by disconnectBridge to deliver onDisconnect to the caller of connectBridge.
         */
        public SesameInitOnComplete getComplete() {
            return complete;
        }
    }

    /**
     * Forwards package events to the bridge through notifyPackageChanged, and starts or schedules
     * a reconnect when the Sesame package appears or changes.
     */
    private static class PackageCallback extends LauncherApps.Callback {

        private final Context context;

        public PackageCallback(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public void onPackageAdded(String packageName, UserHandle user) {
            try {
                // Connects right away with no completion. Binding completes asynchronously, so the
                // notify step below usually still finds bridge null for this same event.
                if (TextUtils.equals(packageName, "ninja.sesame.app.edge") && !isBridgeConnected()) {
                    connectBridge(context, null);
                }
                if (isBridgeConnected() && IntegrationState.enabled && getBridge() != null) {
                    getBridge().notifyPackageChanged(packageName);
                }
            } catch (Throwable t) {
                ErrorReporter.report(t);
            }
        }

        @Override
        public void onPackageChanged(String packageName, UserHandle user) {
            try {
                // For a changed Sesame package, the reconnect is delayed 16000 ms and skipped if a
                // connection exists by then.
                if (TextUtils.equals(packageName, "ninja.sesame.app.edge") && !isBridgeConnected()) {
                    // Retry the bridge connection after a delay.
                    new Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (!isBridgeConnected()) {
                                    connectBridge(context, null);
                                }
                            }
                        },
                        16000L
                    );
                }
                if (isBridgeConnected() && IntegrationState.enabled && getBridge() != null) {
                    getBridge().notifyPackageChanged(packageName);
                }
            } catch (Throwable t) {
                ErrorReporter.report(t);
            }
        }

        @Override
        public void onPackageRemoved(String packageName, UserHandle user) {
            // Removal only notifies; it never triggers a reconnect.
            try {
                if (isBridgeConnected() && IntegrationState.enabled && getBridge() != null) {
                    getBridge().notifyPackageChanged(packageName);
                }
            } catch (Throwable t) {
                ErrorReporter.report(t);
            }
        }

        @Override
        public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
            try {
                // Reconnects when the Sesame package is in the batch, then notifies every package
                // in the batch if connected and enabled.
                if (Arrays.asList(packageNames).contains("ninja.sesame.app.edge") && !isBridgeConnected()) {
                    connectBridge(context, null);
                }
                SesameBridge bridge = getBridge();
                if (!isBridgeConnected() || !IntegrationState.enabled || bridge == null) { return; }
                for (String packageName : packageNames) {
                    bridge.notifyPackageChanged(packageName);
                }
            } catch (Throwable t) {
                ErrorReporter.report(t);
            }
        }

        @Override
        public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
            try {
                // Like onPackagesAvailable without the reconnect; each unavailable package is
                // still reported through notifyPackageChanged.
                SesameBridge bridge = getBridge();
                if (!isBridgeConnected() || !IntegrationState.enabled || bridge == null) { return; }
                for (String packageName : packageNames) {
                    bridge.notifyPackageChanged(packageName);
                }
            } catch (Throwable t) {
                ErrorReporter.report(t);
            }
        }

        @Override
        public void onShortcutsChanged(String packageName, List<ShortcutInfo> shortcuts, UserHandle user) {
            // Ignores the given list and lets ShortcutIconTask query the package's shortcuts
            // again.
            syncPackageShortcuts(context, packageName);
        }
    }
}
