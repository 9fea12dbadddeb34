/*
 * Builds consumable items from the rows of DrugTable and works with them. produceDrug makes an
 * instance for a row index, and stat reads that row's columns. draw paints the icon with its count
 * and slot marker, and endEffect reverses the drug's effect. writeTo and readFrom carry the
 * per-instance fields through a data stream.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Drug {
    static {
        short[] categories = new short[] {
            0,
            1,
            2,
            3
        };
        int[] statColumns = new int[] {
            2,
            3,
            4,
            5,
            6,
            7,
            8
        };
        String[] statLabels = new String[] {
            "\u653b+",
            "\u9632+",
            "\u547d+",
            "\u9b54+",
            "\u7ecf\u9a8c+",
            "\u63d0\u5347\u6280\u80fd",
            "\u6548\u679c\u6301\u7eed\u65f6\u95f4"
        };
        String[] statColors = new String[] {
            "[/c=5666]",
            "[/c=1254]",
            "[/c=16711680]",
            "[/c=24828]",
            "[/c=25698]",
            "[/c=25698]",
            "[/c=5437048]"
        };
    }
    
    /**
     * Row index into DrugTable.stats and DrugTable.names; every stat lookup goes through it.
     */
    public short drugId;
    private String drugName;
    public short amount;
    /**
     * Negative means no slot is assigned; draw shows the slot marker only when this is 0 or more.
     */
    public byte slot;
    public short bagIndex;
    
    private Drug() {
    }
    
    /**
     * Returns null and logs for an id outside DrugTable.stats. Otherwise amount comes from stat
     * column 9, and slot and bagIndex start at -1.
     */
    public static final Drug produceDrug(int id) {
        Drug drug = null;
        if ((id >= 0) && (id < DrugTable.stats.length)) {
            drug = new Drug();
            drug.drugId = (short) id;
            drug.drugName = DrugTable.names[id];
            drug.amount = DrugTable.stats[id][9];
            drug.bagIndex = -1;
            drug.slot = -1;
        } else {
            System.out.println("error:Drug->produceDrug(int id):id is error!");
        }
        return drug;
    }
    
    // Returns Integer.MIN_VALUE for an index outside the 13 stat columns
    public final int stat(int index) {
        int value = Integer.MIN_VALUE;
        if ((index >= 0) && (index < 13)) {
            value = DrugTable.stats[drugId][index];
        }
        return value;
    }
    
    /**
     * The icon index comes from stat column 10. The count badge is an 18 by 10 box inside the
     * bottom-right corner of rect {x, y, w, h}: for {10, 20, 24, 24} it sits at (15, 34). A yellow
     * 3 by 3 square near the top-left marks an assigned slot.
     */
    public final void draw(Graphics g, short[] rect, boolean showAmount, boolean showSlot) {
        Hud.drawItemIcon(g, 0 + stat(10), rect);
        if ((amount > 0) && showAmount) {
            short[] box = new short[4];
            box[0] = (short) (rect[0] + rect[2] - 19);
            box[1] = (short) (rect[1] + rect[3] - 10);
            box[2] = 18;
            box[3] = 10;
            Hud.drawText(g, String.valueOf(amount), box, 1, Graphics.TOP | Graphics.LEFT);
        }
        if ((slot >= 0) && showSlot) {
            g.setColor(16776960);
            g.fillRect(rect[0] + 2, rect[1] + 2, 3, 3);
        }
    }
    
    public final void endEffect() {
        // stat(0) chooses how to undo. Categories 0 to 2 subtract the stat bonuses. 101 removes
        // the shield effect from the player and shows a floating text. Any other value does
        // nothing.
        switch (stat(0)) {
        case 0:
        case 1:
        case 2:
            // Categories 0 to 2 take the drug's stat bonuses back from the player's extra stats.
            // Columns whose statTypes entry is -1, or beyond stat's 13 columns, are skipped.
            for (int i = 0; i < DrugTable.stats[drugId].length; i++) {
                if (stat(i) != Integer.MIN_VALUE) {
                    short statSlot = DrugTable.statTypes[i];
                    if (statSlot != -1) {
                        Game.player.stats[statSlot] -= stat(i);
                    }
                }
            }
            break;
        case 101:
            Game.player.clearEffect(Hero.shieldEffect);
            Game.player.addFloatText(0, "\u65e0\u654c\u6548\u679c\u7ed3\u675f");
            break;
        }
    }
    
    /**
     * Writes name, amount, slot and bagIndex in this order and with these types, which readFrom
     * must match exactly; drugId is not part of the stream.
     */
    public final void writeTo(DataOutputStream out) throws Exception {
        out.writeUTF(drugName);
        out.writeShort(amount);
        out.writeByte(slot);
        out.writeShort(bagIndex);
    }
    
    public final void readFrom(DataInputStream in) throws Exception {
        drugName = in.readUTF();
        amount = in.readShort();
        slot = in.readByte();
        bagIndex = in.readShort();
    }
}
