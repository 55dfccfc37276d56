package app.purchase;

/**
 * Attribute resource ids of the card view.
 */
public final class CardViewAttrs {

    /**
     * These are compile-time constants that callers inline, so changing one takes effect only
     * after every class that reads it is recompiled.
     */
    public static final int contentPadding = 2130968789;

    public static final int contentPaddingBottom = 2130968790;

    public static final int contentPaddingLeft = 2130968791;

    public static final int contentPaddingRight = 2130968792;

    public static final int contentPaddingTop = 2130968793;

    public static final int cardBackgroundColor = 2130968698;

    public static final int cardCornerRadius = 2130968699;

    public static final int cardElevation = 2130968700;

    public static final int cardMaxElevation = 2130968702;

    public static final int cardPreventCornerOverlap = 2130968703;

    public static final int cardUseCompatPadding = 2130968704;

    // Set in the static initializer, so it is not a compile-time constant.
    public static final int cardViewStyle;

    static {
        // Callers read this field at run time, so changing it needs no recompiling of callers.
        cardViewStyle = 2130968705;
    }
}
