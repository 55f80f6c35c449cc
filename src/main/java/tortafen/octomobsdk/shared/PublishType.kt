/*
 * Four publish types; the enum carries no data or behaviour.
 */
package tortafen.octomobsdk.shared

enum class PublishType {
    GOOGLE, HUAWEI, APK, STANDALONE
}
