package app.purchase

/**
 * Private to this file; open only for subclasses declared here.
 */
private open class PlaceholderStub : StubBase()
