/**
 * Acts as a press-to-trigger object: while the player's position lies inside its bounds, a press
 * of key bit 16384 moves it to phase 6, up to the count limit held in stats[38]. init copies
 * attribute slots 16 to 25 into stats and enters phase 0, and takeHit can also start phase 6.
 * onHurt advances to phase 8 once an animation ends, and onDeath clears the press counter so the
 * limit counts from zero again.
 */
public final class AttackSprite extends CombatUnit {
    private int kind;
    private int attackCount;
    /**
     * Rows 4, 5 and 7 are empty; every other row repeats a single frame four times, so any column
     * read from such a row gives the same frame.
     */
    public static final short[][] frameTable = {{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {1, 1, 1, 1}, new short[0], new short[0], {2, 2, 2, 2}, new short[0], {3, 3, 3, 3}};

    public AttackSprite(int kind) {
        this.attackCount = 0;
        this.kind = kind;
        // Only kind 0 installs frameTable here; other kinds leave frames as they were.
        switch (kind) {
            case 0:
                this.frames = frameTable;
        }

    }

    public final void init() {
        // Sized 39 so that slot 38, the press limit read by onIdle and takeHit, fits.
        this.stats = new int[39];
        super.init();
        this.stats[35] = this.attrs[20];
        this.stats[36] = this.attrs[21];
        this.stats[33] = this.attrs[16];
        this.stats[34] = this.attrs[17];
        this.stats[31] = this.attrs[18];
        this.stats[32] = this.attrs[19];
        this.stats[37] = this.attrs[22];
        this.stats[38] = this.attrs[23];
        this.stats[17] = this.attrs[24];
        this.stats[18] = this.attrs[25];
        this.onPhase((short) 0);
    }

    public final void postUpdate() {
        super.postUpdate();
        // Testing END before setting it means the two flags are set once, not on every active
        // tick.
        if (!this.hasFlag(Action.END) && this.isActive()) {
            this.setFlag(Action.DONE);
            this.setFlag(Action.END);
        }
    }

    public final void onIdle() {
        Action player = Game.player;
        short[] bounds = this.getBounds();
        if (Draw.contains(player.getX(), player.getY(), bounds[0], bounds[1], bounds[2], bounds[3])) {
            switch (this.kind) {
                case 0:
                    // A limit of zero or less allows unlimited triggers.
                    if (KeyInput.isPressed(16384)) {
                        // With stats[38] = 2, the first two presses trigger and the third does
                        // not; the counter only advances when the limit is positive.
                        if (this.stats[38] <= 0 || this.attackCount++ < this.stats[38] && this.stats[38] > 0) {
                            // Clearing all input keeps this same press from satisfying other
                            // isPressed checks later in the frame.
                            KeyInput.reset();
                            this.onPhase((short) 6);
                            this.setAnimRate((short) 50);
                        }
                    }
            }
        }

    }

    public final void onHurt() {
        if (this.isAnimDone()) {
            this.onPhase((short) 8);
        }

    }

    public final void onDeath() {
        ++this.actionCount;
        // Resetting attackCount lets the stats[38] limit count presses from zero again.
        this.attackCount = 0;
        if (this.isAnimDone()) {
            switch (this.kind) {
                case 0:
                    // attrs[22] chooses between rate 0, which holds the animation, and rate 50.
                    if (this.attrs[22] == 0) {
                        this.setAnimRate((short) 0);
                    } else {
                        this.setAnimRate((short) 50);
                    }

                    super.onDeath();
                    this.setFlag(Action.KILL);
                    this.clearFlag(Action.DONE);
            }
        }

    }

    public final boolean takeHit(CombatUnit attacker) {
        // A hit triggers only outside states 3, 8 and 6 while stats[38] is positive, and reports
        // true for any kind.
        if (this.attrs[3] != 3 && this.attrs[3] != 8 && this.attrs[3] != 6 && this.stats[38] > 0) {
            switch (this.kind) {
                case 0:
                    this.onPhase((short) 6);
            }

            return true;
        }

        return false;
    }


}
