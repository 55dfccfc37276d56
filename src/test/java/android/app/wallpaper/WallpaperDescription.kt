package android.app.wallpaper

/**
 * Test host fix, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class in
 * a method signature, and the SDK 35 android-all jar lacks it, so WallpaperManager's class setup fails
 * under Robolectric. Robolectric's sandbox loads it from the test class path instead.
 */
class WallpaperDescription
