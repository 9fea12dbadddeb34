/*
 * Drives the player unit: each update turns key input into a pendingAction code, and the per-state
 * handlers (onIdle, onWalk, handleMove, onAttack, onHurt) turn that code into phase changes
 * through onPhase. The bags, quick slots and drug effects are static and shared by all heroes,
 * while stats, timed effects, trail and skill cooldowns belong to each instance. useDrug,
 * setLevel, checkLevelUp and clearEffect add and remove stat bonuses in place, so each bonus must
 * be added and removed the same way. render stacks the overlays, trail and effects around the base
 * sprite. load must read back exactly the sequence that save writes.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Player-controlled unit. Bags, drug effects and quick slots are static and shared, while stats,
 * effects and cooldowns belong to each instance. attrs[3] holds the action state and attrs[15] the
 * facing direction, 0 to 3.
 */
public final class Hero extends CombatUnit {
	// Runtime and combat state.
	public int tickCounter;
	/**
	 * Set by measureJump from the length of animation 6 of sprite attrs[6]. onPhase(9) uses it to
	 * place the jump goal.
	 */
	public int jumpDistance;
	/**
	 * Set by checkLevelUp. While true, render plays frame 50 of sprites[1] and clears the flag
	 * when the animation ends.
	 */
	public boolean effectPending;
	/**
	 * Frame and tick pair that advanceFrame steps for the level-up overlay.
	 */
	public short[] levelUpAnim = new short[2];
	/**
	 * Set to true by useDrug whenever it restores HP or MP.
	 */
	public boolean hasDamaged;
	/**
	 * A charged hit multiplies the hero's attack power by chargeMultiplier.
	 */
	public boolean charged;
	public int chargeMultiplier = 2;

	/**
	 * Shared by all heroes and saved. When true, updateFrame leaves the frame alone, onAttack
	 * drops input, and onIdle lets only walking through.
	 */
	public static boolean autoBattle;
	/**
	 * When true, gainExp doubles each reward by shifting it one bit left.
	 */
	public static boolean doubleExp = false;
	/**
	 * Six equipment slots. save writes them after the three shared bags.
	 */
	public Equipment[] itemSlots;

	/**
	 * Frame and tick pair for the overlay selected by stats[54].
	 */
	private short[] overlayAnim;
	/**
	 * When true, onPhase maps phases 0, 3 and 9 to 12, 13 and 14. Only enterMageMode and
	 * exitMageMode change it.
	 */
	private boolean mageMode;
	/**
	 * Set by onAttack when pendingAction is 4. onAttack then takes the next combo step when the
	 * animation ends, and onPhase clears the flag.
	 */
	public boolean comboQueued = false;
	/**
	 * Frame variant that updateFrame uses in state 15.
	 */
	public int skillIndex;
	public int auxValue;
	public boolean levelUpFlag;
	/**
	 * Three entries of five shorts each, written in a ring. A first value of -1 marks a slot that
	 * has never been written since clearTrail.
	 */
	private short[] trail = new short[15];
	/**
	 * Start of the next entry to write: 0, 5 or 10, then back to 0.
	 */
	private byte trailHead;
	private byte trailCount;
	/**
	 * Counted down by tickDrugEffects. The matching drugEffects entry ends when its timer reaches 0.
	 */
	private static int[] drugEffectTimers;
	/**
	 * Five shared active drug effects, kept in step with drugEffectTimers. save stores only their
	 * ids.
	 */
	private static Drug[] drugEffects;
	/**
	 * Shared equipment bag with 60 slots. addToBag writes each item's index into its slot field.
	 */
	public static Equipment[] bagEquips;
	public static final Drug[] bagDrugs;
	/**
	 * Number of bagDrugs slots that getDrugsOfType scans.
	 */
	public static int bagDrugCapacity;
	/**
	 * Holds the drugs that addDrug routes away from bagDrugs. getMiscOfType casts every non-null
	 * entry to Drug, so only Drug objects may be stored here.
	 */
	public static Object[] bagMisc;
	public static int bagMiscCapacity;
	/**
	 * Key masks for the four skill keys. Index i pairs with quickSlotKeys[i] and skillRects[i].
	 */
	public static final int[] skillSlotMasks;
	/**
	 * Drug id shown in each quick slot, or -1 when the slot is empty.
	 */
	public static int[] quickSlots;
	/**
	 * Skill index bound to each skill key, or -1 when no skill is bound.
	 */
	public static int[] quickSlotKeys;
	/**
	 * Four HUD rectangles built by loadSkillRects. They must exist before drawQuickSlots runs.
	 */
	public static short[][] skillRects;
	public short[][] effectFrames;
	/**
	 * Frames left for each of the four effect slots. drawEffects counts them down and ends the
	 * slot at 0.
	 */
	public short[] effectDurations;
	/**
	 * Per-slot timers that drawEffects counts down to 0 on their own, apart from the durations.
	 */
	public short[] effectTimers;
	/**
	 * Five bonuses per effect slot, which clearEffect takes back off: [0] from stats[12], [1] from
	 * stats[13], [2] from stats[11], [3] from stats[48] and [4] from stats[47].
	 */
	public short[][] effectValues;
	/**
	 * Action of sprites[1] drawn for each effect slot. A value of -1 draws nothing, but the
	 * duration still counts down.
	 */
	public static final short[] effectIds;
	/**
	 * The effect slot of the shield (FLAG_SHIELD), which a drug of type 101 ends.
	 */
	public static final int shieldEffect = 3;
	/**
	 * Knockback kind taken from the last attacker. onHurt slides on 2 and pushes a step on any
	 * other value.
	 */
	public static byte knockbackMode;
	/**
	 * Frames left before each of the four skills can be used again. update lowers each one by 1
	 * per call.
	 */
	private int[] skillCooldowns = new int[4];

	// Public state flags.
	public static final int FLAG_SHIELD = 1 << (Action.FLAG_SHIFT + 0);
	/**
	 * While set, update skips handleInput, so the hero ignores keys.
	 */
	public static final int FLAG_FROZEN = 1 << (Action.FLAG_SHIFT + 1);
	/**
	 * While set, no attack, combo step or skill can start.
	 */
	public static final int FLAG_NO_ATTACK = 1 << (Action.FLAG_SHIFT + 2);
	public static final int FLAG_STUN = 1 << (Action.FLAG_SHIFT + 3);
	/**
	 * Request decoded from input for this update: 1 walk, 2 jump, 3 attack, 4 continue the combo,
	 * and 5, 6, 7 or 10 for skills. update resets it to -1 each call.
	 */
	private short pendingAction;

	// Frame map: [action][direction] for movement; [action][type*4+dir] for attacks.
	public static final short[][] ACTION_FRAMES = { { 0, 0, 1, 2 }, { 0, 0, 1, 2 }, { 0, 0, 1, 2 }, { 3, 3, 4, 5 },
			{ 3, 3, 4, 5 },
			{ 9, 9, 10, 11, 12, 12, 13, 14, 15, 15, 16, 17, 18, 18, 19, 20, 21, 21, 22, 23, 33, 33, 33, 33, 24,
					24, 25, 26, 27, 27, 28, 29, 30, 30, 31, 32 },
			{ 34, 34, 35, 36, 37, 37, 38, 39 }, { 0, 0, 1, 2 }, { 43, 43, 44, 45 }, { 6, 6, 7, 8 }, new short[0],
			new short[0], new short[0], new short[0], new short[0], new short[0], { 40, 40, 41, 42 } };

	/**
	 * Allocates the per-instance arrays for the four effect slots. stats is not allocated here;
	 * init does that, so init must run before any stat is used.
	 */
	public Hero() {
		itemSlots = new Equipment[6];
		overlayAnim = new short[2];
		effectFrames = new short[4][2];
		effectDurations = new short[4];
		effectTimers = new short[4];
		effectValues = new short[4][5];
		frames = ACTION_FRAMES;
		mageMode = false;
	}

	/**
	 * Returns how many entries of slots are null. An empty array gives 0.
	 */
	public final int countEmptySlots(Object[] slots) {
		int count = 0;

		for(int i = 0; i < slots.length; ++i) {
			if(slots[i] == null) {
				++count;
			}
		}

		return count;
	}

	/**
	 * addToBag returns 0 when the item is placed, 1 when the bag is full (a float text is shown)
	 * and -1 when no equipment was produced (nothing is shown).
	 */
	public final boolean addEquipment(int id) {
		Equipment equipment = Equipment.produceEquipment(id);
		byte result;
		if((result = this.addToBag(bagEquips, equipment, -1)) == 0) {
			return true;
		} else if(result == 1) {
			this.addFloatText(0, "没有空间了!");
			return false;
		} else {
			return false;
		}
	}

	/**
	 * count is cut into stacks of one unit each. For example, count 3 gives three Drug objects
	 * with amount 1.
	 */
	public final boolean addDrug(int id, int count) {
		int stacks = count / 1;
		int rest;
		if((rest = count % 1) != 0) {
			++stacks;
		}
		boolean added = false;
		// The free-slot check counts bagDrugs for drugs only: items of type 8 or with stat(11) == 1
		// go into bagMisc below, where a full bag refuses with a float text.
		Drug kind = Drug.produceDrug(id);
		if(kind.stat(0) != 8 && kind.stat(11) != 1 && this.countFreeSlots(bagDrugs) < stacks) {
			return false;
		} else {
			for(int i = 0; i < stacks; ++i) {
				Drug drug = Drug.produceDrug(id);
				if(i == stacks - 1 && rest != 0) {
					drug.amount = (short)rest;
				} else {
					drug.amount = 1;
				}

				byte result;
				if(drug.stat(0) != 8 && drug.stat(11) != 1) {
					result = this.addToBag(bagDrugs, drug, -1);
				} else {
					result = this.addToBag(bagMisc, drug, -1);
				}

				// added is overwritten on each pass, so the return value reflects only the last
				// stack.
				if(result == 0) {
					added = true;
				} else if(result == 1) {
					this.addFloatText(0, "没有空间了!");
					added = false;
				} else {
					added = false;
				}
			}

			return added;
		}
	}

	/**
	 * Gold lives in stats[10] and is clamped to 0..999999. For example, 999990 + 20 stores 999999.
	 * A negative amount can spend gold down to 0. The method always returns true.
	 */
	public final boolean addGold(int amount) {
		int total;
		if((total = this.getGold() + amount) > 999999) {
			total = 999999;
		} else if(total < 0) {
			total = 0;
		}

		this.stats[10] = total;
		return true;
	}

	public final int getGold() {
		return this.stats[10];
	}

	/**
	 * Collects every drug in the first bagMiscCapacity slots of bagMisc whose drugId equals id.
	 * The result is an array of exactly that size, empty when nothing matches.
	 */
	public final Drug[] getMiscOfType(int id) {
		Vector found = new Vector();

		for(int i = 0; i < bagMiscCapacity; ++i) {
			Drug drug;
			if((drug = (Drug)bagMisc[i]) != null) {
				if(drug.drugId == id) {
					found.addElement(drug);
				}
			}
		}

		Drug[] result = new Drug[found.size()];

		for(int i = 0; i < result.length; ++i) {
			result[i] = (Drug)found.elementAt(i);
		}

		return result;
	}

	/**
	 * Same scan as getMiscOfType, over the first bagDrugCapacity slots of bagDrugs.
	 */
	public final Drug[] getDrugsOfType(int id) {
		Vector found = new Vector();

		for(int i = 0; i < bagDrugCapacity; ++i) {
			Drug drug;
			if((drug = bagDrugs[i]) != null) {
				if(drug.drugId == id) {
					found.addElement(drug);
				}
			}
		}

		Drug[] result = new Drug[found.size()];

		for(int i = 0; i < result.length; ++i) {
			result[i] = (Drug)found.elementAt(i);
		}

		return result;
	}

	/**
	 * Sums the amount of every matching stack. Returns 0 when the hero holds none.
	 */
	public final int countDrugs(int id) {
		Drug[] drugs = this.getDrugsOfType(id);
		int total = 0;

		for(int i = 0; i < drugs.length; ++i) {
			total += drugs[i].amount;
		}

		return total;
	}

	/**
	 * Always 0. tryUseSkill and drawQuickSlots compare a skill's group against this value.
	 */
	public final int getSkillGroup() {
		return 0;
	}

	/**
	 * Applies a drug of type 0, 1, 7, 9, 10 or 11 and returns 0. Any other type prints a warning
	 * and returns 2.
	 */
	public final int useDrug(Drug drug) {
		switch(drug.stat(0)) {
		case 0:
		case 1:
		case 7:
		case 9:
		case 10:
		case 11:
			int applied = 0;

			// Walks the 13 drug stats. DrugTable.statTypes maps each one to a stats slot. Values
			// equal to Integer.MIN_VALUE, values that are 0, and stats mapped to -1 are skipped.
			for(int index = 0; index < 13; ++index) {
				short statType;
				if(drug.stat(index) != Integer.MIN_VALUE && (statType = DrugTable.statTypes[index]) != -1
						&& drug.stat(index) != 0) {
					switch(statType) {
					case 4:
						this.addHp(drug.stat(index));
						this.hasDamaged = true;
						this.addFloatText(0, "气血+ " + drug.stat(index));
						break;
					case 6:
						this.addMp(drug.stat(index));
						this.addFloatText(0, "魔法+ " + drug.stat(index));
						this.hasDamaged = true;
						break;
					// Only a tenth of the value goes to HP, rounded toward zero. For example, 55
					// gives 5.
					case 10:
						this.addHp(drug.stat(index) / 10);
						this.hasDamaged = true;
						this.addFloatText(0, "气血+ " + drug.stat(index) / 10);
						break;
					case 12:
						this.addFloatText(0, "攻击+ " + drug.stat(index));
						this.stats[statType] += drug.stat(index);
						break;
					case 13:
						this.addFloatText(0, "防御+ " + drug.stat(index));
						this.stats[statType] += drug.stat(index);
						break;
					// Fragment counter: the fourth fragment resets the counter to 0, raises max HP
					// (stats[5]) by 100 and refills HP (stats[4]). For example, a counter at 3
					// reaches 4, then becomes 0.
					case 57:
						this.stats[statType] += 1;
						this.addFloatText(0, "血之碎片+ " + this.stats[statType] + "/" + 4);
						if(this.stats[statType] >= 4) {
							this.stats[statType] = 0;
							this.stats[5] += 100;
							this.stats[4] = this.stats[5];
						}
						break;
					// Same four-fragment rule for max MP (stats[7]), which also refills MP
					// (stats[6]).
					case 58:
						this.stats[statType] += 1;
						this.addFloatText(0, "气之碎片+ " + this.stats[statType] + "/" + 4);
						if(this.stats[statType] >= 4) {
							this.stats[statType] = 0;
							this.stats[7] += 100;
							this.stats[6] = this.stats[7];
						}
						break;
					// Any other mapped stat is added straight into its stats slot.
					default:
						this.stats[statType] += drug.stat(index);
						break;
					}
				}
			}

			return 0;
		default:
			System.out.println("WARN:XHero->useDrug(): drug\'s type is invalidation!");
			return 2;
		}
	}

	public final void regenerate() {
		// 每逢12的整数倍回复气血和魔法
		this.tickCounter++;
		if(this.tickCounter % 12 == 0) {
			// stats[45] and stats[46] are the HP and MP gains per interval. Both are 0 after init.
			// update calls this once per update while the hero is alive.
			this.addHp(this.stats[45]);
			this.addMp(this.stats[46]);
		}
	}

	/**
	 * stats[skill + 19] holds the skill's level. Level 0 gives 0; otherwise column 1 of row level
	 * - 1 is returned. For example, level 2 reads levelValues[skill][1][1].
	 */
	public final short getStatusDuration(int skill) {
		int level;
		return (level = this.stats[skill + 19]) > 0 ? DrugTable.levelValues[skill][level - 1][1] : 0;
	}

	/**
	 * Same lookup as getStatusDuration but reads column 0.
	 */
	public final short getStatusPower(int skill) {
		int level;
		return (level = this.stats[skill + 19]) > 0 ? DrugTable.levelValues[skill][level - 1][0] : 0;
	}

	/**
	 * Allocates 69 stats before super.init, because the base method fills stats too. It then
	 * copies the hero's base attributes from attrs into stats.
	 */
	public final void init() {
		this.stats = new int[69];
		super.init();
		this.stats[11] = this.attrs[16];
		this.stats[48] = this.attrs[19];
		this.stats[9] = 0;
		this.stats[1] = this.attrs[17];
		this.stats[2] = this.attrs[18];
		// Slots 39 to 44 are set to -1 and the regeneration amounts to 0.
		this.stats[40] = -1;
		this.stats[41] = -1;
		this.stats[42] = -1;
		this.stats[43] = -1;
		this.stats[39] = -1;
		this.stats[44] = -1;
		this.stats[45] = 0;
		this.stats[46] = 0;
		this.stats[47] = 5;
		this.stats[52] = 100;
		this.stats[19] = 0;
		this.stats[20] = 0;
		this.stats[21] = 0;
		this.stats[25] = 0;
		this.stats[26] = 0;
		this.stats[27] = 0;
		this.stats[22] = 0;
		this.stats[23] = 0;
		this.stats[24] = 0;
		this.stats[30] = 0;
		this.stats[28] = 0;
		this.stats[29] = 0;
		// Rage (stats[55]) starts full at its maximum stats[56], which is 100.
		this.stats[55] = 100;
		this.stats[56] = 100;
		this.stats[62] = 3;
		this.stats[60] = 3;
		this.stats[56] = 100;
		// Must follow the zeroing above. With reset true and level 1 it sets HP 500, MP 200 and
		// experience needed 10, and adds 30 attack and 10 defense to whatever super.init stored.
		this.setLevel((short)1, true);
		this.clearTrail();
		this.stats[49] = this.attrs[20];
		this.stats[50] = 0;
		this.stats[51] = 15;
		this.stats[53] = 0;
		// -1 means no overlay is playing in render.
		this.stats[54] = -1;
	}

	/**
	 * Distance is the length of animation 6 of sprite attrs[6].
	 */
	public final void measureJump() {
		this.jumpDistance = BaseActor.animationDistance(this.attrs[6], 6);
	}

	/**
	 * render plays this action of sprites[1] as an overlay until its animation ends, then stores
	 * -1 again.
	 */
	public final void setPendingEffect(int effect) {
		this.stats[54] = effect;
	}

	/**
	 * Draws in this order: the stats[54] overlay, the trail, the effects and base sprite, then the
	 * level-up overlay. Returns the base sprite, or sprites[1] whenever the level-up overlay is
	 * pending.
	 */
	public final Path render(Graphics g, int x, int y) {
		// The overlay plays until advanceFrame leaves overlayAnim at (0, 0). Then it is switched off.
		if(this.stats[54] >= 0) {
			Path effectSprite;
			(effectSprite = Assets.sprites[1]).advanceFrame((short)this.stats[54], this.overlayAnim);
			if(this.overlayAnim[0] != 0 || this.overlayAnim[1] != 0) {
				effectSprite.drawFrame(g, this.stats[54], this.overlayAnim[0], x, y, false);
			} else {
				this.stats[54] = -1;
			}
		}

		// The trail is recorded and drawn only while stats[50] is 2, and clearEffect sets
		// stats[50] back to 0. Each call records one entry, then draws every written entry at its
		// stored world position minus the screen offset.
		if(this.stats[50] == 2) {
			// Trail entries hold five values each.
			this.trailCount++;
			this.trail[this.trailHead + 0] = this.attrs[7];
			this.trail[this.trailHead + 1] = this.anim[0];
			this.trail[this.trailHead + 2] = this.attrs[8];
			this.trail[this.trailHead + 3] = this.attrs[9];
			this.trail[this.trailHead + 4] = this.attrs[15];
			this.trailHead = (byte)(this.trailHead + 5);
			// The head moves 0, 5, 10 and then wraps to 0, so only the newest three entries
			// survive.
			if(this.trailHead == this.trail.length) {
				this.trailHead = 0;
			}

			for(int i = 0; i < this.trail.length; i += 5) {
				if(this.trail[i] != -1) {
					Assets.sprites[this.attrs[6]].drawSprite(g, this.trail[i + 0],
							this.trail[i + 1],
							this.trail[i + 2] - Screen.offsetX(),
							this.trail[i + 3] - Screen.offsetY(),
							this.trail[i + 4] == 1,
							this.extraData);
				}
			}
		}

		// A shielded hero shows its effects under the base sprite.
		if(this.hasFlag(FLAG_SHIELD)) {
			this.drawEffects(g, x, y);
		}

		Path sprite = super.render(g, x, y);
		if(!this.hasFlag(FLAG_SHIELD)) {
			this.drawEffects(g, x, y);
		}

		// Overlay set on level-up. It runs until levelUpAnim reaches (0, 0).
		if(this.effectPending) {
			(sprite = Assets.sprites[1]).advanceFrame((short)50, this.levelUpAnim);
			if(this.levelUpAnim[0] != 0 || this.levelUpAnim[1] != 0) {
				sprite.drawFrame(g, 50, this.levelUpAnim[0], x, y, false);
			} else {
				this.effectPending = false;
			}
		}

		return sprite;
	}

	public final boolean takeHit(CombatUnit attacker) {
		// In state 5, skill moves (attack types 5 to 8) cannot be interrupted by hits.
		if(this.attrs[3] == 5 && (this.attackType == 5 || this.attackType == 6 || this.attackType == 7 || this.attackType == 8)) {
			return false;
		} else {
			// Only the listed states can be hit. Damage applies unless the shield flag is set. A
			// fatal hit goes to phase 8; otherwise the hero enters phase 6 with knockback and
			// debuffs.
			switch(this.attrs[3]) {
			case 0:
			case 2:
			case 3:
			case 5:
			case 9:
			case 12:
			case 13:
			case 14:
				if((this.attrs[2] & FLAG_SHIELD) != FLAG_SHIELD) {
					this.calcDamage(attacker.stats[12], this.stats[13], attacker);
					if(this.hasFlag(Action.FLAG_DEAD)) {
						this.onPhase((short)8);
					} else {
						this.hitDirection = attacker.attrs[15];
						// Static, so the last hit on any hero decides which knockback onHurt
						// takes.
						knockbackMode = (byte)attacker.getKnockback();
						if(knockbackMode == 2) {
							System.out.println("22");
						}

						this.bindTarget(attacker, knockbackMode);
						this.onPhase((short)6);
						this.applyDebuffs(attacker);
					}
				}

				// Rage rises by 1 on every accepted hit, shielded or not, and is capped at
				// stats[56]. The true result lets findTargets count the hit.
				this.stats[55] += 1;
				this.stats[55] = Math.min(this.stats[55], this.stats[56]);
				return true;
			default:
				return false;
			}
		}
	}

	/**
	 * Accepts projectiles in the same states as takeHit, and never while Game.paused is set.
	 */
	public final boolean takeShot(Painter projectile) {
		if(this.attrs[3] != 0 && this.attrs[3] != 12 && this.attrs[3] != 3 && this.attrs[3] != 13 && this.attrs[3] != 14
				&& this.attrs[3] != 9 && this.attrs[3] != 2 && this.attrs[3] != 5) {
			return false;
		} else {
			return Game.paused ? false : super.takeShot(projectile);
		}
	}

	public final void onPhase(short phase) {
		if(this.mageMode) {
			switch(phase) {
			case 0:
				phase = 12;
				break;
			case 3:
				phase = 13;
				break;
			case 9:
				phase = 14;
			}
		}

		// The jump goal is measured from the current position and facing, before the base class
		// switches the action.
		if(phase == 9) {
			this.measureJump();
			int[] goal = BaseActor.resolveGoal(this.attrs[15], this.attrs[8], this.attrs[9], this.jumpDistance);
			this.goalX = goal[0];
			this.goalY = goal[1];
		}

		// Every phase except 8, the death phase, resets the animation rate to 50.
		if(phase != 8) {
			this.setAnimRate((short)50);
		}

		super.onPhase(phase);
		// These run after the base call, so any combo request must be read before onPhase is
		// called.
		this.comboQueued = false;
		this.acted = true;
	}

	/**
	 * The frame index is variant * 4 + direction. For example, state 5 with attackType 2 facing 1
	 * gives index 9, which is frame 15. A state with an empty ACTION_FRAMES row throws here.
	 */
	public final void updateFrame() {
		int variant = 0;
		switch(this.attrs[3]) {
		case 5:
			variant = this.attackType;
			break;
		case 6:
			variant = this.comboCount;
			break;
		case 15:
			variant = this.skillIndex;
		}

		// In autoBattle mode the current frame is kept.
		if(!autoBattle) {
			super.setAnimFrame(ACTION_FRAMES[this.attrs[3]][(variant << 2) + this.attrs[15]]);
		}
	}

	/**
	 * Lowers the cooldowns, regenerates, reads input, then lets the base class run. When the base
	 * class did not handle the update, the state decides: states 9, 14, 10, 11 and 12 return true,
	 * and 13 and 16 return false after their handler.
	 */
	public final boolean update() {
		for(int i = 0; i < this.skillCooldowns.length; ++i) {
			if(this.skillCooldowns[i] > 0) {
				--this.skillCooldowns[i];
			}
		}

		if(!this.hasFlag(Action.FLAG_DEAD) && !this.hasFlag(Action.FLAG_REMOVED)) {
			this.regenerate();
			this.pendingAction = -1;
			// Input is read only in game state 4, when the hero is not frozen and slotActive[2] is
			// false.
			if(Game.state == 4 && (this.attrs[2] & FLAG_FROZEN) != FLAG_FROZEN && !this.slotActive[2]) {
				this.handleInput();
			}
		}

		if(super.update()) {
			return true;
		} else {
			switch(this.attrs[3]) {
			case 9:
			case 14:
				this.handleMove();
				return true;
			case 10:
				this.enterMageMode();
				return true;
			case 11:
				this.exitMageMode();
				return true;
			case 12:
				this.onIdle();
				return true;
			case 13:
				this.onWalk();
				break;
			// Recovery phase entered from onHurt after a combo.
			case 16:
				this.handleRecover2();
			}

			return false;
		}
	}

	public final void refresh() {
		super.refresh();
	}

	/**
	 * Waits until the current animation ends, then turns the mode on and idles. onPhase maps that
	 * idle to phase 12.
	 */
	public final void enterMageMode() {
		if(this.isAnimDone()) {
			this.mageMode = true;
			this.onPhase((short)0);
		}

	}

	/**
	 * The mode is cleared before onPhase, so phase 0 is kept as 0.
	 */
	public final void exitMageMode() {
		if(this.isAnimDone()) {
			this.mageMode = false;
			this.onPhase((short)0);
		}

	}

	/**
	 * Turns to the requested direction, then starts the requested action.
	 */
	public final void onIdle() {
		if(this.wantedDirection != -1 && this.attrs[15] != this.wantedDirection) {
			this.setDirection(this.wantedDirection);
		}

		// Under autoBattle, everything except 1 and 3 is dropped. Case 3 then refuses too, so only
		// walking goes through.
		if(autoBattle && this.pendingAction != 1 && this.pendingAction != 3) {
			this.pendingAction = -1;
		}

		switch(this.pendingAction) {
		case 1:
			this.onPhase((short)3);
			return;
		case 2:
			this.onPhase((short)9);
			return;
		case 3:
			if(!this.hasFlag(FLAG_NO_ATTACK) && !autoBattle) {
				this.attackType = 0;
				this.onPhase((short)5);
				return;
			}
			break;
		// Skill actions 5, 6, 7 and 10 set attackType 5, 6, 7 and 8. getAttackPower reads
		// attackType - 5 as a skill index.
		case 5:
			if(!this.hasFlag(FLAG_NO_ATTACK) && !autoBattle) {
				this.attackType = 5;
				this.onPhase((short)5);
				return;
			}
			break;
		case 6:
			if(!this.hasFlag(FLAG_NO_ATTACK) && !autoBattle) {
				this.attackType = 6;
				this.onPhase((short)5);
				return;
			}
			break;
		case 7:
			if(!this.hasFlag(FLAG_NO_ATTACK) && !autoBattle) {
				this.attackType = 7;
				this.onPhase((short)5);
				return;
			}
			break;
		case 10:
			if(!this.hasFlag(FLAG_NO_ATTACK) && !autoBattle) {
				this.attackType = 8;
				this.onPhase((short)5);
				return;
			}
		}

	}

	/**
	 * With no request, the hero returns to idle. An attack request starts state 5 unless attacks
	 * are blocked.
	 */
	public final void onWalk() {
		switch(this.pendingAction) {
		case -1:
			this.onPhase((short)0);
			break;
		case 3:
			if(!this.hasFlag(FLAG_NO_ATTACK)) {
				this.attackType = 0;
				this.onPhase((short)5);
			}
		}

		// Moves one step only if the hero is still in a walk state after the switch above. An idle
		// in mage mode becomes 12, so it does not move.
		if(this.attrs[3] == 3 || this.attrs[3] == 13) {
			if(this.wantedDirection != -1 && this.attrs[15] != this.wantedDirection) {
				this.setDirection(this.wantedDirection);
			}

			this.moveInDirection(this.attrs[15]);
		}

	}

	/**
	 * Runs the jump states 9 and 14. An attack can cut the jump short and the hero can turn
	 * mid-air. Idle resumes only when there is no input and the animation has ended.
	 */
	public final void handleMove() {
		++this.actTick;
		switch(this.pendingAction) {
		case 3:
			if(!this.hasFlag(FLAG_NO_ATTACK)) {
				this.attackType = 0;
				this.onPhase((short)5);
			}
			break;
		}

		if(this.wantedDirection != -1 && this.attrs[15] != this.wantedDirection) {
			this.setDirection(this.wantedDirection);
		}

		if(this.pendingAction == -1 && this.isAnimDone()) {
			this.onPhase((short)0);
		}

		// On hit frames the hero moves toward the goal set in onPhase(9) and, on a striking frame,
		// hits any overlapping targets.
		if(this.isHitFrame()) {
			this.moveToward(this.attrs[15], this.getMoveSpeed(), this.goalX, this.goalY);
			if(this.isStriking()) {
				this.acted = this.findTargets();
			}
		}

		if(this.attrs[3] != 9 && this.attrs[3] != 14) {
			return;
		}

	}

	public final void onAttack() {
		++this.actTick;
		if(autoBattle) {
			this.pendingAction = -1;
		}

		// Attack held during attack types 0 to 3 queues the next combo step. The step is taken once
		// the animation ends.
		if(this.pendingAction == 4 && !this.hasFlag(FLAG_NO_ATTACK)) {
			this.comboQueued = true;
		}

		switch(this.pendingAction) {
		case 5:
			if(!this.hasFlag(FLAG_NO_ATTACK) && !autoBattle) {
				this.attackType = 5;
				this.onPhase((short)5);
				return;
			}
			break;
		case 6:
			if(!this.hasFlag(FLAG_NO_ATTACK) && !autoBattle) {
				this.attackType = 6;
				this.onPhase((short)5);
				return;
			}
			break;
		case 7:
			if(!this.hasFlag(FLAG_NO_ATTACK) && !autoBattle) {
				this.attackType = 7;
				this.onPhase((short)5);
				return;
			}
			break;
		case 10:
			if(!this.hasFlag(FLAG_NO_ATTACK) && !autoBattle) {
				this.attackType = 8;
				this.onPhase((short)5);
				return;
			}
		}

		// acted is false only after findTargets last found nothing. In that case the animation
		// tick is pushed forward by the frame parameter.
		if(!this.acted && this.getFrameParam() > 0) {
			this.anim[1] += this.getFrameParam();
		}

		if(this.isHitFrame()) {
			// Attack type 6 fires a spread of projectiles on its striking hit frame, in addition
			// to the normal strike below.
			if(this.attackType == 6 && this.isStriking()) {
				short[] box = this.getAttackBox();
				short baseAngle = MathUtil.toAngle(this.attrs[15]);
				// Skill level picks a spread of 3, 5 or 7 projectiles.
				int level = DrugTable.skillLevel(0) + 1;
				int count = level == 3 ? 7 : level == 2 ? 5 : 3;
				int half = count >> 1;
				// Projectiles spread 16 units apart on a 0..255 angle scale. For example, base 8
				// with 3 projectiles gives 248, 8 and 24.
				for(int step = -half; step <= half; ++step) {
					int angle;
					if((angle = baseAngle + 16 * step) < 0) {
						angle += 256;
					}
					if(angle > 255) {
						angle -= 256;
					}
					// Picks one of 16 directional frames for the projectile, which starts at the
					// attack box corner box[0], box[1].
					short sector = MathUtil.toSector(angle, 16);
					Painter.emit(null, 25, this.attrs[6], 52 + sector, 68,
							box[0], box[1], 0, 0, angle, 10, DrugTable.skillValue(0, 11), this, false);
				}
			}

			this.stepForward();
			if(this.isStriking()) {
				this.acted = this.findTargets();
			}
		}

		// The combo chaining and the base onAttack only apply in state 5.
		if(this.attrs[3] != 5) {
			return;
		}

		if(this.comboQueued) {
			if(this.isAnimDone()) {
				// Advances to the next combo hit. onPhase then clears comboQueued.
				++this.attackType;
				this.onPhase((short)5);
			}
		} else if(this.isAnimDone()) {
			this.acted = true;
			if(this.levelUpFlag) {
				this.levelUpFlag = false;
			}

			this.onPhase((short)0);
		}

		super.onAttack();
	}

	/**
	 * Each update applies one step of knockback. When the hurt animation ends, the hero goes to
	 * phase 16 if it was mid-combo, otherwise to idle, and the combo and attack type are reset.
	 */
	public final void onHurt() {
		switch(knockbackMode) {
		case 2:
			this.knockbackSlide();
			break;
		default:
			this.pushStep();
		}

		if(this.isAnimDone()) {
			if(this.comboCount == 0) {
				this.onPhase((short)0);
			} else {
				this.onPhase((short)16);
			}

			this.comboCount = 0;
			this.attackType = 0;
		}

	}

	/**
	 * Holds phase 16 until its animation ends, then idles.
	 */
	public final void handleRecover2() {
		if(this.isAnimDone()) {
			this.onPhase((short)0);
		}

	}

	/**
	 * Spends experience (stats[9]) level by level while it covers the need in stats[37]. For
	 * example, 25 experience at level 1 spends 10, then 15 at level 2, and stops at level 3 with 0
	 * left. Returns the last level reached, or -1 when the hero did not level up.
	 */
	public final int checkLevelUp() {
		short level = -1;

		while(this.stats[9] >= this.stats[37] && this.stats[37] > 0) {
			this.stats[9] -= this.stats[37];
			// At level 45 the level stays the same, but the experience is still spent and
			// stats[38] still counts up.
			if((level = (short)this.stats[8]) < 45) {
				level++;
				this.addFloatText(0, "升至" + level + "级");
				this.effectPending = true;
			} else {
				this.addFloatText(0, "已升至最高45等级");
			}

			this.setLevel(level, false);
			this.effectPending = true;
			this.stats[38]++;
		}

		return level;
	}

	/**
	 * Each level L gives attack 30 + 5(L-1), defense 10 + 4(L-1) and an experience need of 10 +
	 * 5(L-1).
	 */
	public final void setLevel(short level, boolean reset) {
		short index = (short)(level - 1);
		if(reset) {
			this.stats[4] = 500;
			this.stats[5] = 500;
			this.stats[6] = 200;
			this.stats[7] = 200;
		} else {
			int oldIndex = this.stats[8] - 1;
			this.stats[12] -= oldIndex * 5 + 30;
			this.stats[13] -= oldIndex * 4 + 10;
		}

		this.stats[12] += index * 5 + 30;
		this.stats[13] += index * 4 + 10;
		this.stats[37] = index * 5 + 10;
		this.stats[8] = index + 1;
		// Every level change refills HP and MP to their maximums.
		this.stats[4] = this.stats[5];
		this.stats[6] = this.stats[7];
	}

	public final boolean findTargets() {
		boolean hit = false;
		short[] box = this.getAttackBox();

		for(int i = 0; i < Game.actorCount; ++i) {
			Action actor;
			short[] hitBox;
			// Counts only actors on a team with bit 0 set that are visible, alive, have a
			// non-empty hit box, overlap the attack box and are in screen range. takeHit must
			// also accept the hit.
			if((actor = Game.actors[Game.actorOrder[i]]) != null
					&& actor.hasFlag(Action.FLAG_VISIBLE)
					&& (Game.teamOf[actor.attrs[0]] & 1) == 1
					&& !actor.hasFlag(Action.FLAG_DEAD)
					&& !actor.hasFlag(Action.FLAG_REMOVED)
					&& (hitBox = actor.getHitBox())[0] != hitBox[2] && hitBox[1] != hitBox[3]
					&& Draw.intersects(box, hitBox)
					&& Draw.inRange(actor.getCenterX(), actor.getCenterY(), Screen.range)
					&& ((CombatUnit)actor).takeHit(this)) {
				// Counts as a hit even if the target survives. A kill adds 5 rage, capped at
				// stats[56].
				hit = true;
				if(actor.hasFlag(Action.FLAG_DEAD)) {
					this.stats[55] += 5;
					this.stats[55] = Math.min(this.stats[55], this.stats[56]);
				}
			}
		}

		return hit;
	}

	/**
	 * Clears the request and direction, then decodes the keys for the current state. The
	 * quick-skill check runs before the state decoding.
	 */
	public final void handleInput() {
		this.pendingAction = -1;
		this.wantedDirection = -1;
		int quickSkill = this.findQuickSkill();
		switch(this.attrs[3]) {
		case 0:
		case 12:
			// Pressing key 16384 or holding 128 requests an attack (action 3) in the current
			// facing.
			if(!KeyInput.isPressed(16384) && !KeyInput.isHeld(128)) {
				// A double press of a direction jumps (action 2). Holding it walks (action 1), except
				// in state 12, where it also gives action 2. Keys 1, 2, 4 and 8 map to directions 2, 3,
				// 0 and 1.
				if(KeyInput.isDoubleTapped(1)) {
					this.pendingAction = 2;
					this.wantedDirection = 2;
				} else if(KeyInput.isDoubleTapped(2)) {
					this.pendingAction = 2;
					this.wantedDirection = 3;
				} else if(KeyInput.isDoubleTapped(4)) {
					this.pendingAction = 2;
					this.wantedDirection = 0;
				} else if(KeyInput.isDoubleTapped(8)) {
					this.pendingAction = 2;
					this.wantedDirection = 1;
				} else if(KeyInput.isHeld(1)) {
					if(this.attrs[3] == 12) {
						this.pendingAction = 2;
						this.wantedDirection = 2;
					} else {
						this.pendingAction = 1;
						this.wantedDirection = 2;
					}
				} else if(KeyInput.isHeld(2)) {
					if(this.attrs[3] == 12) {
						this.pendingAction = 2;
						this.wantedDirection = 3;
					} else {
						this.pendingAction = 1;
						this.wantedDirection = 3;
					}
				} else if(KeyInput.isHeld(4)) {
					if(this.attrs[3] == 12) {
						this.pendingAction = 2;
						this.wantedDirection = 0;
					} else {
						this.pendingAction = 1;
						this.wantedDirection = 0;
					}
				} else if(KeyInput.isHeld(8)) {
					if(this.attrs[3] == 12) {
						this.pendingAction = 2;
						this.wantedDirection = 1;
					} else {
						this.pendingAction = 1;
						this.wantedDirection = 1;
					}
				}
			} else {
				this.pendingAction = 3;
				this.wantedDirection = this.attrs[15];
			}

			// tryUseSkill runs after the movement decoding, so a ready skill replaces the walk or
			// jump request.
			if(quickSkill >= 0) {
				this.tryUseSkill(quickSkill);
			}
			break;
		case 3:
		case 13:
			if(!KeyInput.isPressed(128) && !KeyInput.isPressed(16384)) {
				if(quickSkill >= 0) {
					this.tryUseSkill(quickSkill);
				} else {
					this.chooseMove();
				}
			} else {
				this.pendingAction = 3;
				this.wantedDirection = this.attrs[15];
			}
			break;
		case 5:
			if((KeyInput.isHeld(16384) || KeyInput.isPressed(16384))
					&& (this.attackType == 0 || this.attackType == 1 || this.attackType == 2 || this.attackType == 3)) {
				this.pendingAction = 4;
				this.wantedDirection = this.attrs[15];
			}

			if(this.attackType == 0 || this.attackType == 1 || this.attackType == 2 || this.attackType == 3 || this.attackType == 4) {
				if(quickSkill >= 0) {
					this.tryUseSkill(quickSkill);
				} else {
					this.chooseMove();
				}

				if(this.attrs[15] != this.wantedDirection && this.wantedDirection != -1) {
					// Turning must not reset the current position.
					short savedTick = this.anim[1];
					short savedFrame = this.anim[0];
					this.setDirection(this.wantedDirection);
					this.anim[1] = savedTick;
					this.anim[0] = savedFrame;
				}
			}

			// Attack type 5 moves the hero by stats[11] toward the held direction when the target
			// tile is 0. For example, y 100 with stats[11] 4 and key 1 held targets y 96.
			if(this.attackType == 5) {
				short targetX = this.attrs[8];
				short targetY = this.attrs[9];
				if(KeyInput.isHeld(1)) {
					targetY = (short)(this.attrs[9] - this.stats[11]);
				} else if(KeyInput.isHeld(2)) {
					targetY = (short)(this.attrs[9] + this.stats[11]);
				} else if(KeyInput.isHeld(4)) {
					targetX = (short)(this.attrs[8] - this.stats[11]);
				} else if(KeyInput.isHeld(8)) {
					targetX = (short)(this.attrs[8] + this.stats[11]);
				}

				if(GameMap.tileAt(targetX, targetY) == 0) {
					this.moveBy(targetX, targetY);
				}
			}
		}

		// Key 16 toggles Game.viewMode between 0 and 1. Both values leave showHints false.
		if(KeyInput.isPressed(16)) {
			if(++Game.viewMode > 1) {
				Game.viewMode = 0;
			}

			switch(Game.viewMode) {
			case 0:
				Game.showHints = false;
				return;
			case 1:
				Game.showHints = false;
			}

		}
	}

	/**
	 * The first held key wins, in the order 1, 2, 4, 8. If none is held, the request stays
	 * unchanged.
	 */
	private void chooseMove() {
		if(KeyInput.isHeld(1)) {
			this.pendingAction = 1;
			this.wantedDirection = 2;
		} else if(KeyInput.isHeld(2)) {
			this.pendingAction = 1;
			this.wantedDirection = 3;
		} else if(KeyInput.isHeld(4)) {
			this.pendingAction = 1;
			this.wantedDirection = 0;
		} else if(KeyInput.isHeld(8)) {
			this.pendingAction = 1;
			this.wantedDirection = 1;
		}
	}

	/**
	 * Checks in order: unlocked, attacks allowed, cooldown, skill group, then full rage for skill
	 * 3 or enough MP for any other skill. Each failure shows its own float text.
	 */
	private void tryUseSkill(int skill) {
		if(DrugTable.skillUnlocked(skill)) {
			if(this.hasFlag(FLAG_NO_ATTACK)) {
				this.addFloatText(-1, "当前地图不能攻击");
			}

			if(!this.hasFlag(FLAG_NO_ATTACK)) {
				if(this.skillCooldowns[skill] > 0) {
					this.addFloatText(-1, "技能未就绪");
				} else if(skill / 4 != this.getSkillGroup()) {
					this.addFloatText(-1, "当前不能使用这个技能");
				} else if(skill == 3 && this.stats[55] < this.stats[56]) {
					this.addFloatText(0, "怒气不足");
				} else if(skill != 3 && this.stats[6] < DrugTable.skillCost(skill)) {
					this.addFloatText(0, "魔法不足");
				} else {
					// Cooldown frames are skill value 13 times 1000 / frameMs, with integer
					// division. For example, 2 at 50 ms per frame gives 40 frames.
					this.actionCooldown = (short)(DrugTable.skillValue(skill, 13) * (1000L / Game.frameMs));
					this.wantedDirection = this.attrs[15];
					switch(skill) {
					case 0:
						this.pendingAction = 6;
						this.stats[6] -= DrugTable.skillCost(skill);
						break;
					case 1:
						this.pendingAction = 7;
						this.stats[6] -= DrugTable.skillCost(skill);
						break;
					case 2:
						this.pendingAction = 10;
						this.stats[6] -= DrugTable.skillCost(skill);
						break;
					case 3:
						this.pendingAction = 5;
						// Skill 3 spends nearly all rage, leaving 1.
						this.stats[55] = 1;
					}

					this.skillCooldowns[skill] = this.actionCooldown;
				}
			}
		}
	}

	/**
	 * The reward is the victim's stats[9]. One kill can raise several levels through checkLevelUp.
	 */
	public final void gainExp(Action killed) {
		int exp = killed.stats[9];
		if(doubleExp) {
			exp <<= 1;
		}

		this.stats[9] += exp;
		this.checkLevelUp();
	}

	/**
	 * Writes a fixed sequence that load reads back in the same order. Any change here must be
	 * mirrored there.
	 */
	public final void save(DataOutputStream out) throws Exception {
		Draw.writeShorts(this.attrs, out);
		Draw.writeInts(this.stats, out);
		out.writeInt(this.tickCounter);
		this.saveBag(bagEquips, out);
		this.saveBag(bagDrugs, out);
		this.saveBag(bagMisc, out);
		this.saveBag(this.itemSlots, out);
		// Marker 1 is followed by extraData, and marker -1 means there is none.
		if(this.extraData != null) {
			out.writeByte(1);
			Draw.writeShorts(this.extraData, out);
		} else {
			out.writeByte(-1);
		}

		Draw.writeShortGrid(DrugTable.levelData, out);
		Draw.writeInts(drugEffectTimers, out);

		for(int i = 0; i < drugEffects.length; ++i) {
			if(drugEffects[i] != null) {
				out.writeShort(drugEffects[i].drugId);
			} else {
				out.writeShort(-1);
			}
		}

		for(int i = 0; i < this.slotActive.length; ++i) {
			out.writeBoolean(this.slotActive[i]);
			out.writeInt(this.slotTimer[i]);
			out.writeShort(this.slotValue[i]);
		}

		Draw.writeShortGrid(this.effectFrames, out);
		Draw.writeShorts(this.effectDurations, out);
		Draw.writeShorts(this.effectTimers, out);
		Draw.writeShortGrid(this.effectValues, out);
		Draw.writeInts(this.skillCooldowns, out);
		out.writeBoolean(autoBattle);
	}

	/**
	 * Each slot writes a tag: 0 for empty, 1 for a drug id plus its data, 2 for an equipment id
	 * plus its data.
	 */
	public final void saveBag(Object[] slots, DataOutputStream out) throws Exception {
		for(int i = 0; i < slots.length; ++i) {
			Object item;
			if((item = slots[i]) != null) {
				if(item instanceof Drug) {
					out.writeByte(1);
					out.writeShort(((Drug)item).drugId);
					((Drug)item).writeTo(out);
				} else if(item instanceof Equipment) {
					out.writeByte(2);
					out.writeShort(((Equipment)item).equipId);
					((Equipment)item).writeTo(out);
				}
			} else {
				out.writeByte(0);
			}
		}

	}

	/**
	 * Fills the bags and item slots in place, so their lengths must equal those at save time. A
	 * negative extraData marker keeps the current extraData.
	 */
	public final void load(DataInputStream in) throws Exception {
		this.attrs = Draw.readShorts(in);
		this.stats = Draw.readInts(in);
		this.tickCounter = in.readInt();
		this.loadBag(bagEquips, in);
		this.loadBag(bagDrugs, in);
		this.loadBag(bagMisc, in);
		this.loadBag(this.itemSlots, in);
		if(in.readByte() >= 0) {
			this.extraData = Draw.readShorts(in);
		}

		DrugTable.levelData = Draw.readShortGrid(in);
		// Clears the old drug effects before the timer array is replaced. The drugEffects array keeps
		// its length of 5, so the save must hold five ids.
		this.clearDrugEffects();
		drugEffectTimers = Draw.readInts(in);

		for(int i = 0; i < drugEffects.length; ++i) {
			short id;
			if((id = in.readShort()) >= 0) {
				drugEffects[i] = Drug.produceDrug(id);
			} else {
				drugEffects[i] = null;
			}
		}

		for(int i = 0; i < this.slotActive.length; ++i) {
			this.slotActive[i] = in.readBoolean();
			this.slotTimer[i] = in.readInt();
			this.slotValue[i] = in.readShort();
		}

		this.effectFrames = Draw.readShortGrid(in);
		this.effectDurations = Draw.readShorts(in);
		this.effectTimers = Draw.readShorts(in);
		this.effectValues = Draw.readShortGrid(in);
		this.skillCooldowns = Draw.readInts(in);
		autoBattle = in.readBoolean();
	}

	/**
	 * Rebuilds each item from its id, then reads its data. A tag other than 0, 1 or 2 leaves the
	 * slot untouched and reads nothing more.
	 */
	public final void loadBag(Object[] slots, DataInputStream in) throws Exception {
		for(int i = 0; i < slots.length; ++i) {
			switch(in.readByte()) {
			case 0:
				slots[i] = null;
				break;
			case 1: {
				Drug drug;
				(drug = Drug.produceDrug(in.readShort())).readFrom(in);
				slots[i] = drug;
				break;
			}
			case 2: {
				Equipment equipment;
				(equipment = Equipment.produceEquipment(in.readShort())).readFrom(in);
				slots[i] = equipment;
				break;
			}
			}
		}

	}

	/**
	 * Marks every trail value -1, so render draws no entry until one is written again.
	 */
	private void clearTrail() {
		for(int i = 0; i < this.trail.length; ++i) {
			this.trail[i] = -1;
		}

	}

	/**
	 * True for the idle, walk and jump states, including their mage-mode forms, and for states 2
	 * and 4.
	 */
	public final boolean canAct() {
		switch(this.attrs[3]) {
		case 0:
		case 2:
		case 3:
		case 4:
		case 9:
		case 12:
		case 13:
		case 14:
			return true;
		default:
			return false;
		}
	}

	public final int getAttackPower() {
		// Skill hits take their power from skill attackType - 5, value 11. Plain hits use
		// stats[12].
		return this.attackType >= 5 ? DrugTable.skillValue(this.attackType - 5, 11) : this.stats[12];
	}

	/**
	 * Resets every slot without calling endEffect, unlike an effect that expires in
	 * tickDrugEffects.
	 */
	public final void clearDrugEffects() {
		for(int i = 0; i < drugEffectTimers.length; ++i) {
			this.clearDrugEffect(i);
		}

	}

	public final void clearDrugEffect(int index) {
		if(index < 0 || index > drugEffectTimers.length) {
			return;
		}

		drugEffectTimers[index] = 0;
		drugEffects[index] = null;
	}

	public final void tickDrugEffects() {
		for(int i = 0; i < drugEffectTimers.length; ++i) {
			// Each drug effect ends once, when its timer goes from 1 to 0. A timer at 0 stays idle.
			if(drugEffectTimers[i] > 0) {
				--drugEffectTimers[i];
				if(drugEffectTimers[i] == 0) {
					drugEffects[i].endEffect();
					drugEffects[i] = null;
				}
			}
		}

	}

	/**
	 * Returns -1 for a null item, 0 when the item is placed, and 1 when the chosen slot is taken
	 * or the bag is full. An explicit slot must be a valid index. With slot -1, the first null
	 * slot is used.
	 */
	public final byte addToBag(Object[] slots, Object item, int slot) {
		if(item == null) {
			return -1;
		} else if(slot != -1) {
			if(slots[slot] == null) {
				slots[slot] = item;
				if(item instanceof Drug) {
					((Drug)item).bagIndex = (short)slot;
				} else if(item instanceof Equipment) {
					((Equipment)item).slot = (short)slot;
				}

				return 0;
			} else {
				return 1;
			}
		} else {
			for(int i = 0; i < slots.length; ++i) {
				if(slots[i] == null) {
					slots[i] = item;
					if(item instanceof Drug) {
						((Drug)item).bagIndex = (short)i;
					} else if(item instanceof Equipment) {
						((Equipment)item).slot = (short)i;
					}

					return 0;
				}
			}

			return 1;
		}
	}

	/**
	 * Counts null slots, the same way countEmptySlots does.
	 */
	public final int countFreeSlots(Object[] slots) {
		int count = 0;

		for(int i = 0; i < slots.length; ++i) {
			if(slots[i] == null) {
				++count;
			}
		}

		return count;
	}

	/**
	 * Uses HUD rectangles 4 to 7 of panel 3, one for each skill key and quick slot.
	 */
	public static final void loadSkillRects() {
		skillRects = new short[4][4];

		for(int i = 0; i < skillRects.length; ++i) {
			skillRects[i] = Hud.slotRect(3, 4 + i);
		}

	}

	/**
	 * Writes the key bindings, then one short per quick slot, where -1 marks an empty slot.
	 */
	public final void saveQuick(DataOutputStream out) throws Exception {
		Draw.writeInts(quickSlotKeys, out);

		for(int i = 0; i < quickSlots.length; ++i) {
			if(quickSlots[i] != -1) {
				out.writeShort(quickSlots[i]);
			} else {
				out.writeShort(-1);
			}
		}

	}

	/**
	 * A negative stored value leaves the current quick slot as it is instead of clearing it.
	 * quickSlots must have the length used at save time.
	 */
	public final void loadQuick(DataInputStream in) throws Exception {
		quickSlotKeys = Draw.readInts(in);

		for(int i = 0; i < quickSlots.length; ++i) {
			short value;
			if((value = in.readShort()) >= 0) {
				quickSlots[i] = value;
			}
		}

	}

	/**
	 * Returns the skill bound to the first skill key pressed, in mask order, or -1 when none is
	 * pressed or bound.
	 */
	public final int findQuickSkill() {

		for(int i = 0; i < skillSlotMasks.length; ++i) {
			if(KeyInput.isPressed(skillSlotMasks[i]) && quickSlotKeys[i] >= 0) {
				return quickSlotKeys[i];
			}
		}

		return -1;
	}

	/**
	 * Draws each quick-slot drug with the current total held and shades it when none are left. The
	 * skill icons are then drawn over the same rectangles.
	 */
	public final void drawQuickSlots(Graphics g) {
		for(int i = 0; i < quickSlots.length; ++i) {
			if(quickSlots[i] != -1) {
				short amount = (short)this.countDrugs(quickSlots[i]);
				Drug drug;
				(drug = Drug.produceDrug(quickSlots[i])).amount = amount;
				drug.draw(g, skillRects[i], true, false);
				if(amount <= 0) {
					Draw.fillRect(g, skillRects[i][0], skillRects[i][1], skillRects[i][2], skillRects[i][3],
							-1610612736);
				}
			}
		}

		for(int i = 0; i < quickSlotKeys.length; ++i) {
			if(quickSlotKeys[i] != -1 && DrugTable.skillUnlocked(i)) {
				Hud.drawIcon(g, 2500 + quickSlotKeys[i], skillRects[i]);
				if(this.skillCooldowns[quickSlotKeys[i]] > 0) {
					int total;
					if((total = (int)(DrugTable.skillValue(quickSlotKeys[i], 13) * (1000L / Game.frameMs))) <= 0) {
						continue;
					}

					// Cooldown pie over the skill icon.
					// The sweep grows with the time left. For example, 20 of 40 frames gives 180
					// degrees.
					int sweep = this.skillCooldowns[quickSlotKeys[i]] * 360 / total;
					// The pie radius is three quarters of the slot width. For example, width 20
					// gives radius 15. The arc is larger than the slot and is clipped to the slot
					// minus a 2-pixel border.
					int radius = skillRects[i][2] * 15 / 10 >> 1;
					int arcX = skillRects[i][0] + (skillRects[i][2] >> 1) - radius;
					int arcY = skillRects[i][1] + (skillRects[i][3] >> 1) - radius;
					g.setClip(skillRects[i][0] + 2, skillRects[i][1] + 2, skillRects[i][2] - 4, skillRects[i][3] - 4);
					g.fillArc(arcX, arcY, radius << 1, radius << 1, 90, sweep);
					// Resets the clip to a 176 by 208 area at the origin.
					g.setClip(0, 0, 176, 208);
				}

				// Shades skills whose group, skill / 5, differs from getSkillGroup.
				if(quickSlotKeys[i] / 5 != this.getSkillGroup()) {
					Draw.fillRect(g, skillRects[i], -2130706433);
				}
			}
		}

	}

	/**
	 * Called once per render, so durations count rendered frames. When a slot reaches 0, the trail
	 * is cleared and clearEffect removes the slot's bonuses.
	 */
	public final void drawEffects(Graphics g, int x, int y) {
		for(int i = 0; i < this.effectDurations.length; ++i) {
			if(this.effectDurations[i] > 0) {
				if(effectIds[i] != -1) {
					Path sprite;
					(sprite = Assets.sprites[1]).advanceFrame(effectIds[i], this.effectFrames[i]);
					sprite.drawFrame(g, effectIds[i], this.effectFrames[i][0], x, y, false);
				}

				--this.effectDurations[i];
				if(this.effectDurations[i] == 0) {
					this.clearTrail();
					this.clearEffect(i);
				}
			}
		}

		for(int i = 0; i < this.effectTimers.length; ++i) {
			if(this.effectTimers[i] > 0) {
				--this.effectTimers[i];
			}
		}

	}

	/**
	 * Ending slot 3 also removes the shield flag. The stat bonuses are taken back only when the
	 * duration is not negative, and stats[50] = 0 stops the trail.
	 */
	public final void clearEffect(int index) {
		if(index == shieldEffect && this.hasFlag(FLAG_SHIELD)) {
			this.clearFlag(FLAG_SHIELD);
			this.addFloatText(0, "无敌效果结束");
		}

		if(this.effectDurations[index] >= 0) {
			this.effectDurations[index] = 0;
			this.stats[47] -= this.effectValues[index][4];
			this.stats[48] -= this.effectValues[index][3];
			this.stats[11] -= this.effectValues[index][2];
			this.stats[12] -= this.effectValues[index][0];
			this.stats[13] -= this.effectValues[index][1];
			this.stats[50] = 0;
		}
	}

	static {
		short[] order = {7, 0, 6, 1, 2, 4, 3};
		short[] signs = {1, 1, -1, -1, -1};

		skillSlotMasks = new int[]{32, 64, 256, 512};// 快捷键

		// Five drug effect slots. load keeps this length and reads five ids.
		drugEffectTimers = new int[5];

		drugEffects = new Drug[5];

		// The bags have 60 slots each, matching the capacity fields below.
		bagEquips = new Equipment[60];

		bagDrugs = new Drug[60];

		bagDrugCapacity = 60;

		bagMisc = new Object[60];

		bagMiscCapacity = 60;

		quickSlots = new int[]{-1, -1, -1, -1};
		// Skill key i starts bound to skill i.
		quickSlotKeys = new int[]{0, 1, 2, 3};
		int[][] offsets = new int[][]{{-1, 1, 1, 0}, {1, 2, 3, 3}};
		effectIds = new short[]{-1, -1, -1, -1};
		short[][] groups = new short[][]{{0, 4, 2, 1, 3}, {4}, {2}, {3}};
		knockbackMode = 0;
	}
}
