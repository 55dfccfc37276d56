/*
 * Hands out one DAO per type for each DataBase, created on the first request and reused after
 * that. The map holds its databases weakly, so an entry can be dropped once nothing else holds
 * that database. Every access locks the map.
 */
package app.purchase

import dralalio.launcher.savesystem.sql.DataBase
import java.util.WeakHashMap

/*
 * The App, Shortcut, Feed/ContextualProfile and CustomIcon DAOs of a DataBase, one instance each per
 * database. They are kept apart from DataBase_Impl because their row types reach the item classes,
 * which DataBase (opened by itself in DatabaseProvider's tests) does not need.
 */
private val daos = WeakHashMap<DataBase, HashMap<Class<*>, Any>>()

/**
 * getOrPut creates the DAO only on the first request for its class; cast checks the stored
 * instance against the requested class.
 */
private fun <T : Any> DataBase.dao(type: Class<T>, create: () -> T): T = synchronized(daos) {
    type.cast(daos.getOrPut(this) { HashMap() }.getOrPut(type, create))
}

fun DataBase.appDao(): RecordDao = dao(RecordDao::class.java) { AppDaoImpl(this) }

fun DataBase.shortcutDao(): ShortcutDao = dao(ShortcutDao::class.java) { ShortcutDaoImpl(this) }

fun DataBase.feedProfileDao(): FeedProfileDao = dao(FeedProfileDao::class.java) { FeedProfileDaoImpl(this) }

fun DataBase.customIconDao(): CustomIconDao = dao(CustomIconDao::class.java) { CustomIconDao(this) }

/* The same DAOs under the names some callers use. */
val DataBase.appTable: RecordDao get() = appDao()
