public final class AttackSprite extends CombatUnit {
    private int kind;
    private int attackCount;
    /**
     * Empty rows give states 4, 5 and 7 no frames.
     */
    public static final short[][] frameTable = {{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {1, 1, 1, 1}, new short[0], new short[0], {2, 2, 2, 2}, new short[0], {3, 3, 3, 3}};

    public AttackSprite(int kind) {
        this.attackCount = 0;
        this.kind = kind;
        // Only kind 0 gets a frame table.
        switch (kind) {
            case 0:
                this.frames = frameTable;
        }

    }

    public final void init() {
        this.params = new int[39];
        super.init();
        this.params[35] = this.baseInfo[20];
        this.params[36] = this.baseInfo[21];
        this.params[33] = this.baseInfo[16];
        this.params[34] = this.baseInfo[17];
        this.params[31] = this.baseInfo[18];
        this.params[32] = this.baseInfo[19];
        this.params[37] = this.baseInfo[22];
        this.params[38] = this.baseInfo[23];
        this.params[17] = this.baseInfo[24];
        this.params[18] = this.baseInfo[25];
        this.onPhase((short) 0);
    }

    public final void onTurnStart2() {
        super.onTurnStart2();
        // The END check makes DONE and END be added only once.
        if (!this.hasState(Action.END) && this.isActive()) {
            this.addState(Action.DONE);
            this.addState(Action.END);
        }
    }

    public final void onTurnStart() {
        Action player = Game.player;
        short[] bounds = this.getBounds();
        if (Draw.inRect(player.getX(), player.getY(), bounds[0], bounds[1], bounds[2], bounds[3])) {
            switch (this.kind) {
                case 0:
                    // A limit of zero or less allows unlimited triggers.
                    if (KeyInput.isPressed(16384)) {
                        // With params[38] = 2, the first two presses trigger and the third does
                        // not; the counter only advances when the limit is positive.
                        if (this.params[38] <= 0 || this.attackCount++ < this.params[38] && this.params[38] > 0) {
                            // Resetting input keeps the same press from being read again.
                            KeyInput.reset();
                            this.onPhase((short) 6);
                            this.setAnim((short) 50);
                        }
                    }
            }
        }

    }

    public final void onAttack() {
        if (this.isDone()) {
            this.onPhase((short) 8);
        }

    }

    public final void onDeath() {
        ++this.actionCount;
        // The trigger count restarts on every tick spent in this state.
        this.attackCount = 0;
        if (this.isDone()) {
            switch (this.kind) {
                case 0:
                    // baseInfo[22] chooses between animation 0 and animation 50.
                    if (this.baseInfo[22] == 0) {
                        this.setAnim((short) 0);
                    } else {
                        this.setAnim((short) 50);
                    }

                    super.onDeath();
                    this.addState(Action.KILL);
                    this.removeState(Action.DONE);
            }
        }

    }

    public final boolean attackUnit(CombatUnit attacker) {
        // A hit triggers only outside states 3, 8 and 6 while params[38] is positive, and reports
        // true for any kind.
        if (this.baseInfo[3] != 3 && this.baseInfo[3] != 8 && this.baseInfo[3] != 6 && this.params[38] > 0) {
            switch (this.kind) {
                case 0:
                    this.onPhase((short) 6);
            }

            return true;
        }

        return false;
    }


}
