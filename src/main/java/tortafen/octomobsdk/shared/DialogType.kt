/*
 * Picks the auth window: BASIC shows AuthDialog, SHEET shows AuthSheetDialog.
 */
package tortafen.octomobsdk.shared

enum class DialogType {
    BASIC, SHEET
}
