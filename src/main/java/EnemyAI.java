import javax.microedition.lcdui.Graphics;

/**
 * Enemy whose behaviour is driven by the state number in attrs[3]; attrs[15] is its facing
 * and indexes each row of stateFrameTable.
 */
public final class EnemyAI extends ScriptedSprite {
    private int savedSpeed = 4;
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
        this.stats = new int[61];
        super.init();
        // Copy tuning values from the base info table into the runtime parameters.
        this.stats[12] = this.attrs[34];
        this.stats[13] = this.attrs[35];
        this.stats[49] = this.attrs[41];
        this.stats[50] = this.attrs[40];
        this.stats[47] = this.attrs[39];
        this.stats[48] = this.attrs[38];
        this.stats[11] = this.attrs[25];
        this.stats[1] = this.attrs[31];
        this.stats[52] = this.attrs[36];
        this.stats[55] = this.attrs[37];
        this.stats[51] = this.attrs[43];
        this.stats[54] = this.attrs[54];
        this.stats[53] = this.attrs[55];
        this.stats[19] = this.attrs[56];
        this.stats[25] = this.attrs[57];
        this.stats[20] = this.attrs[58];
        this.stats[26] = this.attrs[59];
        this.stats[21] = this.attrs[60];
        this.stats[27] = this.attrs[61];
        // stats[4] and stats[5] start equal; update() forces state 8 once stats[4] drops to
        // zero or below.
        this.stats[5] = this.stats[4] = this.attrs[26];
        this.stats[9] = this.attrs[27];
        this.stats[29] = this.attrs[67];
        this.stats[28] = this.attrs[62];
        this.stats[30] = this.attrs[63];
        this.stats[58] = this.attrs[53];
        this.stats[56] = this.attrs[52];
        this.stats[57] = this.attrs[51];
        this.stats[59] = this.attrs[50];
        this.stats[60] = this.attrs[42];
        this.stats[35] = this.attrs[48];
        this.stats[36] = this.attrs[49];
        this.stats[33] = this.attrs[44];
        this.stats[34] = this.attrs[45];
        this.stats[31] = this.attrs[46];
        this.stats[32] = this.attrs[47];
        this.stats[15] = this.attrs[30];
        this.stats[16] = this.attrs[29];
        this.stats[14] = this.attrs[28];
        this.stats[17] = this.attrs[32];
        this.stats[18] = this.attrs[33];
    }

    public final void updateFrame() {
        // Only states 5 and 6 use a variant; every other state reads the first four entries of its
        // row.
        byte variant = 0;
        switch (this.attrs[3]) {
            case 6:
                variant = this.comboCount;
                break;
            case 5:
                variant = this.attackType;
        }

        // Index is variant * 4 + facing; for example state 5, variant 2, facing 1 gives index 9,
        // which is frame 12. An index past the row only logs and keeps the current frame.
        if ((variant << 2) + this.attrs[15] < stateFrameTable[this.attrs[3]].length) {
            this.setAnimFrame(stateFrameTable[this.attrs[3]][(variant << 2) + this.attrs[15]]);
        } else {
            System.out.println("Error: XEnemy: " + this.name + "动画状态列表出界！attrs[INFO_OBJ_STATE] = " + this.attrs[3] + " (id << 2) + attrs[INFO_OBJ_DIR] = " + ((variant << 2) + this.attrs[15]));
        }
    }

    public final boolean update() {
        // Excluding state 8 stops the phase from being re-entered on every tick after stats[4]
        // runs out.
        if (this.attrs[3] != 8 && this.stats[4] <= 0) {
            this.onPhase((short) 8);
        }

        // State handlers run only when the base update reports nothing handled; state 14 still
        // returns false.
        if (!super.update()) {
            switch (this.attrs[3]) {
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

    public final void onIdle() {
        // Set by handleAttackChoice. stats[11] is saved before entering state 14 because
        // handleRecover overwrites it and restores it from savedSpeed when done.
        if (this.pendingAttack) {
            this.pendingAttack = false;
            this.savedSpeed = this.stats[11];
            this.setDirection((short) MathUtil.normalize(this.bearingTo(this.getTarget(), 0)));
            this.onPhase((short) 14);
        } else if (this.idleTimer > 0) {
            this.idleTimer--;
        } else if (!this.slotActive[2]) {
            if (this.inAttackRange()) {
                this.onPhase((short) 10);
            } else {
                this.onPhase((short) 3);
            }

        }
    }

    public final void onAttack() {
        super.onAttack();
        if (!this.acted && this.getFrameParam() > 0) {
            // anim[1] builds up over turns without action; onHurt needs it above 20 to end
            // the third combo step early.
            this.anim[1] = (short) (this.anim[1] + this.getFrameParam());
        }

        if (this.isHitFrame()) {
            this.stepForward();
            if (this.isStriking()) {
                for (int unitIndex = 0; unitIndex < Game.units.length; ++unitIndex) {
                    this.tryHit(Game.units[unitIndex]);
                }

                if (this.attackType == 2 && this.stats[60] == 1) {
                    short[] box = this.getAttackBox();
                    int angle;
                    // The angle is taken from the attack box to unit 0, aiming 18 below unit 0's
                    // y, then mapped to one of 16 frames added to frame 47.
                    byte frameOffset = MathUtil.toSector(angle = Draw.angleOf(Game.units[0].attrs[8] - box[0], Game.units[0].attrs[9] - 18 - box[1]), 16);
                    Painter.emit(null, 5, this.attrs[6], frameOffset + 47, -1, box[0], box[1], 0, 0, angle, 13, this.stats[12], this, false);
                }
            }
        }

        if (this.isAnimDone()) {
            // attack choice only strikes once this cooldown is back to zero.
            this.actionCooldown = (short) this.stats[52];
            this.onPhase((short) 0);
        }

    }

    public final void handleRecover() {
        short spriteIndex = this.attrs[6];
        Path path = Assets.sprites[spriteIndex];
        short animation = stateFrameTable[this.attrs[3]][this.attrs[15]];
        // stats[11] takes the move speed of the current frame while recovering; it
        // is restored from savedSpeed when done.
        this.stats[11] = path.getMoveSpeed(animation, this.anim[0]);
        this.moveInDirection(this.attrs[15]);
        if (this.isAnimDone()) {
            this.stats[11] = this.savedSpeed;
            this.setDirection((short) this.backDirection());
            this.onPhase((short) 0);
        }

    }

    public final void onGuard() {
        ++this.actionCount;
        if (this.actionCount == 1) {
            // Float text shows only on the first tick of the guard.
            this.addFloatText(-1, "防御");
        }

        // stats[11] is replaced by the frame's move speed for this one step only, then put back.
        short savedValue = (short) this.stats[11];
        Path path = Assets.sprites[this.attrs[6]];
        short animation = this.attrs[7];
        int value = path.getMoveSpeed(animation, this.anim[0]);
        this.stats[11] = value;
        this.moveInDirection(this.backDirection());
        this.stats[11] = savedValue;
        if (this.isAnimDone()) {
            // After a guard, a stats[54] roll counters with variant 0 in state 5.
            if (Draw.chance(this.stats[54])) {
                this.attackType = 0;
                this.onPhase((short) 5);
            } else {
                this.onPhase((short) 0);
            }
        }

    }

    public final void onHurt() {
        ++this.actionCount;
        boolean finished = false;
        int frame;
        Path path;
        switch (this.comboCount) {
            case 0:
                this.knockbackStep();
                break;
            case 1:
                this.pushStep();
                break;
            case 2:
                this.pushStep();
                frame = this.anim[0];
                path = Assets.sprites[this.attrs[6]];
                short animation = this.attrs[7];
                // The third step can end early only on the animation's last frame, with anim[1]
                // above 20 and a 1 in 100 roll.
                if (frame + 1 >= path.frameCounts[animation] && this.anim[1] > 20 && Draw.chanceIn(1, 100)) {
                    finished = true;
                }
        }

        // actionCount > 1 keeps isAnimDone from ending the hurt phase on its first tick. Combo 2 goes on
        // through states 12 and 13 before returning to 0.
        if (finished || this.actionCount > 1 && this.isAnimDone()) {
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
        GameMap.setCell((byte) 2, this.attrs[8], this.attrs[9], (byte) -1);
    }

    public final void handleState12() {
        if (this.isAnimDone()) {
            this.onPhase((short) 13);
        }

    }

    public final void handleState13() {
        if (this.isAnimDone()) {
            this.onPhase((short) 0);
        }

    }

    public final boolean takeHit(CombatUnit attacker) {
        // Hits are ignored in states 7 and 1, and in state 6 while hitCooldown is positive.
        if (this.attrs[3] != 7 && this.attrs[3] != 1 && (this.attrs[3] != 6 || this.hitCooldown <= 0)) {
            // Evade chance depends on which way the player is facing relative to this enemy.
            int evadeChance = 0;
            // With stats[53] = 10: 10 when facing matches the player's bearing, 3 when the
            // backDirection matches, otherwise 6 (integer division).
            if (this.bearingTo(Game.player, 0) == this.attrs[15]) {
                evadeChance = this.stats[53];
            } else if (this.backDirection() == this.bearingTo(Game.player, 0)) {
                evadeChance = this.stats[53] / 3;
            } else {
                evadeChance = this.stats[53] / 3 * 2;
            }

            // An evade switches to state 7 and returns false, so the hit does not land;
            // slotActive[2] blocks evading.
            if (Draw.chance(evadeChance) && !this.slotActive[2]) {
                this.setDirection((short) this.bearingTo(attacker, 0));
                this.onPhase((short) 7);
                return false;
            } else {
                if (this.attrs[3] == 14) {
                    this.setDirection((short) this.backDirection());
                }

                // Turns toward the attacker only if the base hit landed and this enemy still has
                // stats[4] left.
                if (super.takeHit(attacker) && this.stats[4] > 0) {
                    this.setDirection((short) this.bearingTo(attacker, 0));
                }

                return this.acted;
            }
        } else {
            return false;
        }
    }

    public final boolean takeShot(Painter shot) {
        // Same gate and evade chance as takeHit, but an evade does not turn toward the shooter.
        if (this.attrs[3] != 7 && this.attrs[3] != 1 && (this.attrs[3] != 6 || this.hitCooldown <= 0)) {
            int evadeChance = 0;
            if (this.bearingTo(Game.player, 0) == this.attrs[15]) {
                evadeChance = this.stats[53];
            } else if (this.backDirection() == this.bearingTo(Game.player, 0)) {
                evadeChance = this.stats[53] / 3;
            } else {
                evadeChance = this.stats[53] / 3 * 2;
            }

            if (Draw.chance(evadeChance) && !this.slotActive[2]) {
                this.onPhase((short) 7);
                return false;
            } else {
                if (super.takeShot(shot) && this.stats[4] > 0) {
                    this.setDirection((short) this.bearingTo(shot.owner, 0));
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
        if (this.actionCount == 1 || this.isAnimDone()) {
            if (this.attackDelay == 0) {
                this.setDirection((short) this.bearingTo(Game.player, 0));
                this.attackDelay = (byte) this.stats[55];
            }
        }

        boolean moved = this.moveInDirection(this.attrs[15]);
        // Losing attack range or being blocked idles for 15 calls, though later checks in this
        // call can still pick another state.
        if (!this.inAttackRange() || !moved) {
            this.idleTimer = 15;
            this.onPhase((short) 0);
        }

        // Every path through this branch ends in state 5. attackType keeps its previous value
        // when the stats[51] roll succeeds but the animation is not done.
        if (this.inReachRange() && this.actionCooldown == 0) {
            if (this.stats[60] > 0) {
                if (Draw.chance(50)) {
                    this.attackType = 1;
                } else {
                    this.attackType = 0;
                }
            } else if (Draw.chance(this.stats[51])) {
                if (this.isAnimDone()) {
                    this.attackType = 2;
                    this.onPhase((short) 5);
                }
            } else if (Draw.chance(50)) {
                this.attackType = 1;
            } else {
                this.attackType = 0;
            }

            this.onPhase((short) 5);
        } else if (this.inSightRange() && Draw.chance(this.stats[57])) {
            this.pendingAttack = true;
            this.onPhase((short) 0);
        } else if (this.inAttackRange() && this.actionCooldown == 0 && this.stats[60] > 0 && Draw.chance(this.stats[51]) && this.isAnimDone()) {
            this.attackType = 2;
            this.onPhase((short) 5);
        }

    }

    /**
     * The three range tests differ only in their stats pairs: 47/48, 49/50 and 58/56.
     */
    public final boolean inAttackRange() {
        return Draw.inArea(MathUtil.dirVector(this.attrs[15]), this.attrs[8], this.attrs[9], this.stats[47], this.stats[48], Game.player.attrs[8], Game.player.attrs[9]);
    }

    public final boolean inReachRange() {
        return Draw.inArea(MathUtil.dirVector(this.attrs[15]), this.attrs[8], this.attrs[9], this.stats[49], this.stats[50], Game.player.attrs[8], Game.player.attrs[9]);
    }

    public final boolean inSightRange() {
        return Draw.inArea(MathUtil.dirVector(this.attrs[15]), this.attrs[8], this.attrs[9], this.stats[58], this.stats[56], Game.player.attrs[8], Game.player.attrs[9]);
    }

    public final void onWalk() {
        boolean moved;
        // Blocked movement resets the target and idles for 10 calls; the range check below can
        // still override that.
        if (!(moved = this.moveInDirection(this.getDirection()))) {
            this.setDirection((short) this.backDirection());
            this.idleTimer = 10;
            this.onPhase((short) 0);
        }

        if (this.inAttackRange()) {
            this.onPhase((short) 10);
        } else if (this.isAnimDone()) {
            this.setDirection((short) Draw.randomInt(4));
            this.idleTimer = 10;
            this.onPhase((short) 0);
        }

    }

    public final Action getTarget() {
        return Game.player;
    }

    public final Path render(Graphics graphics, int x, int y) {
        return super.render(graphics, x, y);
    }

}
