import javax.microedition.lcdui.Graphics;

/**
 * A projectile, run as an actor: it flies from its start along an angle at its speed, lands on a
 * unit of the other side than its owner through takeShot (stats[16] its attack), and ends on
 * a hit, at a wall, off the map or when its life runs out.
 */
public final class Painter extends Action {
    public CombatUnit owner;
    private int life;
    private int angle;
    private int speed;

    /**
     * Starts a projectile of the owner's sprite and animation at (x, y), living for life ticks.
     */
    public static final Painter emit(Painter parent, int life, short sprite, int animation, int hitAnimation, short x, short y,
            int offsetX, int offsetY, int angle, int speed, int attack, CombatUnit owner, boolean homing) {
        Painter painter = new Painter();
        painter.attrs[0] = 7;
        painter.attrs[6] = sprite;
        painter.attrs[7] = (short) animation;
        painter.setPosition(x + offsetX, y + offsetY);
        painter.stats = new int[17];
        painter.stats[16] = attack;
        painter.owner = owner;
        painter.life = life;
        painter.angle = angle;
        painter.speed = speed;
        painter.init();
        Game.addActor(painter);
        return painter;
    }

    public final boolean update() {
        setPosition(attrs[8] + Draw.projectX(speed, angle), attrs[9] + Draw.projectY(speed, angle));
        short[] box = {(short) (attrs[8] - 4), (short) (attrs[9] - 4), (short) (attrs[8] + 4), (short) (attrs[9] + 4)};
        byte side = Game.teamOf[owner.attrs[0]];
        for (int i = 0; i < Game.actorCount; i++) {
            Action actor = Game.actors[i];
            if (actor instanceof CombatUnit && Game.teamOf[actor.attrs[0]] != side && !actor.hasFlag(Action.FLAG_DEAD)
                    && !actor.hasFlag(Action.FLAG_REMOVED) && Draw.intersects(box, actor.getHitBox())
                    && ((CombatUnit) actor).takeShot(this)) {
                setFlag(Action.FLAG_REMOVED);
                return true;
            }
        }
        if (--life <= 0 || GameMap.getCell((byte) 1, attrs[8], attrs[9]) != 0) {
            setFlag(Action.FLAG_REMOVED);
        }
        return true;
    }

    public final Path render(Graphics g, int x, int y) {
        g.setColor(16777215);
        g.fillRect(x - 3, y - 3, 6, 6);
        g.setColor(owner.attrs[0] == 0 ? 0x3060ff : 0xff3030);
        g.fillRect(x - 2, y - 2, 4, 4);
        return null;
    }
}
