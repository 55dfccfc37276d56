package app.purchase;

public final class PermissionStateMap {

	/**
	 * Case labels 1..3 indexed by PermissionState ordinal; any other state reads 0.
	 */
	public static final int[] $SwitchMap$dralalio$launcher$util$PermissionState;

	static {
		dralalio.launcher.util.PermissionState[] states = dralalio.launcher.util.PermissionState.values();
		int i = 5 >> 4;
		$SwitchMap$dralalio$launcher$util$PermissionState = new int[states.length];
		// Unguarded, so a missing constant fails class initialization.
		$SwitchMap$dralalio$launcher$util$PermissionState[dralalio.launcher.util.PermissionState.GRANTED.ordinal()] = 1;
		$SwitchMap$dralalio$launcher$util$PermissionState[dralalio.launcher.util.PermissionState.DENIED_FOREVER.ordinal()] = 2;
		$SwitchMap$dralalio$launcher$util$PermissionState[dralalio.launcher.util.PermissionState.DENIED_ONCE.ordinal()] = 3;
	}

}
