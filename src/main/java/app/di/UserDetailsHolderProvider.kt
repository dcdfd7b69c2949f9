/*
 * Each invoke makes a new, uninitialized IdentificationUserDetailsHolder whose initialize must run
 * before use.
 */
package app.di

internal class UserDetailsHolderProvider : () -> IdentificationUserDetailsHolder {
    override fun invoke(): IdentificationUserDetailsHolder {
        return IdentificationUserDetailsHolder()
    }

    companion object {
        val instance = UserDetailsHolderProvider()
    }
}
