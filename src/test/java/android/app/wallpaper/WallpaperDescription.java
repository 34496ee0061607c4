/*
 * Test-only: Robolectric 4.18.1's ShadowWallpaperManager refers to this SDK 36 class, which the
 * SDK 35 android-all lacks; an empty class lets WallpaperManager and the wallpaper attach work.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
