import javax.microedition.lcdui.Graphics;

/**
 * Enemy whose behaviour is driven by the state number in baseInfo[3]; baseInfo[15] is its facing
 * and indexes each row of stateFrameTable.
 */
public final class EnemyAI extends ScriptedSprite {
    private int savedDirection = 4;
    private boolean pendingAttack = false;
    // Animation frames per state; states 5 and 6 hold one block of four directions per attack variant.
    public static final short[][] stateFrameTable = {
            {0, 0, 1, 2},
            {0, 0, 1, 2},
            {0, 0, 1, 2},
            {3, 3, 4, 5},
            {3, 3, 4, 5},
            {6, 6, 7, 8, 9, 9, 10, 11, 12, 12, 13, 14},
            {18, 18, 19, 20, 21, 21, 22, 23, 24, 24, 25, 26},
            {15, 15, 16, 17},
            {30, 30, 31, 32},
            {3, 3, 4, 5},
            {3, 3, 4, 5},
            {3, 3, 4, 5},
            {27, 27, 28, 29},
            {33, 33, 34, 35},
            {40, 40, 42, 41}
    };

    public EnemyAI() {
        this.frames = stateFrameTable;
    }

    public final void init() {
        // Allocated before super.init() so every index copied below exists; the highest index
        // written is 60.
        this.params = new int[61];
        super.init();
        // Copy tuning values from the base info table into the runtime parameters.
        this.params[12] = this.baseInfo[34];
        this.params[13] = this.baseInfo[35];
        this.params[49] = this.baseInfo[41];
        this.params[50] = this.baseInfo[40];
        this.params[47] = this.baseInfo[39];
        this.params[48] = this.baseInfo[38];
        this.params[11] = this.baseInfo[25];
        this.params[1] = this.baseInfo[31];
        this.params[52] = this.baseInfo[36];
        this.params[55] = this.baseInfo[37];
        this.params[51] = this.baseInfo[43];
        this.params[54] = this.baseInfo[54];
        this.params[53] = this.baseInfo[55];
        this.params[19] = this.baseInfo[56];
        this.params[25] = this.baseInfo[57];
        this.params[20] = this.baseInfo[58];
        this.params[26] = this.baseInfo[59];
        this.params[21] = this.baseInfo[60];
        this.params[27] = this.baseInfo[61];
        // params[4] and params[5] start equal; update() forces state 8 once params[4] drops to
        // zero or below.
        this.params[5] = this.params[4] = this.baseInfo[26];
        this.params[9] = this.baseInfo[27];
        this.params[29] = this.baseInfo[67];
        this.params[28] = this.baseInfo[62];
        this.params[30] = this.baseInfo[63];
        this.params[58] = this.baseInfo[53];
        this.params[56] = this.baseInfo[52];
        this.params[57] = this.baseInfo[51];
        this.params[59] = this.baseInfo[50];
        this.params[60] = this.baseInfo[42];
        this.params[35] = this.baseInfo[48];
        this.params[36] = this.baseInfo[49];
        this.params[33] = this.baseInfo[44];
        this.params[34] = this.baseInfo[45];
        this.params[31] = this.baseInfo[46];
        this.params[32] = this.baseInfo[47];
        this.params[15] = this.baseInfo[30];
        this.params[16] = this.baseInfo[29];
        this.params[14] = this.baseInfo[28];
        this.params[17] = this.baseInfo[32];
        this.params[18] = this.baseInfo[33];
    }

    public final void updateAnimation() {
        // Only states 5 and 6 use a variant; every other state reads the first four entries of its
        // row.
        byte variant = 0;
        switch (this.baseInfo[3]) {
            case 6:
                variant = this.comboCount;
                break;
            case 5:
                variant = this.lastHitType;
        }

        // Index is variant * 4 + facing; for example state 5, variant 2, facing 1 gives index 9,
        // which is frame 12. An index past the row only logs and keeps the current frame.
        if ((variant << 2) + this.baseInfo[15] < stateFrameTable[this.baseInfo[3]].length) {
            this.setAnimFrame(stateFrameTable[this.baseInfo[3]][(variant << 2) + this.baseInfo[15]]);
        } else {
            System.out.println("Error: XEnemy: " + this.name + "动画状态列表出界！baseInfo[INFO_OBJ_STATE] = " + this.baseInfo[3] + " (id << 2) + baseInfo[INFO_OBJ_DIR] = " + ((variant << 2) + this.baseInfo[15]));
        }
    }

    public final boolean update() {
        // Excluding state 8 stops the phase from being re-entered on every tick after params[4]
        // runs out.
        if (this.baseInfo[3] != 8 && this.params[4] <= 0) {
            this.onPhase((short) 8);
        }

        // State handlers run only when the base update reports nothing handled; state 14 still
        // returns false.
        if (!super.update()) {
            switch (this.baseInfo[3]) {
                case 10:
                    this.handleAttackChoice();
                    return true;
                case 11:
                    return true;
                case 12:
                    this.handleState12();
                    return true;
                case 13:
                    this.handleState13();
                    return true;
                case 14:
                    this.handleRecover();
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    public final void onTurnStart() {
        // Set by handleAttackChoice. params[11] is saved before entering state 14 because
        // handleRecover overwrites it and restores it from savedDirection when done.
        if (this.pendingAttack) {
            this.pendingAttack = false;
            this.savedDirection = this.params[11];
            this.setTarget((short) MathUtil.normalize(this.bearingTo(this.getTargetData(), 0)));
            this.onPhase((short) 14);
        } else if (this.idleTimer > 0) {
            this.idleTimer--;
        } else if (!this.statusFlags[2]) {
            if (this.inAttackRange()) {
                this.onPhase((short) 10);
            } else {
                this.onPhase((short) 3);
            }

        }
    }

    public final void onWander() {
        super.onWander();
        if (!this.acted && this.getStatB() > 0) {
            // counters[1] builds up over turns without action; onAttack needs it above 20 to end
            // the third combo step early.
            this.counters[1] = this.counters[1] + this.getStatB();
        }

        if (this.isReady()) {
            this.prepareAction();
            if (this.isFlyable()) {
                for (int unitIndex = 0; unitIndex < Game.units.length; ++unitIndex) {
                    this.canTarget(Game.units[unitIndex]);
                }

                if (this.lastHitType == 2 && this.params[60] == 1) {
                    short[] box = this.getPathBox();
                    int direction;
                    // The direction is taken from the path box to unit 0, aiming 18 below unit 0's
                    // y, then mapped to one of 16 frames added to frame 47.
                    byte frameOffset = MathUtil.toFrame(direction = Draw.directionOf(Game.units[0].baseInfo[8] - box[0], Game.units[0].baseInfo[9] - 18 - box[1]), 16);
                    Painter.drawEffect(null, 5, this.baseInfo[6], frameOffset + 47, -1, box[0], box[1], 0, 0, direction, 13, this.params[12], this, false);
                }
            }
        }

        if (this.isDone()) {
            // attack choice only strikes once this stun timer is back to zero.
            this.stunTimer = (short) this.params[52];
            this.onPhase((short) 0);
        }

    }

    public final void handleRecover() {
        short pathIndex = this.baseInfo[6];
        Path path = Assets.paths[pathIndex];
        short frame = stateFrameTable[this.baseInfo[3]][this.baseInfo[15]];
        // params[11] takes the path value for the current frame and counter while recovering; it
        // is restored from savedDirection when done.
        this.params[11] = path.valueAt(frame, this.counters[0]);
        this.stepToward((int) this.baseInfo[15]);
        if (this.isDone()) {
            this.params[11] = this.savedDirection;
            this.setTarget((short) this.defaultTarget());
            this.onPhase((short) 0);
        }

    }

    public final void onGuard() {
        ++this.actionCount;
        if (this.actionCount == 1) {
            // Float text shows only on the first tick of the guard.
            this.addFloatText(-1, "防御");
        }

        // params[11] is replaced by the path value for this one step only, then put back.
        short savedValue = (short) this.params[11];
        Path path = Assets.paths[this.baseInfo[6]];
        short frame = this.baseInfo[7];
        int value = path.valueAt(frame, this.counters[0]);
        this.params[11] = value;
        this.stepToward((int) this.defaultTarget());
        this.params[11] = savedValue;
        if (this.isDone()) {
            // After a guard, a params[54] roll counters with variant 0 in state 5.
            if (Draw.chance(this.params[54])) {
                this.lastHitType = 0;
                this.onPhase((short) 5);
            } else {
                this.onPhase((short) 0);
            }
        }

    }

    public final void onAttack() {
        ++this.actionCount;
        boolean finished = false;
        int frameIndex;
        Path path;
        switch (this.comboCount) {
            case 0:
                this.attackStep1();
                break;
            case 1:
                this.attackStep2();
                break;
            case 2:
                this.attackStep2();
                frameIndex = this.counters[0];
                path = Assets.paths[this.baseInfo[6]];
                short pathFrame = this.baseInfo[7];
                // The third step can end early only on the path's last frame, with counters[1]
                // above 20 and a 1 in 100 roll.
                if (frameIndex + 1 >= path.frameCounts[pathFrame] && this.counters[1] > 20 && Draw.chanceIn(1, 100)) {
                    finished = true;
                }
        }

        // actionCount > 1 keeps isDone from ending the attack on its first tick. Combo 2 goes on
        // through states 12 and 13 before returning to 0.
        if (finished || this.actionCount > 1 && this.isDone()) {
            if (this.comboCount == 2) {
                this.onPhase((short) 12);
            } else {
                this.onPhase((short) 0);
            }

            this.comboCount = 0;
        }

    }

    public final void onDeath() {
        super.onDeath();
        // Clears this enemy's cell in map layer 2 by writing -1.
        GameMap.setCell((byte) 2, this.baseInfo[8], this.baseInfo[9], (byte) -1);
    }

    public final void handleState12() {
        if (this.isDone()) {
            this.onPhase((short) 13);
        }

    }

    public final void handleState13() {
        if (this.isDone()) {
            this.onPhase((short) 0);
        }

    }

    public final boolean attackUnit(CombatUnit target) {
        // Hits are ignored in states 7 and 1, and in state 6 while attackCooldown is positive.
        if (this.baseInfo[3] != 7 && this.baseInfo[3] != 1 && (this.baseInfo[3] != 6 || this.attackCooldown <= 0)) {
            // Evade chance depends on which way the player is facing relative to this enemy.
            int evadeChance = 0;
            // With params[53] = 10: 10 when facing matches the player's bearing, 3 when the
            // default target matches, otherwise 6 (integer division).
            if (this.bearingTo(Game.player, 0) == this.baseInfo[15]) {
                evadeChance = this.params[53];
            } else if (this.defaultTarget() == this.bearingTo(Game.player, 0)) {
                evadeChance = this.params[53] / 3;
            } else {
                evadeChance = this.params[53] / 3 * 2;
            }

            // An evade switches to state 7 and returns false, so the hit does not land;
            // statusFlags[2] blocks evading.
            if (Draw.chance(evadeChance) && !this.statusFlags[2]) {
                this.setTarget((short) this.bearingTo(target, 0));
                this.onPhase((short) 7);
                return false;
            } else {
                if (this.baseInfo[3] == 14) {
                    this.setTarget((short) this.defaultTarget());
                }

                // Turns toward the attacker only if the base hit landed and this enemy still has
                // params[4] left.
                if (super.attackUnit(target) && this.params[4] > 0) {
                    this.setTarget((short) this.bearingTo(target, 0));
                }

                return this.acted;
            }
        } else {
            return false;
        }
    }

    public final boolean attackBuilding(Painter painter) {
        // Same gate and evade chance as attackUnit, but an evade does not turn toward the target.
        if (this.baseInfo[3] != 7 && this.baseInfo[3] != 1 && (this.baseInfo[3] != 6 || this.attackCooldown <= 0)) {
            int evadeChance = 0;
            if (this.bearingTo(Game.player, 0) == this.baseInfo[15]) {
                evadeChance = this.params[53];
            } else if (this.defaultTarget() == this.bearingTo(Game.player, 0)) {
                evadeChance = this.params[53] / 3;
            } else {
                evadeChance = this.params[53] / 3 * 2;
            }

            if (Draw.chance(evadeChance) && !this.statusFlags[2]) {
                this.onPhase((short) 7);
                return false;
            } else {
                if (super.attackBuilding(painter) && this.params[4] > 0) {
                    this.setTarget((short) this.bearingTo(painter.owner, 0));
                }

                return this.acted;
            }
        } else {
            return false;
        }
    }

    public final void handleAttackChoice() {
        ++this.actionCount;
        // Retargets on the first tick or when the animation is done, and only while attackDelay is
        // zero.
        if (this.actionCount == 1 || this.isDone()) {
            if (this.attackDelay == 0) {
                this.setTarget((short) this.bearingTo(Game.player, 0));
                this.attackDelay = (byte) this.params[55];
            }
        }

        boolean moved = this.stepToward((int) this.baseInfo[15]);
        // Losing attack range or being blocked idles for 15 calls, though later checks in this
        // call can still pick another state.
        if (!this.inAttackRange() || !moved) {
            this.idleTimer = 15;
            this.onPhase((short) 0);
        }

        // Every path through this branch ends in state 5. lastHitType keeps its previous value
        // when the params[51] roll succeeds but the animation is not done.
        if (this.inReachRange() && this.stunTimer == 0) {
            if (this.params[60] > 0) {
                if (Draw.chance(50)) {
                    this.lastHitType = 1;
                } else {
                    this.lastHitType = 0;
                }
            } else if (Draw.chance(this.params[51])) {
                if (this.isDone()) {
                    this.lastHitType = 2;
                    this.onPhase((short) 5);
                }
            } else if (Draw.chance(50)) {
                this.lastHitType = 1;
            } else {
                this.lastHitType = 0;
            }

            this.onPhase((short) 5);
        } else if (this.inSightRange() && Draw.chance(this.params[57])) {
            this.pendingAttack = true;
            this.onPhase((short) 0);
        } else if (this.inAttackRange() && this.stunTimer == 0 && this.params[60] > 0 && Draw.chance(this.params[51]) && this.isDone()) {
            this.lastHitType = 2;
            this.onPhase((short) 5);
        }

    }

    /**
     * The three range tests differ only in their params pairs: 47/48, 49/50 and 58/56.
     */
    public final boolean inAttackRange() {
        return Draw.inArea(MathUtil.dirVector(this.baseInfo[15]), this.baseInfo[8], this.baseInfo[9], this.params[47], this.params[48], Game.player.baseInfo[8], Game.player.baseInfo[9]);
    }

    public final boolean inReachRange() {
        return Draw.inArea(MathUtil.dirVector(this.baseInfo[15]), this.baseInfo[8], this.baseInfo[9], this.params[49], this.params[50], Game.player.baseInfo[8], Game.player.baseInfo[9]);
    }

    public final boolean inSightRange() {
        return Draw.inArea(MathUtil.dirVector(this.baseInfo[15]), this.baseInfo[8], this.baseInfo[9], this.params[58], this.params[56], Game.player.baseInfo[8], Game.player.baseInfo[9]);
    }

    public final void patrol() {
        boolean moved;
        // Blocked movement resets the target and idles for 10 calls; the range check below can
        // still override that.
        if (!(moved = this.stepToward((int) this.targetIndex()))) {
            this.setTarget((short) this.defaultTarget());
            this.idleTimer = 10;
            this.onPhase((short) 0);
        }

        if (this.inAttackRange()) {
            this.onPhase((short) 10);
        } else if (this.isDone()) {
            this.setTarget((short) Draw.randomInt(4));
            this.idleTimer = 10;
            this.onPhase((short) 0);
        }

    }

    public final Action getTargetData() {
        return Game.player;
    }

    public final Path render(Graphics graphics, int x, int y) {
        Path rendered;
        return rendered = super.render(graphics, x, y);
    }

}
