package app.purchase;

public final class PermissionStateMap {

	/**
	 * Case labels 1..3 indexed by PermissionResult ordinal (granted, denied for good, denied once);
	 * any other state reads 0.
	 */
	public static final int[] $SwitchMap$dralalio$launcher$util$PermissionState;

	static {
		dralalio.launcher.util.PermissionResult[] states = dralalio.launcher.util.PermissionResult.values();
		$SwitchMap$dralalio$launcher$util$PermissionState = new int[states.length];
		// Unguarded, so a missing constant fails class initialization.
		$SwitchMap$dralalio$launcher$util$PermissionState[dralalio.launcher.util.PermissionResult.GRANTED.ordinal()] = 1;
		$SwitchMap$dralalio$launcher$util$PermissionState[dralalio.launcher.util.PermissionResult.PERMANENTLY_DENIED.ordinal()] = 2;
		$SwitchMap$dralalio$launcher$util$PermissionState[dralalio.launcher.util.PermissionResult.DENIED.ordinal()] = 3;
	}

}
