/*
 * Declares an empty final class in the auth package, with no fields or methods.
 */
package pro.ixveno.app.auth;

public final /* synthetic */ class LoginActivity$$ExternalSyntheticBackport0 {
}
