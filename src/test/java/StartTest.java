import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    /**
     * Started as MicroEmulator starts it, the splash, logos and credits end in the title menu; its
     * exit item leads through the exit screens 3 and 4 to the end.
     */
    @Test
    public void openingEndsInTitleAndExitEndsTheMidlet() throws Exception {
        TestDevice.install();
        TestDevice.launch();
        boolean logos = false;
        for (int i = 0; i < 200 && Game.state != 2; i++) {
            TestDevice.frame();
            logos |= Game.state == 1;
        }
        assertTrue(logos);
        assertEquals(2, Game.state);
        TestDevice.press(-2);
        TestDevice.press(-2);
        TestDevice.press(-5);
        assertEquals(3, Game.state);
        assertTrue(Game.paused);
        // 否 (left soft key) goes back to the title.
        TestDevice.press(-6);
        assertEquals(2, Game.state);
        TestDevice.press(-5);
        // 是 (right soft key) leads to screen 4, whose keys end the MIDlet.
        TestDevice.press(-7);
        assertEquals(3, Game.state);
        TestDevice.press(-7);
        assertTrue(!Game.paused);
        assertTrue(!TestDevice.screen.running);
    }
}
