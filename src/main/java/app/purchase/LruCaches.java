package app.purchase;

public class LruCaches {
    /**
     * Primary and secondary hold CachedItem; tertiary and buffer hold IndexedItem.
     */
    ObjectCache<CachedItem> primaryCache = new SimpleObjectCache<>(256);
    ObjectCache<CachedItem> secondaryCache = new SimpleObjectCache<>(256);
    ObjectCache<IndexedItem> tertiaryCache = new SimpleObjectCache<>(256);
    IndexedItem[] buffer = new IndexedItem[32];
}
