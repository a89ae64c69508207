/*
 * Presses the right soft key, then waits for the MIDlet's game field to become null and for no
 * thread to have GameCanvas.run on its stack, so the loop has really ended.
 */
import java.util.Arrays;

import org.junit.Test;

public class ExitTest {

    @Test
    public void rightSoftKeyEndsTheMidletAndStopsTheLoop() throws Exception {
        Phone phone = new Phone();
        // Once the MIDlet has ended its event queue serves no one, so the key is not waited on
        phone.display.keyPressed(-7);
        Phone.await(() -> Phone.field(phone.midlet, "game") == null);
        Phone.await(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack ->
                Arrays.stream(stack).anyMatch(frame ->
                        frame.getClassName().equals("GameCanvas") && frame.getMethodName().equals("run"))));
    }
}
