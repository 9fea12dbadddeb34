import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * When props[6] is 16, this flips props[7] between 3 and 4 to follow which side actor 0's props[8]
 * is on. Equal values change nothing.
 */
public final class SyncUnit extends Action {
    public final void update() {
        if (this.props[6] == 16) {
            if (this.props[7] == 3 && Game.actors[0].props[8] < this.props[8]) {
                this.props[7] = 4;
            }
            if (this.props[7] == 4 && Game.actors[0].props[8] > this.props[8]) {
                this.props[7] = 3;
            }
        }
    }

    /**
     * Nothing is written or read, so these calls keep none of this unit's state.
     */
    public final void write(DataOutputStream dataOutputStream) {
    }

    public final void read(DataInputStream dataInputStream) {
    }
}
