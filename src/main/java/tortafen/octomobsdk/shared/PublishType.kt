package tortafen.octomobsdk.shared

/**
 * The store the game is published in.
 */
enum class PublishType {
    GOOGLE
}
