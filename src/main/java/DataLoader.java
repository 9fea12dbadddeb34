/*
 * Reads five tables in a fixed order from the resource "f" through one DataInputStream. Each table
 * starts with a short count, then each group starts with a short count, then come fixed-width
 * records. Only tileIds and anchors are kept; the first three reads still must run, because they
 * move the stream to the later tables. Any exception is printed, and the stream is closed in
 * finally.
 */
import java.io.DataInputStream;

public final class DataLoader {
 /**
  * One row per table entry, filled with byte values widened to short.
  */
 public static short[][] tileIds;
 public static short[][][] anchors;
 public static final void load() {
  DataInputStream in = null;
  try {
   readHitBoxes(in = new DataInputStream(Draw.openResource("f")));
   readUnitStats(in);
   readFrames(in);
   tileIds = readTileRows(in);
   anchors = readAnchors(in);
  } catch(Exception e) {
   e.printStackTrace();
  } finally {
   try {
    // If opening the resource failed, in is still null; that failure, like any close failure, is
    // swallowed here.
    in.close();
   } catch(Exception e) {
   }
  }
 }
 private static short[][][] readHitBoxes(DataInputStream s) throws Exception {
  short[][][] table = new short[s.readShort()][][];
  for(int i=0,count=table.length;i < count;i++) {
   short[][] group = new short[s.readShort()][];
   for(int j=0,groupSize=group.length;j < groupSize;j++) {
    short[] entry;
    (entry=new short[3])[0] = s.readShort();
    entry[1] = s.readShort();
    entry[2] = s.readShort();
    group[j] = entry;
   }
   table[i] = group;
  }
  return table;
 }
 private static short[][][] readUnitStats(DataInputStream s) throws Exception {
  short[][][] table = new short[s.readShort()][][];
  for(int i=0,count=table.length;i < count;i++) {
   short[][] group = new short[s.readShort()][];
   for(int j=0,groupSize=group.length;j < groupSize;j++) {
    short[] entry;
    (entry=new short[14])[0] = s.readShort();
    entry[1] = s.readShort();
    entry[2] = s.readShort();
    entry[3] = s.readShort();
    // Negative degrees are first moved into 0 to 359.
    if((entry[4] = s.readShort()) < 0) {
     entry[4] += 360;
    }
    // degrees converted to a 256-step angle
    entry[4] = (short)(256 - entry[4]*256/360);
    entry[5] = s.readShort();
    entry[6] = s.readShort();
    entry[7] = s.readShort();
    entry[8] = s.readShort();
    entry[9] = s.readShort();
    entry[10] = s.readShort();
    entry[11] = s.readShort();
    entry[12] = s.readShort();
    entry[13] = s.readShort();
    group[j] = entry;
   }
   table[i] = group;
  }
  return table;
 }
 private static short[][][] readFrames(DataInputStream s) throws Exception {
  short[][][] table = new short[s.readShort()][][];
  for(int i=0,count=table.length;i < count;i++) {
   short[][] group = new short[s.readShort()][];
   for(int j=0,groupSize=group.length;j < groupSize;j++) {
    short[] entry;
    (entry=new short[5])[0] = s.readShort();
    entry[1] = s.readShort();
    entry[2] = s.readShort();
    entry[3] = s.readShort();
    entry[4] = s.readShort();
    group[j] = entry;
   }
   table[i] = group;
  }
  return table;
 }
 private static short[][] readTileRows(DataInputStream s) throws Exception {
  short[][] table = new short[s.readShort()][];
  for(int i=0,count=table.length;i < count;i++) {
   // The row holds twice the stored count, each element read as a signed byte.
   short[] row = new short[s.readShort()<<1];
   for(int j=0,rowSize=row.length;j < rowSize;j++) {
    row[j] = s.readByte();
   }
   table[i] = row;
  }
  return table;
 }
 private static short[][][] readAnchors(DataInputStream s) throws Exception {
  short[][][] table = new short[s.readShort()][][];
  for(int i=0,count=table.length;i < count;i++) {
   short[][] group = new short[s.readShort()][];
   for(int j=0,groupSize=group.length;j < groupSize;j++) {
    short[] entry;
    (entry=new short[3])[0] = s.readShort();
    entry[1] = s.readShort();
    entry[2] = s.readShort();
    group[j] = entry;
   }
   table[i] = group;
  }
  return table;
 }
}
