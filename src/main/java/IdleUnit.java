/**
 * An Action whose update does nothing, leaving its attrs untouched.
 */
public final class IdleUnit extends Action {
    public final boolean update() {
        return false;
    }
}
