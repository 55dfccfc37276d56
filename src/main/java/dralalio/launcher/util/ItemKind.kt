package dralalio.launcher.util

/** What a list entry stands for: nothing to show, or an item of the store. */
enum class ItemKind { NONE, ITEM_INFO }
