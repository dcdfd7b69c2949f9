/*
 * Immutable holder for one boolean, fixed in the constructor and read through getEnabled.
 */
package app.identification.results.state;

public final class ResultsFlag {
    private final boolean enabled;

    public ResultsFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }
}
