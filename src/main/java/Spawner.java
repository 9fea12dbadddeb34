/**
 * A drop lying on the map: kind 0 a drug (a DrugTable id), kind 1 equipment (an Equipment id),
 * kind 2 gold (the id is the amount). The hero picks it up by walking onto it.
 */
public final class Spawner extends Action {
    private byte kind;
    private int id;
    private boolean touched;

    public static final Spawner create(byte kind, int id) {
        Spawner drop = new Spawner();
        drop.kind = kind;
        drop.id = id;
        drop.attrs[0] = 6;
        drop.attrs[6] = 5;
        drop.attrs[7] = kind;
        drop.init();
        Game.addActor(drop);
        return drop;
    }

    /**
     * Tries once each time the hero steps onto it; a full bag leaves it lying.
     */
    public final boolean update() {
        short[] box = getBounds();
        boolean touching = Draw.intersects(box, Game.player.getHitBox());
        if (touching && !touched) {
            boolean taken;
            switch (kind) {
                case 0:
                    taken = Game.player.addDrug(id, 1);
                    break;
                case 1:
                    taken = Game.player.addEquipment(id);
                    break;
                default:
                    taken = Game.player.addGold(id);
                    break;
            }
            if (taken) {
                setFlag(Action.FLAG_REMOVED);
            }
        }
        touched = touching;
        return false;
    }
}
