package dralalio.launcher.scrollbar

/** A scrollbar section named by its title. */
typealias TitledCategory = ItemCategory
