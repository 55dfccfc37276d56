/*
 * Declares the Room database's three DAOs; DataBase_Impl builds each lazily, one instance per
 * database object.
 */
package dralalio.launcher.savesystem.sql

import androidx.room.RoomDatabase
import app.purchase.ItemRecordDao
import app.purchase.PurchaseDao
import app.purchase.WidgetDao

/**
 * The launcher's Room database (file "DataBase", version 47). Room loads the hand-written
 * DataBase_Impl next to it by name.
 */
abstract class DataBase : RoomDatabase() {
    abstract fun widgetDao(): WidgetDao

    abstract fun usageDao(): ItemRecordDao

    abstract fun purchaseDao(): PurchaseDao
}
