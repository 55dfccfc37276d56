package dralalio.launcher.util

typealias EventBus = app.purchase.EventBus
