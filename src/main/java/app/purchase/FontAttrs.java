/*
 * Holds fixed integer constants for font-related attributes: provider authority, certificates,
 * fetch strategy and timeout, package, query, style, weight, variation settings, alpha and a
 * collection index. Code can refer to these values by name rather than by number.
 */
package app.purchase;

public final class FontAttrs {
   public static final int alpha = 2130968616;
   public static final int font = 2130968936;
   public static final int fontProviderAuthority = 2130968938;
   public static final int fontProviderCerts = 2130968939;
   public static final int fontProviderFetchStrategy = 2130968940;
   public static final int fontProviderFetchTimeout = 2130968941;
   public static final int fontProviderPackage = 2130968942;
   public static final int fontProviderQuery = 2130968943;
   public static final int fontStyle = 2130968944;
   public static final int fontVariationSettings = 2130968945;
   public static final int fontWeight = 2130968946;
   public static final int ttcIndex = 2130969464;
}
