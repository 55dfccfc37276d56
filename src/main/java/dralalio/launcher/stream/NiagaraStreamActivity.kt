package dralalio.launcher.stream

import dralalio.launcher.ui.BaseActivity

/** The news stream opened from the home screen (HomeEvent.OPEN_NIAGARA_GAS); it shows no content. */
class NiagaraStreamActivity : BaseActivity()
