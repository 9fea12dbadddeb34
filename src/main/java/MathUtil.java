/**
 * Directions 0..3 (0 left, 1 right, 2 up, 3 down) and angles 0..255 (0 right, 64 down, 128 left,
 * 192 up, as Draw.projectX/projectY step on the screen).
 */
public final class MathUtil {
    private static final short[][] vectors = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
    private static final short[] angles = {128, 0, 192, 64};

    public static final short[] dirVector(int direction) {
        return vectors[direction & 3];
    }

    public static final short toAngle(short direction) {
        return angles[direction & 3];
    }

    /**
     * The angle's sector of n equal sectors, sector 0 centred on angle 0.
     */
    public static final byte toSector(int angle, int n) {
        return (byte) (((angle & 255) * n + 128) / 256 % n);
    }

    /**
     * Folds any value to a direction 0..3.
     */
    public static final int normalize(int direction) {
        return direction & 3;
    }
}
