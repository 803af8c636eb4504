package app.ad.webbridge

/**
 * One of the web bridge's kind classes (as MediaSupport, AppUiHelper and AppHelper): ConfigHelpers.createDefaultSettings
 * builds kind 10 beside theirs when it makes the default media settings. No project file reads one back, so the kind
 * is all it holds.
 */
class BridgeStack(@JvmField val kind: Int)
