/*
 * NONE until a login; Auth sets GUEST for guest logins and EMAIL otherwise.
 */
package tortafen.octomobsdk.shared

enum class LoginState {
    NONE,
    GUEST,
    EMAIL
}
