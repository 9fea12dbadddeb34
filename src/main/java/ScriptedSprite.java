/*
 * Drives a sprite from script parameters held in stats[37..45]. Each postUpdate runs updateScript,
 * which evaluates the trigger selected by stats[37] until it sets finished, and then calls
 * setupMove. setupMove arms up to three activities: a pathfinder waypoint at stats[43], stats[44],
 * advanced by updatePath; a pending animation move from stats[42], checked after each render; and
 * a tile route from stats[45], stepped by update while in state 9. doneFlags gathers the waypoint
 * and pending-move completions, and once both are set stats[38] decides whether FLAG_SCRIPT_DONE
 * is raised.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Script parameters are copied from attrs[16..24] into stats[37..45] at init. doneFlags bit 1 marks
 * the waypoint done and bit 2 the pending move done.
 */
public abstract class ScriptedSprite extends CombatUnit {
   /**
    * -1 means no delay is armed; a positive value is counted down by one on each updateScript
    * call.
    */
   private int stepDelay = -1;
   /**
    * Set when the trigger fires or its delay expires, and also by onDeath; while it is true,
    * updateScript skips trigger evaluation.
    */
   public boolean finished = false;
   private boolean hasPendingMove = false;
   private boolean hasWaypoint = false;
   private Path pathNode = null;
   private int doneFlags = 0;
   private boolean started = false;
   /**
    * Allocated by beginMove. Slots: 0 segment index, 1 segment count, 2 repeats left, 3 offset
    * step, 4 offset row, 5 and 6 tile-centre origin, 7 and 8 per-call velocity, 9 end flag, 10
    * saved attrs[7], 11 animation frame.
    */
   private short[] moveState;

   public void init() {
      super.init();
      this.stats[37] = this.attrs[16];
      this.stats[38] = this.attrs[17];
      this.stats[39] = this.attrs[18];
      this.stats[40] = this.attrs[19];
      this.stats[41] = this.attrs[20];
      this.stats[42] = this.attrs[21];
      this.stats[43] = this.attrs[22];
      this.stats[44] = this.attrs[23];
      this.stats[45] = this.attrs[24];
   }

   public Path render(Graphics g, int x, int y) {
      Path result = super.render(g, x, y);

      // Arrival is checked after the base render, so it sees the drawnSprite and anim from this
      // frame.
      if(this.hasPendingMove) {
         this.checkArrival();
      }

      return result;
   }

   public final void updateScript() {
      // When both moves are done, only stats[38] is consulted from then on.
      if(this.doneFlags == 3) {
         if(this.stats[38] == 1) {
            this.setFlag(Action.FLAG_SCRIPT_DONE);
         }

      } else {
         if(!this.finished) {
            // A running delay counts down, sets finished and starts the move on reaching zero. It
            // returns early so the trigger is not evaluated again while waiting.
            if(this.stepDelay > 0) {
               --this.stepDelay;
               if(this.stepDelay <= 0) {
                  this.finished = true;
                  this.setupMove();
               }

               return;
            }

            Action other;
            // stats[37] selects the trigger. 0 fires at once. 1 waits for entity stats[40] to be
            // of unit kind 98 in state 3. 2 waits for the bounds to meet Screen.range. 3 waits for
            // that entity's FLAG_TRIGGER. 4 starts a delay. 5 waits for switch stats[39] to be
            // non-negative. 6 never fires.
            switch(this.stats[37]) {
            case 0:
               this.finished = true;
               break;
            case 1:
               if((other = (ScriptedSprite)Game.findEntity(this.stats[40])) != null && Game.unitKinds[other.attrs[0]] == 98 && other.attrs[3] == 3) {
                  if(this.stats[39] > 0) {
                     // The cast keeps only the low 16 bits of stats[39].
                     this.stepDelay = (short)this.stats[39];
                  } else {
                     this.finished = true;
                  }
               }
               break;
            case 2:
               if(Draw.intersects(Screen.range, this.getBounds())) {
                  this.finished = true;
               }
               break;
            case 3:
               if((other = (ScriptedSprite)Game.findEntity(this.stats[40])) != null && other.hasFlag(Action.FLAG_TRIGGER)) {
                  this.finished = true;
               }
               break;
            case 4:
               // With stats[39] = 3, the next three calls count the delay down to 2, 1 and 0, and
               // the third call sets finished and calls setupMove. A value of 0 or below never
               // fires, because the following call comes back into this case.
               this.stepDelay = this.stats[39];
               break;
            case 5:
               // stats[39] must be a valid index into Game.switchStates.
               if(Game.switchStates[this.stats[39]] >= 0) {
                  this.finished = true;
               }
               break;
            case 6:
               this.finished = false;
               break;
            default:
               break;
            }

            if(this.finished) {
               this.setupMove();
            }

         }
      }
   }

   public final void setupMove() {
      // A waypoint needs both coordinates non-negative; without one, bit 1 is set straight away.
      this.hasWaypoint = this.stats[43] > -1 && this.stats[44] > -1;
      if(!this.hasWaypoint) {
         this.doneFlags |= 1;
      }

      // A stats[42] of -1 means no pending move, which sets bit 2 immediately.
      this.hasPendingMove = this.stats[42] > -1;
      if(this.hasPendingMove) {
         this.setAnimFrame((short)this.stats[42]);
         this.setFlag(Action.FLAG_MOVE);
      } else {
         this.doneFlags |= 2;
      }

      // started keeps the route from being restarted if setupMove runs again; a stats[45] of -1
      // means there is no route.
      if(!this.started && this.stats[45] > -1) {
         this.beginMove(this.stats[45]);
         this.onPhase((short)9);
         this.started = true;
      }

   }

   public final void updateWaypoint() {
      this.updatePath();
   }

   public final void updatePath() {
      if(this.hasWaypoint) {
         // Created on first use; onDeath nulls it, so a later call builds a fresh one.
         if(this.pathfinder == null) {
            this.pathfinder = new Pathfinder();
         }

         this.pathfinder.goalX = this.stats[43];
         this.pathfinder.goalY = this.stats[44];
         // The path is rebuilt from the current position, shifted by the screen offsets, until the
         // stored path reaches the goal. Then FLAG_MOVE is set, the waypoint is dropped and bit 1
         // is marked.
         if(this.pathNode == null || !this.pathNode.reaches(this.stats[44], this.pathfinder.getGoal())) {
            this.pathfinder.setStart(this.attrs[8] - Screen.offsetX(), this.attrs[9] - Screen.offsetY());
            this.pathNode = this.pathfinder.build();
         } else {
            this.setFlag(Action.FLAG_MOVE);
            this.hasWaypoint = false;
            this.doneFlags |= 1;
         }
      }

   }

   private void checkArrival() {
      Path p = this.drawnSprite;
      // A missing drawnSprite also counts as arrival.
      if(p != null && p.reaches(this.stats[42], this.anim) || p == null) {
         this.hasPendingMove = false;
         this.doneFlags |= 2;
      }

   }

   public boolean update() {
      boolean result;
      if(!(result = super.update())) {
         // State 9 is stepped only when the base update returns false; stepMove does nothing until
         // beginMove has allocated moveState.
         switch(this.attrs[3]) {
         case 9:
            this.stepMove();
            result = true;
         default:
         }
      }

      return result;
   }

   public final void postUpdate() {
      super.postUpdate();
      // The script is evaluated after the base post-update on each call.
      this.updateScript();
   }

   public void onDeath() {
      super.onDeath();
      // finished acts as a once-only guard here: the idle-time reset and screen refresh happen on
      // the first call after the death animation ends.
      if(this.isAnimDone() && !this.finished) {
         this.finished = true;
         Game.idleTime = 0L;
         if(Screen.current != null) {
            Screen.current.refresh();
         }
      }

      // The pathfinder is released on every call, even before the animation is done.
      this.pathfinder = null;
   }

   public final void beginMove(int route) {
      if(this.moveState == null) {
         this.moveState = new short[12];
      }

      // The route starts at segment 0 on offset step 1; column 1 of the segment row then gives its
      // repeat count.
      this.setMoveSegment(route, 0, 1);
      this.moveState[2] = Routes.routes[route][this.moveState[0]][1];
      this.moveState[9] = 0;
      // Slot 10 keeps attrs[7], and clearing slot 9 marks the route as not yet ended.
      this.moveState[10] = this.attrs[7];
   }

   public final void setMoveSegment(int route, int segment, int step) {
      this.moveState[1] = (short)Routes.routes[route].length;
      this.moveState[0] = (short)segment;
      this.moveState[4] = Routes.routes[route][this.moveState[0]][0];
      this.moveState[3] = (short)step;
      // snap the current position to the centre of its tile
      this.moveState[5] = (short)(this.attrs[8] / GameMap.getTileWidth() * GameMap.getTileWidth() + (GameMap.getTileWidth() >> 1));
      this.moveState[6] = (short)(this.attrs[9] / GameMap.getTileHeight() * GameMap.getTileHeight() + (GameMap.getTileHeight() >> 1));
      // The step target is the tile centre plus the offset pair at index step*2 in the row chosen
      // by column 0 of the segment. For example, step 1 reads offsets[row][2] and offsets[row][3].
      int px = this.moveState[5] + Routes.offsets[this.moveState[4]][this.moveState[3] << 1];
      int py = this.moveState[6] + Routes.offsets[this.moveState[4]][(this.moveState[3] << 1) + 1];
      short direction;
      // A bearing of 15 leaves the current facing unchanged.
      if((direction = (short)this.bearingTo(px, py, 0)) != 15) {
         this.setDirection(direction);
      }

      int tileX = px / GameMap.getTileWidth() * GameMap.getTileWidth() + (GameMap.getTileWidth() >> 1);
      int tileY = py / GameMap.getTileHeight() * GameMap.getTileHeight() + (GameMap.getTileHeight() >> 1);
      // The y difference is negated before taking the angle, and the projected y is negated back.
      // Slots 7 and 8 therefore hold a per-call move toward the target tile centre whose length
      // comes from stats[11].
      int angle = Draw.angleOf(tileX - this.attrs[8], -(tileY - this.attrs[9]));
      this.moveState[7] = (short)Draw.projectX(this.stats[11], angle);
      this.moveState[8] = (short)(-Draw.projectY(this.stats[11], angle));
      // Column 2 of the segment row gives the frame that stepMove enforces; the row is read from
      // stats[45], not from the route argument.
      this.moveState[11] = Routes.routes[this.stats[45]][this.moveState[0]][2];
   }

   public final void stepMove() {
      if(this.moveState == null) {
         return;
      }

      if(this.attrs[7] != this.moveState[11]) {
         this.setAnimFrame(this.moveState[11]);
      }

      short[][] offsets = Routes.offsets;
      int reached = 0;
      // sx and sy are the current step's target, and the tile that contains them is compared with
      // the tile after moving.
      int sx = this.moveState[5] + offsets[this.moveState[4]][this.moveState[3] << 1];
      int sy = this.moveState[6] + offsets[this.moveState[4]][(this.moveState[3] << 1) + 1];
      int tx0 = sx / GameMap.getTileWidth();
      int ty0 = sy / GameMap.getTileHeight();
      short oldX = this.attrs[8];
      short oldY = this.attrs[9];
      // The layer-2 cell value is lifted off the old position and written back at the new or
      // restored position, so it travels with the sprite.
      int saved = GameMap.getCell((byte)2, oldX, oldY);
      GameMap.setCell((byte)2, oldX, oldY, (byte)-1);
      this.attrs[8] += this.moveState[7];
      this.attrs[9] += this.moveState[8];
      // step back when the new position is blocked
      if(GameMap.getBlock(this.attrs[8], this.attrs[9]) != 0) {
         this.attrs[8] = oldX;
         this.attrs[9] = oldY;
      }

      GameMap.setCell((byte)2, this.attrs[8], this.attrs[9], (byte)saved);
      int tx = this.attrs[8] / GameMap.getTileWidth();
      int ty = this.attrs[9] / GameMap.getTileHeight();
      if(tx == tx0 && ty == ty0) {
         reached = 1;
      }

      if(reached != 0) {
         // For example, a row of 6 values has 3 pairs. Steps 1 and 2 run, and after step 2 the
         // segment either repeats from step 1 or moves on once its repeat count reaches 0.
         int cols = offsets[this.moveState[4]].length >> 1;
         // After the last offset pair, the repeat count is spent. The next segment then starts with
         // its own repeat count, or the end flag is set after the final segment.
         if(this.moveState[3] + 1 >= cols) {
            if(--this.moveState[2] <= 0) {
               if(this.moveState[0] + 1 >= this.moveState[1]) {
                  this.moveState[9] = 1;
               } else {
                  this.setMoveSegment(this.stats[45], this.moveState[0] + 1, 1);
                  this.moveState[2] = Routes.routes[this.stats[45]][this.moveState[0]][1];
               }
            } else {
               this.setMoveSegment(this.stats[45], this.moveState[0], 1);
            }
         } else {
            this.setMoveSegment(this.stats[45], this.moveState[0], this.moveState[3] + 1);
         }
      }

      // At the route's end, once the animation is done, the unit clears its route and goes to phase 0.
      if(this.moveState[9] == 1 && this.isAnimDone()) {
         this.stats[45] = -1;
         this.onPhase((short)0);
      }

   }
}
