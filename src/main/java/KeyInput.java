/*
 * Turns raw key codes into bitmasks and tracks, once per update call, which bits are held, newly
 * pressed and double tapped. update takes its input either from a six-slot ring buffer or, after
 * loadScript, from a queue of four-value script entries that it consumes one frame at a time,
 * leaving scripted mode when the queue empties. isHeld, isPressed and isDoubleTapped read the
 * static state the latest update left, so update must run before them each frame; reset clears
 * that state but leaves the script queue alone.
 */
import java.util.Vector;

public final class KeyInput {
    private static int lastKeys;
    private static int pressed;
    private static int doubleTapped;
    private static int lastPress;
    private static int framesSincePress;
    public static int keyState;
    /**
     * Ring buffer of six key masks; bufferRead equal to bufferWrite means it is empty.
     */
    private static int[] keyBuffer = new int[6];
    private static int bufferWrite;
    private static int bufferRead;
    private static Vector scriptQueue = new Vector();
    private static boolean scripted;

    public static final void reset() {
        lastKeys = 0;
        pressed = 0;
        doubleTapped = 0;
        lastPress = 0;
        framesSincePress = 0;
        keyState = 0;

        for (int index = 0; index < 6; ++index) {
            keyBuffer[index] = 0;
        }

        bufferRead = 0;
        bufferWrite = 0;
    }

    /**
     * With the buffer empty the current keyState is returned instead; otherwise the read index
     * wraps, so after slot 5 it goes back to 0.
     */
    private static int pollBuffer() {
        if (bufferWrite == bufferRead) {
            return keyState;
        } else {
            int key = keyBuffer[bufferRead];
            bufferRead = (bufferRead + 1) % 6;
            return key;
        }
    }

    public static final void update() {
        if (scripted) {
            if (scriptQueue.size() == 0) {
                scripted = false;
                if (Game.state == 8) {
                    Game.setState(Game.state);
                }

            } else {
                // Scripted input entries come in groups of four: key code, mode, frame count, repeat count.
                int frames = Integer.parseInt((String) scriptQueue.elementAt(2));
                int mode = Integer.parseInt((String) scriptQueue.elementAt(1));
                int repeats = Integer.parseInt((String) scriptQueue.elementAt(3));
                int bit;
                int keys = bit = keyToBit(Integer.parseInt((String) scriptQueue.elementAt(0)));
                // Removing the bit from lastKeys makes the key register as a fresh press below
                // even if it was held last frame.
                if (mode == 2) {
                    lastKeys &= ~bit;
                    keyState &= ~bit;
                }

                if (frames == 0) {
                    keys &= ~bit;
                    // Each repeat spends one update in which all input is reset and the count
                    // drops by one; with repeats 2 the group survives two more updates and is
                    // removed on the third.
                    if (repeats > 0) {
                        reset();
                        scriptQueue.removeElementAt(3);
                        scriptQueue.insertElementAt(String.valueOf(repeats - 1), 3);
                        return;
                    }

                    // Removing from the highest index down keeps indexes 0 to 2 pointing at the
                    // same entries.
                    scriptQueue.removeElementAt(3);
                    scriptQueue.removeElementAt(2);
                    scriptQueue.removeElementAt(1);
                    scriptQueue.removeElementAt(0);
                } else if (frames > 0) {
                    --frames;
                    scriptQueue.removeElementAt(2);
                    scriptQueue.insertElementAt(String.valueOf(frames), 2);
                }

                // Only bits that were up last frame count as pressed: lastKeys 1 and keys 3 give
                // pressed 2.
                pressed = ~lastKeys & keys;
                lastKeys = keys;
                keyState = keys;
            }
        } else {
            int key = pollBuffer();
            pressed = ~lastKeys & key;
            lastKeys = key;
        }

        ++framesSincePress;
        // The same key pressed again within five frames counts as a double press.
        if (pressed != 0) {
            // The whole mask must match the earlier press; since a first press resets
            // framesSincePress to 0, a repeat one to four updates later counts, while one five
            // updates later starts a new sequence.
            if (lastPress != 0 && framesSincePress < 5 && lastPress == pressed) {
                doubleTapped = pressed;
                lastPress = 0;
            } else {
                framesSincePress = 0;
                doubleTapped = 0;
                lastPress = pressed;
            }
        } else if (doubleTapped != 0) {
            // A double tap is reported only until the next update without a press.
            doubleTapped = 0;
        }

    }

    /**
     * Negative codes are looked up by their absolute value, so -53 maps like 53 to 16384;
     * unmatched codes return -1.
     */
    public static final int keyToBit(int keyCode) {
        if (keyCode < 0) {
            keyCode = -1 * keyCode;
        }

        switch (keyCode) {
            case -1:
                return 32768;
            case 1:
            case 50:
                return 1;
            case 2:
            case 8:
            case 56:
                return 2;
            case 3:
            case 52:
                return 4;
            case 4:
            case 54:
                return 8;
            case 5:
            case 53:
                return 16384;
            case 6:
                return 4096;
            case 7:
                return 8192;
            case 9:
            case 57:
                return 512;
            case 35:
                return 2048;
            case 42:
                return 1024;
            case 48:
                return 16;
            case 49:
                return 32;
            case 51:
                return 64;
            case 55:
                return 256;
            default:
                return -1;
        }
    }

    /**
     * update assigns keyState only in scripted mode.
     */
    public static final boolean isHeld(int bit) {
        if ((keyState & bit) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static final boolean hasAnyPressed() {
        if (pressed != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static final boolean isDoubleTapped(int bit) {
        if ((doubleTapped & bit) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A bit of 0 asks whether nothing at all was pressed this update.
     */
    public static final boolean isPressed(int bit) {
        if (bit == 0 && pressed == 0) {
            return true;
        } else if ((pressed & bit) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike keyToBit, this gives 0 while a script runs and for unknown codes, does not fold
     * negative codes, and leaves codes 8 and 9 unmapped.
     */
    public static final int mapKeyCode(int keyCode) {
        if (scripted) {
            return 0;
        } else {
            switch (keyCode) {
                case -1:
                    return 32768;
                case 1:
                case 50:
                    return 1;
                case 2:
                case 56:
                    return 2;
                case 3:
                case 52:
                    return 4;
                case 4:
                case 54:
                    return 8;
                case 5:
                case 53:
                    return 16384;
                case 6:
                    return 4096;
                case 7:
                    return 8192;
                case 35:
                    return 2048;
                case 42:
                    return 1024;
                case 48:
                    return 16;
                case 49:
                    return 32;
                case 51:
                    return 64;
                case 55:
                    return 256;
                case 57:
                    return 512;
                default:
                    return 0;
            }
        }
    }

    /**
     * Values are appended after any queued entries, so the array length should be a multiple of
     * four to keep update's groups aligned.
     */
    public static final void loadScript(int[] script) {
        scripted = true;
        for (int index = 0; index < script.length; ++index) {
            scriptQueue.addElement(String.valueOf(script[index]));
        }

    }
}
