/**
 * Specializes the scripted sprite by copying a fixed set of attrs entries into its stats array
 * after the base init has run. update calls the death hook when stats[4] is 0 or below outside
 * state 8, and it handles states 10 and 11 only when the base update returns false. The idle and
 * leave hooks switch to phase 5 when the player's position lies inside this sprite's bounds.
 * onAttack advances anim[1] by the frame parameter before acting. On a hit frame it either emits a
 * three-shot fan once per unit, when stats[51] is nonzero, or calls tryHit on each unit.
 */
public final class HeroSprite extends ScriptedSprite {
   public final void init() {
      // stats must exist before super.init, which writes stats[37..45].
      this.stats = new int[56];
      super.init();
      // These copies run after super.init, and none of the target slots fall in 37..45, so the
      // script parameters copied by the base are not overwritten.
      this.stats[12] = this.attrs[34];
      this.stats[13] = this.attrs[35];
      // stats[4] and stats[5] both start from attrs[26], so the death check in update compares
      // against a value that begins equal to stats[5].
      this.stats[4] = this.stats[5] = this.attrs[26];
      this.stats[9] = this.attrs[27];
      this.stats[49] = this.attrs[48];
      this.stats[51] = this.attrs[40];
      this.stats[50] = this.attrs[41];
      this.stats[15] = this.attrs[30];
      this.stats[16] = this.attrs[29];
      this.stats[14] = this.attrs[28];
      this.stats[46] = this.attrs[36];
      this.stats[47] = this.attrs[38];
      this.stats[48] = this.attrs[39];
      this.stats[52] = this.attrs[49];
      this.stats[53] = this.attrs[50];
      this.stats[54] = this.attrs[51];
      this.stats[55] = this.attrs[52];
      this.stats[33] = this.attrs[42];
      this.stats[34] = this.attrs[43];
      this.stats[31] = this.attrs[44];
      this.stats[32] = this.attrs[45];
      this.stats[35] = this.attrs[46];
      this.stats[36] = this.attrs[47];
      this.stats[17] = this.attrs[32];
      this.stats[18] = this.attrs[33];
   }

   public final boolean update() {
      // Death fires when stats[4] drops to 0 or below, except in state 8.
      if(this.attrs[3] != 8 && this.stats[4] <= 0) {
         this.onDeath();
      }

      boolean result;
      // A true result means the base update handled the current state, and then nothing here runs.
      if(!(result = super.update())) {
         switch(this.attrs[3]) {
         // Case 10 falls through into case 11, so both states end with result true; state 10 also
         // returns to phase 0 once its animation has finished.
         case 10:
            this.finishIfReady();
            result = true;
         case 11:
            result = true;
         default:
         }
      }

      return result;
   }

   public final void onIdle() {
      this.checkPlayerInBounds();
   }

   public final void onLeave() {
      this.checkPlayerInBounds();
   }

   private void checkPlayerInBounds() {
      short[] box = this.getBounds();
      // The player's attrs[8] and attrs[9] are tested as a point against the four values returned
      // by getBounds.
      if(Draw.contains(Game.player.attrs[8], Game.player.attrs[9], box[0], box[1], box[2], box[3])) {
         this.onPhase((short)5);
      }

   }

   private void finishIfReady() {
      if(this.isAnimDone()) {
         this.onPhase((short)0);
      }

   }

   public final void onAttack() {
      super.onAttack();
      // anim[1] is advanced only while acted is false and the frame parameter is positive.
      if(!this.acted && this.getFrameParam() > 0) {
         this.anim[1] += this.getFrameParam();
      }

      if(this.isHitFrame()) {
         // The fan below is emitted once for each entry in Game.units.
         for(int idx = 0; idx < Game.units.length; ++idx) {
            int angle;
            if(this.stats[51] != 0) {
               short[] box = this.getAttackBox();
               short center = MathUtil.toAngle(this.attrs[15]);

               // three shots fanned around the facing angle, wrapped to 0..255
               for(int offset = -1; offset <= 1; ++offset) {
                  // Wrapping adds or subtracts 256. For example, centre 8 with offset -1 gives -8
                  // + 256 = 248, and centre 250 with offset +1 gives 266 - 256 = 10.
                  if((angle = center + 16 * offset) < 0) {
                     angle += 256;
                  }

                  if(angle > 255) {
                     angle -= 256;
                  }

                  short sector = MathUtil.toSector(angle, 16);
                  // Each shot passes 7 plus its sector, the attack box's first two values, the
                  // wrapped angle and stats[12], with this sprite as the source.
                  Painter.emit(null, 5, this.attrs[6], 7 + sector, 6, box[0], box[1], 0, 0, angle, 8, this.stats[12], this, false);
               }
            } else if(this.tryHit(Game.units[idx])) {
               ;
            }
         }
      }

   }

   public final void onHurt() {
      // The hurt state holds until its animation completes, then moves to phase 5.
      if(this.isAnimDone()) {
         this.onPhase((short)5);
      }

   }

   public final void onDeath() {
      super.onDeath();
   }

   public HeroSprite() {
      // Each instance points at the shared static frameTable array.
      this.frames = frameTable;
   }

   public static final short[][] frameTable = new short[][]{{0}, new short[]{0}, new short[0], new short[0], new short[0], {3}, {4}, new short[0], {5}, {1}, {0}, {1}, {2}};
}
