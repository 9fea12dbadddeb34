/*
 * Combat logic for a fighting unit: each update first ticks the status slots and cooldowns, then
 * dispatches on the phase in attrs[3] to the attack, hurt, guard or death handler. Hits arrive
 * through tryHit into takeHit, or through takeShot. Both check the unit-kind flags in
 * Game.unitKindFlags, then let calcDamage lower HP through addHp and queue float text, and
 * applyHit then starts the hurt or death phase and may start a status slot through applyDebuffs.
 * Status slots are the parallel arrays slotActive, slotTimer and slotValue, which applySlot fills
 * and tickSlots counts down to clearSlot. The movement helpers swap stats[11] for the current
 * frame's speed, and moveBy keeps the unit's mark in map layer 2 under its position.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Abstract fighting actor. stats[4] and stats[5] are HP and max HP, stats[6] and stats[7] are MP
 * and max MP, and stats[11] is movement speed; attrs[3] is the current phase.
 */
public abstract class CombatUnit extends BaseActor {
 /**
  * Set to false on entry to takeShot and takeHit and to true once the kind checks pass; it is also
  * their return value.
  */
 public boolean acted;
 /**
  * Counted down by one each update while positive.
  */
 public short actionCooldown = 0;
 public short hitDirection;
 /**
  * Angle from setPushAngle that moveBy(int) projects a distance along.
  */
 private int pushAngle;
 public byte attackType;
 /**
  * For kind-2 units, a value of 2 while in phase 6 makes takeShot and takeHit ignore further hits.
  */
 public byte comboCount;
 /**
  * Set to 3 on every hit that deals damage, and counted down each update.
  */
 public byte hitCooldown = 0;
 /**
  * When true, entering phase 8 sets reviveCount to 50, and a positive reviveCount makes onDeath
  * revive the unit instead of removing it.
  */
 public boolean canRevive = false;
 public byte reviveCount = 0;
 /**
  * Indexed by status slot; slotValue holds the saved speed for slot 0 and the per-tick HP loss for
  * slot 1.
  */
 public boolean[] slotActive = new boolean[4];
 public int[] slotTimer = new int[4];
 public short[] slotValue = new short[4];
 /**
  * Animation index in Assets.sprites[1] per slot; drawStatusIcons reads only slots 0 to 2.
  */
 public static final byte[] statusIconAnims = new byte[]{50, 50, 50, 50};
 public short[][] statusIconStates = new short[4][2];
 /**
  * Each element is a String[] of {text, age}.
  */
 public Vector floatTexts = new Vector();
 public void onPhase(short state) {
  super.onPhase(state);
  if(state == 8) {
   setFrame((short)0);
   if(canRevive) {
    reviveCount = 50;
    Game.reviveTimer = 10;
   }
  }
 }
 /**
  * Overlays are drawn after the base sprite and are skipped once FLAG_REMOVED is set; both bars
  * sit 50 pixels above dy.
  */
 public Path render(Graphics g, int dx, int dy) {
  Path path = super.render(g,dx,dy);
  if(!hasFlag(Action.FLAG_REMOVED)) {
   drawFloatTexts(g,dx,dy);
   drawHpBar(g,dx,dy - 50);
   drawMpBar(g,dx,dy - 50);
   drawStatusIcons(g,dx,dy);
  }
  return path;
 }
 /**
  * If the base update handled the tick, nothing here runs. Otherwise slots and cooldowns tick
  * before the phase dispatch, and phases 5 to 8 report the tick as handled.
  */
 public boolean update() {
  boolean handled;
  if(!(handled = super.update())) {
   tickSlots();
   if(hitCooldown > 0) {
    hitCooldown--;
   }
   if(actionCooldown > 0) {
    actionCooldown--;
   }
   switch(attrs[3]) {
    case 5:
     onAttack();
     return true;
    case 6:
     onHurt();
     return true;
    case 7:
     onGuard();
     return true;
    case 8:
     onDeath();
     return true;
   }
  }
  return handled;
 }
 /**
  * Returns to phase 0 unless Game.state is 4.
  */
 public void onAttack() {
  if(Game.state != 4) {
   onPhase((short)0);
  }
 }
 public void onIdle() {
 }
 /**
  * Hits the target when this unit's attack box overlaps its hit box; the target takes the hit from
  * this unit.
  */
 public final boolean tryHit(CombatUnit target) {
  if(Draw.intersects(getAttackBox(), target.getHitBox())) {
   return target.takeHit(this);
  }
  return false;
 }
 public void onHurt() {
 }
 /**
  * Holds the guard until the animation ends, then returns to phase 0.
  */
 public void onGuard() {
  if(isAnimDone()) {
   onPhase((short)0);
  }
 }
 /**
  * Waits for the death animation to end. A positive reviveCount restores the unit and resets
  * Game.reviveTimer; otherwise the unit is removed, drops are rolled and the kill counters are
  * credited.
  */
 public void onDeath() {
  if(isAnimDone()) {
   if(reviveCount > 0) {
    clearFlag(Action.FLAG_DYING);
    Game.reviveTimer = 0;
    setAlive(true);
    return;
   }
   clearFlag(Action.FLAG_DEAD);
   setFlag(Action.FLAG_REMOVED);
   clearFlag(Action.FLAG_ACTIVE);
   clearFlag(Action.FLAG_DYING);
   spawnDrops();
   // stats[17] and stats[18] index Game.killCounts and Game.questCounts; -1 means no counter.
   if(stats[17] > -1) {
    Game.killCounts[stats[17]]++;
   }
   if(stats[18] > -1) {
    Game.questCounts[stats[18]]++;
   }
  }
 }
 public boolean takeShot(Painter shot) {
  acted = false;
  byte kind;
  // With Java precedence this rejects a unit that has none of the flags 2, 4 and 32, a unit
  // already in phase 8, or a kind-2 unit in phase 6 with comboCount 2.
  if(((kind = Game.unitKindFlags[attrs[0]]) & 2) != 2 && (kind & 4) != 4 && (kind & 32) != 32 || attrs[3] == 8 || (kind & 2) == 2 && attrs[3] == 6 && comboCount == 2) {
   return false;
  }
  // The shot's stats[16] is the attack and this unit's stats[13] the defense; past the gate the
  // method returns true even when the damage is 0.
  if(calcDamage(shot.stats[16], stats[13], shot.owner) > 0) {
   hitCooldown = 3;
   // Kind 2 and kind 4 units retaliate against the player through applyHit. Kind 32 is only pushed
   // away from the shot's owner or starts dying.
   if(!hasKindFlag(2) && !hasKindFlag(4)) {
    if(hasKindFlag(32)) {
     if(hasFlag(Action.FLAG_DEAD)) {
      comboCount = 0;
      onPhase((short)8);
     } else {
      setPushAngle(shot.owner.attrs[8], shot.owner.attrs[9], true);
      onPhase((short)6);
     }
    }
   } else {
    applyHit(Game.player);
   }
  }
  acted = true;
  return acted;
 }
 /**
  * melee is 1 only when the attacker has kind flag 32, and only then does the kind gate apply. A
  * Hero's attack is its attack power, multiplied by chargeMultiplier when charged and doubled on a
  * stats[47] chance; for example power 20, multiplier 3 and a critical give 120. Other melee
  * attackers deal 0, and non-melee attackers use stats[12] and skip applyHit.
  */
 public boolean takeHit(CombatUnit attacker) {
  acted = false;
  byte kind = Game.unitKindFlags[attrs[0]];
  int melee;
  if((melee = attacker.hasKindFlag(32)?1:0) != 0 && ((kind & 2) != 2 && (kind & 4) != 4 || attrs[3] == 8 || (kind & 2) == 2 && attrs[3] == 6 && comboCount == 2)) {
   return false;
  }
  int critical = 0;
  int attack;
  if(melee != 0) {
   if(attacker instanceof Hero) {
    attack = ((Hero)attacker).getAttackPower();
    if(((Hero)attacker).charged) {
     attack = ((Hero)attacker).chargeMultiplier * attack;
    }
    if(Draw.chance(attacker.stats[47])) {
     attack *= 2;
     critical = 1;
    }
   } else {
    attack = 0;
   }
  } else {
   attack = attacker.stats[12];
  }
  if(calcDamage(attack, stats[13], attacker) > 0) {
   hitCooldown = 3;
   if(critical != 0) {
    // On a critical the player, not this unit, shows a fixed text.
    Game.player.addFloatText(0,"\u81f4\u547d\u4e00\u51fb");
   }
   if(melee != 0) {
    applyHit(attacker);
   }
  }
  acted = true;
  return acted;
 }
 /**
  * A killed unit credits the player and dies. Otherwise the knockback of the attacker's current
  * frame becomes comboCount for kind 2 units, and the attacker's attrs[15] is kept in hitDirection
  * for the knockback moves.
  */
 private void applyHit(CombatUnit attacker) {
  byte kind = Game.unitKindFlags[attrs[0]];
  // Death takes priority: the player gains experience before phase 8 starts, and no debuffs are
  // rolled.
  if(hasFlag(Action.FLAG_DEAD)) {
   Game.player.gainExp(this);
   comboCount = 0;
   onPhase((short)8);
   return;
  }
  int knockback = attacker.getKnockback();
  if((kind & 2) == 2) {
   if(knockback > 0) {
    // Only a positive knockback turns the unit and aims its push angle from the attacker's
    // position.
    setDirection((short)bearingTo(attacker,0));
    setPushAngle(attacker.attrs[8], attacker.attrs[9], true);
   }
   comboCount = (byte)knockback;
  } else if((kind & 4) == 4) {
   comboCount = 0;
  }
  hitDirection = attacker.attrs[15];
  onPhase((short)6);
  applyDebuffs(attacker);
 }

 /**
  * Heroes supply their own value. Other units read a 1-based level from stats[slot + 19]; for
  * example stats[20] = 2 picks statusTable[1][1], column 1. A level of 0 or less gives 0.
  */
 private final int statusDuration(int slot) {
  if(this instanceof Hero) {
   return ((Hero)this).getStatusDuration(slot);
  }
  int level;
  if((level = stats[slot + 19]) > 0) {
   return DrugTable.statusTable[slot][level - 1][1];
  }
  return 0;
 }

 /**
  * Same lookup as statusDuration, but column 0 of the table row.
  */
 private final int statusPower(int slot) {
  if(this instanceof Hero) {
   return ((Hero)this).getStatusPower(slot);
  }
  int level;
  if((level = stats[slot + 19]) > 0) {
   return DrugTable.statusTable[slot][level - 1][0];
  }
  return 0;
 }

 /**
  * seconds become timer steps: 2 gives 2*1000/80 = 25. Worked example for slot 0: speed 10 with
  * power 30 becomes 7. Slot 2 interrupts the unit back to phase 0.
  */
 public final void applySlot(byte slot, int seconds, short power) {
  slotActive[slot] = true;
  slotTimer[slot] = seconds * 1000 / Game.frameMs;
  switch(slot) {
   case 0:
    // slow: keep the old speed and reduce it by the given percentage
    slotValue[slot] = (short)stats[11];
    stats[11] = stats[11] * (100 - power) / 100;
    // A power of 100 or more would leave the unit unable to move, so the speed becomes 2;
    // slotValue still holds the old speed for clearSlot.
    if(stats[11] <= 0) {
     stats[11] = 2;
     return;
    }
    break;
   case 1:
    slotValue[slot] = power;
    break;
   case 2:
    // Slot 2 stores no value; its effect is the interruption to phase 0.
    slotValue[slot] = 0;
    onPhase((short)0);
    break;
  }
 }

 /**
  * Only slot 0 restores something, the speed saved by applySlot; every slot ends inactive with
  * timer and value at 0.
  */
 public final void clearSlot(byte slot) {
  switch(slot) {
   case 0:
    stats[11] = slotValue[slot];
    break;
  }
  slotActive[slot] = false;
  slotTimer[slot] = 0;
  slotValue[slot] = 0;
 }

 private final void tickSlots() {
  for(byte slot=0;slot<slotActive.length;slot++) {
   if(slotActive[slot]) {
    slotTimer[slot]--;
    // Clearing sets the timer to 0, so the modulo check below also passes on the clearing step,
    // with slotValue already 0.
    if(slotTimer[slot] <= 0) {
     clearSlot(slot);
    }
    // periodic effects fire every 12 timer steps
    if(slotTimer[slot]%12 == 0) {
     switch(slot) {
      case 1:
       // Example: a 25-step timer reads 24 after its first tick and loses HP then and at 12.
       addHp(-slotValue[slot]);
       if(slotValue[slot] > 0) {
        addFloatText(slotValue[slot],null);
       }
       // If the loss kills the unit, a non-Hero credits the player's experience, phase 8 starts
       // and the slot ends at once.
       if(hasFlag(Action.FLAG_DEAD)) {
        if(!(this instanceof Hero)) {
         Game.player.gainExp(this);
        }
        onPhase((short)8);
        slotTimer[slot] = 0;
        clearSlot(slot);
        tickAnim();
       }
       break;
     }
    }
   }
  }
 }
 public final void drawStatusIcons(Graphics g,int x,int y) {
  // Drawn from 2 down to 0, so slot 0's icon ends up on top. statusIconStates keeps each icon's
  // animation state.
  for(byte slot=2;slot>=0;slot--) {
   if(slotActive[slot]) {
    Path path;
    (path=Assets.sprites[1]).advanceFrame(statusIconAnims[slot],statusIconStates[slot]);
    path.drawFrame(g,statusIconAnims[slot],statusIconStates[slot][0],x,y,false);
   }
  }
 }

 // the formula depends on this unit's stats[16] and the attacker's stats[14]
 public final int calcDamage(int attack,int defense,CombatUnit attacker) {
  int damage;
  // About a tenth of the attack, used as a random offset; attack 45 gives Draw.randomRange(-4, 4).
  int spread = attack/10;
  switch(stats[16]) {
   case 1:
    // Mode 1 ignores the attack: max HP 200 with defense 4 gives 50.
    damage = stats[5]/defense;
    break;
   case 2:
    switch(attacker.stats[14]) {
     case 1:
      // Against mode 2 a type-1 attacker faces half the defense: attack 50 with defense 20 gives
      // 50*90/100 = 45.
      damage = attack*(100-(defense>>1))/100;
      break;
     case 2:
      // Percent of this unit's max HP, scaled by defense: 200*10*80/10000 = 16 for attack 10 and
      // defense 20.
      damage = stats[5]*attack*(100-defense)/10000;
      break;
     default:
      int varied = attack + Draw.randomRange(-spread,spread);
      damage = varied*(100 - defense)/100;
    }
    break;
   case 3:
    damage = 0;
    break;
   default:
    switch(attacker.stats[14]) {
     case 1:
      damage = attack;
      break;
     case 2:
      damage = (stats[5]*attack)/100;
      break;
     default:
      int rolled = attack + Draw.randomRange(-spread,spread);
      // Flat subtraction: a roll of 30 against defense 12 gives 18.
      damage = rolled-defense;
    }
  }
  // A negative result becomes 1, so a hit never heals. An exact 0, as in mode 3, queues "0" on the
  // attacker, which drawFloatTexts shows as the miss image.
  if(damage < 0) {
   damage = 1;
  }
  if(damage > 0) {
   addHp(-damage);
   addFloatText(damage,null);
  } else if(damage == 0) {
   attacker.addFloatText(damage,null);
  }
  return damage;
 }

 /**
  * Any active slot, 0 to 3, blocks new debuffs. The attacker's chance stats are tried in order and
  * the loop stops after the first applied slot.
  */
 public final void applyDebuffs(CombatUnit attacker) {
  for(int slot=slotActive.length-1;slot >= 0;slot--) {
   if(slotActive[slot]) {
    return;
   }
  }
  int applied = 0;
  int stat = 25;
  // the attacker's stats[25..27] are chances for status slots 0..2
  while(stat <= 27 && applied == 0) {
   if(Draw.chance(attacker.stats[stat])) {
    int slot = stat-25;
    int duration = attacker.statusDuration(slot);
    int power = attacker.statusPower(slot);
    int resist;
    int extraDuration = 0;
    int extraPower = 0;
    // This unit's own level in stats[slot + 22] adds table row slot + 3; for slot 1 that is
    // stats[23] and row 4. A failed chance or a zero total duration moves on to the next stat.
    if(stats[19+(resist = slot+3)] > 0) {
     int level = stats[19+resist];
     extraDuration = DrugTable.statusTable[resist][level-1][1];
     extraPower = DrugTable.statusTable[resist][level-1][0];
    }
    int totalDuration = duration + extraDuration;
    int totalPower = power + extraPower;
    if(totalDuration > 0) {
     applySlot((byte)slot,totalDuration,(short)totalPower);
     applied = 1;
    }
   }
   stat++;
  }
 }

 /**
  * Keeps HP within 0 and stats[5] and MP within 0 and stats[7].
  */
 public final void clampStats() {
  if(stats[4] < 0) {
   stats[4] = 0;
  } else if(stats[4] > stats[5]) {
   stats[4] = stats[5];
  }
  if(stats[6] < 0) {
   stats[6] = 0;
   return;
  }
  if(stats[6] > stats[7]) {
   stats[6] = stats[7];
  }
 }

 /**
  * HP at or below 0 sets FLAG_DEAD before clamping; callers such as applyHit and tickSlots start
  * phase 8.
  */
 public final void addHp(int delta) {
  stats[4]+=delta;
  if(stats[4] <= 0) {
   setFlag(Action.FLAG_DEAD);
   if(this instanceof EnemyAI) {
    setFrame((short)0);
   }
  }
  clampStats();
 }

 public final void addMp(int delta) {
  stats[6]+=delta;
  clampStats();
 }

 /**
  * Moves along attrs[15] at the current frame's speed by swapping it into stats[11] and back; a
  * frame speed of 0 does not move.
  */
 public final void stepForward() {
  short speed;
  if((speed=(short)getMoveSpeed()) != 0) {
   short savedSpeed = (short)stats[11];
   stats[11] = speed;
   moveInDirection(attrs[15]);
   stats[11] = savedSpeed;
  }
 }
 public final void knockbackSlide() {
  short speed;
  if((speed=(short)getMoveSpeed()) != 0) {
   short savedSpeed = (short)stats[11];
   // Repeats moveInDirection until it returns false, sliding the unit until it is stopped.
   for(stats[11] = speed;moveInDirection(hitDirection);) {
   }
   stats[11] = savedSpeed;
  }
 }
 public final void knockbackStep() {
  short speed;
  if((speed=(short)getMoveSpeed()) != 0) {
   short savedSpeed = (short)stats[11];
   stats[11] = speed;
   moveInDirection(hitDirection);
   stats[11] = savedSpeed;
  }
 }
 /**
  * Moves along pushAngle and leaves stats[11] untouched.
  */
 public final void pushStep() {
  short speed;
  if((speed=(short)getMoveSpeed()) != 0) {
   moveBy(speed);
  }
 }
 public final void bindTarget(Action attacker, int comboStep) {
  comboCount = (byte)comboStep;
  setPushAngle(attacker.attrs[8], attacker.attrs[9], true);
 }
 // the angle points from the given position towards this unit
 public final void setPushAngle(int fromX, int fromY, boolean force) {
  pushAngle = Draw.angleOf(attrs[8]-fromX,attrs[9]-fromY);
 }

 // moves along pushAngle, clamped to the map; returns false if the map blocks the step
 public final boolean moveBy(int distance) {
  int dy = Draw.projectY(distance,pushAngle);
  int dx = Draw.projectX(distance,pushAngle);
  boolean moved = true;
  short startX = moveX = attrs[8];
  short startY = moveY = attrs[9];
  // The layer-2 mark is lifted before the move and written back at the final position, so it
  // follows the unit whether or not the step succeeds.
  int occupant = GameMap.getCell((byte)2,startX,startY);
  GameMap.setCell((byte)2,startX,startY,(byte)(-1));
  moveX += dx;
  moveY += dy;
  // Coordinates at or beyond an edge are put 8 inside it: map width 320 with x 330 gives 312.
  if(moveX <= 0) {
   moveX = 8;
  } else if(moveX >= GameMap.getWidth()) {
   moveX = (short)(GameMap.getWidth()-8);
  }
  if(moveY <= 0) {
   moveY = 8;
  } else if(moveY >= GameMap.getHeight()) {
   moveY = (short)(GameMap.getHeight()-8);
  }
  int allowed = 1;
  // A veto from blocker leaves the position unchanged but moved true, so only a nonzero map block
  // makes this return false.
  if(blocker != null && !blocker.allowsMove(this,moveX,moveY)) {
   allowed = 0;
  }
  if(allowed != 0) {
   if(GameMap.getBlock(moveX,moveY) != 0) {
    moved = false;
   } else {
    attrs[8] = moveX;
    attrs[9] = moveY;
   }
  }
  GameMap.setCell((byte)2,attrs[8],attrs[9],(byte)occupant);
  return moved;
 }

 // moves to the point (x, y), carrying this unit's mark in map layer 2
 public final void moveBy(short x, short y) {
  int occupant = GameMap.getCell((byte)2,attrs[8],attrs[9]);
  GameMap.setCell((byte)2,attrs[8],attrs[9],(byte)(-1));
  setPosition(x,y);
  GameMap.setCell((byte)2,x,y,(byte)occupant);
 }

 public final short[] getAttackBox() {
  return computeAttackBox(attrs[6], attrs[7],anim[0],attrs[8],attrs[9]);
 }

 public final short[] computeAttackBox(short frameIdx,short pathIdx, short side,short cx,short cy) {
  short[] box;
  // When attrs[15] is 1, the box is mirrored about x=0. Example: -10..4 has sum -6, shift 6,
  // giving -4..10. A box with both x values 0 is skipped.
  if((((box = Assets.sprites[frameIdx].getBox((byte)2,pathIdx,side))[0] != 0 || box[0] != box[2])) && attrs[15] == 1) {
   short shift;
   if((shift = (short)(box[0]+box[2])) < 0) {
    shift = (short)(-shift);
   }
   box[0]+=shift;
   box[2]+=shift;
  }
  // Shifts the box from frame space to the world position cx, cy.
  Draw.translate(box,cx,cy);
  return box;
 }
 /**
  * Reads the current frame's data from the sprite attrs[6], path attrs[7], frame anim[0].
  */
 public final int getKnockback() {
  return Assets.sprites[attrs[6]].getKnockback(attrs[7],anim[0]);
 }
 public final int getFrameParam() {
  return Assets.sprites[attrs[6]].getFrameParam(attrs[7],anim[0]);
 }
 public final int getMoveSpeed() {
  return Assets.sprites[attrs[6]].getMoveSpeed(attrs[7],anim[0]);
 }
 /**
  * True only while anim[1] is 0 and bit 0 of the frame flags is set.
  */
 public final boolean isStriking() {
  int flags;
  if((flags=Assets.sprites[attrs[6]].getFrameFlags(attrs[7],anim[0])) != 0 && anim[1] == 0 && (flags&1) != 0) {
   return true;
  }
  return false;
 }
 public final void tickAnim() {
  // While slot 0 is active, steps with an even timer are skipped, halving animation speed except
  // in phase 8.
  if(slotActive[0] && (slotTimer[0]&1) == 0 && attrs[3] != 8) {
   return;
  }
  super.tickAnim();
 }
 /**
  * A null text becomes the negated value: 25 gives "-25" and 0 gives "0". New entries start at age
  * 0.
  */
 public final void addFloatText(int value,String text) {
  if(text == null) {
   text = String.valueOf(-value);
  }
  int age = 0;
  floatTexts.addElement(new String[]{text,String.valueOf(age)});
 }
 // each entry is {text, age}; "-..." is damage, "0..." is a miss, anything else plain text
 public final void drawFloatTexts(Graphics g,int offsetX,int offsetY) {
  int removeIndex = 0;
  int expired = 0;
  int count = floatTexts.size();
  // Each draw ages an entry by one and raises it 4 pixels per age; damage switches from large to
  // small digits after age 3.
  for(int index=0;index < count;index++) {
   String[] entry;
   int age = Integer.parseInt((entry = (String[])floatTexts.elementAt(index))[1]);
   if(entry[0].startsWith("-")) {
    age++;
    if(age > 3) {
     // Width is centred on offsetX: "-25" gives 3*7 = 21, halved to 10.
     int halfWidth = (String.valueOf(entry[0]).length()*7)>>1;
     Draw.drawDigits(g,Game.digitsSmall,String.valueOf(entry[0]),new int[]{0,offsetX - halfWidth,offsetY - 50 - age*4 - 11,halfWidth<<1,11});
    } else {
     int halfWidth = (String.valueOf(entry[0]).length()*9)>>1;
     Draw.drawDigits(g,Game.digitsLarge,String.valueOf(entry[0]),new int[]{0,offsetX - halfWidth,offsetY - 50 - age*4 - 13,halfWidth<<1,13});
    }
   } else if(entry[0].startsWith("0")) {
    if(Game.missImage == null) {
     Game.missImage = Draw.loadImage("miss");
    }
    if(++age > 30) {
     Game.missImage = null;
    } else {
     g.drawImage(Game.missImage,offsetX - (Game.missImage.getWidth()>>1),offsetY - 50 - age*4,0);
    }
   } else if(++age > 0) {
    Draw.drawOutlinedText(g,entry[0],offsetX,offsetY - 20 - age*4,Graphics.BOTTOM | Graphics.HCENTER,15776265,0);
   }
   // Ages below 10 are stored back. Once an entry reaches 10, only the element at index 0, the
   // oldest, is removed, one per call.
   if(age < 10) {
    entry[1] = String.valueOf(age);
    floatTexts.setElementAt(entry,index);
   } else {
    expired = 1;
   }
   // Stops at the first entry that has risen less than a font height, so each newer entry waits
   // until the one before it has moved that far.
   if(age*4 < g.getFont().getHeight()) {
    break;
   }
  }
  if(expired != 0) {
   floatTexts.removeElementAt(removeIndex);
  }
 }
 /**
  * Runs only once the animation is done. The drop point is snapped to its tile corner plus 1; x 75
  * with tile width 16 gives 65. stats[35]/[36] and stats[33]/[34] are the id and chance for kinds
  * 0 and 1, and stats[31] is both the count and the id for kind 2, rolled with stats[32].
  */
 public final void spawnDrops() {
  if(isAnimDone()) {
   short dropX = (short)(attrs[8]/GameMap.getTileWidth()*GameMap.getTileWidth() + 1);
   short dropY = (short)(attrs[9]/GameMap.getTileHeight()*GameMap.getTileHeight() + 1);
   Action spawned;
   if(stats[35] > -1 && Draw.chance(stats[36]) && (spawned=Spawner.create((byte)0,stats[35])) != null) {
    spawned.setPosition(dropX,dropY);
   }
   if(stats[33] > -1 && Draw.chance(stats[34]) && (spawned=Spawner.create((byte)1,stats[33])) != null) {
    spawned.setPosition(dropX,dropY);
   }
   if(stats[31] > 0 && Draw.chance(stats[32])) {
    for(int count=0;count < stats[31];count++) {
     if((spawned=Spawner.create((byte)2,stats[31])) != null) {
      spawned.setPosition(dropX,dropY);
     }
    }
   }
  }
 }
}
