/*
 * Holds two lookup tables that turn a PageNavigator.Page constant's ordinal into a case number
 * from 1 to 8, so a switch can branch on an int instead of on the enum itself. Both tables are
 * filled once, in the static initializer, when the class first loads.
 */
package app.purchase;

// Ordinal lookup tables for switches over PageNavigator.Page
public final class EnumSwitchMap {
	/**
	 * Sized to the enum's constant count so every ordinal is a valid index; any constant not
	 * assigned below keeps 0, which matches no numbered case.
	 */
	public static final int[] $SwitchMap$app$purchase$PageNavigator$Page = new int[PageNavigator.Page.values().length];
	public static final int[] $SwitchMap$app$purchase$PageNavigator$Page$;

	static {
		$SwitchMap$app$purchase$PageNavigator$Page[PageNavigator.Page.SETTINGS.ordinal()] = 1;
		$SwitchMap$app$purchase$PageNavigator$Page[PageNavigator.Page.HIDDEN_APPS.ordinal()] = 2;
		$SwitchMap$app$purchase$PageNavigator$Page[PageNavigator.Page.SELECT_FAVORITES.ordinal()] = 3;
		$SwitchMap$app$purchase$PageNavigator$Page[PageNavigator.Page.STREAM.ordinal()] = 4;
		$SwitchMap$app$purchase$PageNavigator$Page[PageNavigator.Page.PRO_UPGRADE.ordinal()] = 5;
		$SwitchMap$app$purchase$PageNavigator$Page[PageNavigator.Page.EXTRA.ordinal()] = 6;
		$SwitchMap$app$purchase$PageNavigator$Page[PageNavigator.Page.MEDIA_EDIT.ordinal()] = 7;
		$SwitchMap$app$purchase$PageNavigator$Page[PageNavigator.Page.SESAME_EDIT_ACTIONS.ordinal()] = 8;

		// This table numbers the same eight pages in a different order (EXTRA is 3 here but 6 in
		// the first table), so each switch must read the table its case numbers were written
		// against.
		$SwitchMap$app$purchase$PageNavigator$Page$ = new int[PageNavigator.Page.values().length];
		$SwitchMap$app$purchase$PageNavigator$Page$[PageNavigator.Page.SETTINGS.ordinal()] = 1;
		$SwitchMap$app$purchase$PageNavigator$Page$[PageNavigator.Page.HIDDEN_APPS.ordinal()] = 2;
		$SwitchMap$app$purchase$PageNavigator$Page$[PageNavigator.Page.EXTRA.ordinal()] = 3;
		$SwitchMap$app$purchase$PageNavigator$Page$[PageNavigator.Page.SELECT_FAVORITES.ordinal()] = 4;
		$SwitchMap$app$purchase$PageNavigator$Page$[PageNavigator.Page.STREAM.ordinal()] = 5;
		$SwitchMap$app$purchase$PageNavigator$Page$[PageNavigator.Page.PRO_UPGRADE.ordinal()] = 6;
		$SwitchMap$app$purchase$PageNavigator$Page$[PageNavigator.Page.MEDIA_EDIT.ordinal()] = 7;
		$SwitchMap$app$purchase$PageNavigator$Page$[PageNavigator.Page.SESAME_EDIT_ACTIONS.ordinal()] = 8;
	}
}
