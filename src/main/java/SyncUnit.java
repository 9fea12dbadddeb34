import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * When attrs[6] is 16, this flips attrs[7] between 3 and 4 to follow which side actor 0's attrs[8]
 * is on. Equal values change nothing.
 */
public final class SyncUnit extends Action {
    public final boolean update() {
        if (this.attrs[6] == 16) {
            if (this.attrs[7] == 3 && Game.actors[0].attrs[8] < this.attrs[8]) {
                this.attrs[7] = 4;
            }
            if (this.attrs[7] == 4 && Game.actors[0].attrs[8] > this.attrs[8]) {
                this.attrs[7] = 3;
            }
        }
        return false;
    }

    /**
     * Nothing is written or read, so these calls keep none of this unit's state.
     */
    public final void write(DataOutputStream dataOutputStream) {
    }

    public final void read(DataInputStream dataInputStream) {
    }
}
