import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A piece of equipment in the bag: its id in the table and the bag slot it lies in.
 */
public final class Equipment {
    public static final String[] names = {"铁剑", "布衣", "皮靴"};
    public short equipId;
    public short slot = -1;

    /**
     * Null for an id outside the table.
     */
    public static final Equipment produceEquipment(int id) {
        if (id < 0 || id >= names.length) {
            return null;
        }
        Equipment equipment = new Equipment();
        equipment.equipId = (short) id;
        return equipment;
    }

    public final void writeTo(DataOutputStream out) throws Exception {
        out.writeShort(slot);
    }

    public final void readFrom(DataInputStream in) throws Exception {
        slot = in.readShort();
    }
}
