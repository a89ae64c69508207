/*
 * Feeds input through the emulator's display access, so presses reach the canvas through the
 * emulator's event thread as a player's would, and each click or key then waits until that thread
 * has handled it, so a test can check limit right afterwards. Changes made by the game loop are
 * awaited by polling instead. Private fields of the canvas and board are read by reflection.
 */
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts WaterMid in MicroEmulator without a display, on the large device, and hands a player's
 * clicks to the game through the emulator's display.
 */
final class Phone {

    final WaterMid midlet;
    final GameCanvas canvas;
    final DisplayAccess display;

    Phone() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
                "--appclassloader", "system", "WaterMid"});
        midlet = (WaterMid) MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // The MIDlet sets its screen on its own, so the test waits for it; the cast takes the
        // first screen to be the game canvas.
        await(() -> midlet.display.getCurrent() != null);
        canvas = (GameCanvas) midlet.display.getCurrent();
    }

    /** Waits up to a minute for the condition, which the game loop makes true. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        // Polls every 20 ms and fails the test with an AssertionError after sixty seconds.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    void click(int x, int y) throws InterruptedException {
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        handled();
    }

    void key(int keyCode) throws InterruptedException {
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        handled();
    }

    /** Clicks the middle of a cell's tile. */
    void tapCell(int column, int row) throws InterruptedException {
        // Example: column 2, row 1 clicks (103, 151), which pointerPressed turns back into (76/33,
        // 43/33) = (2, 1).
        click(27 + column * 33 + 10, 108 + row * 33 + 10);
    }

    /** Taps each {x, y} once the board has settled. */
    void play(int[][] taps) throws Exception {
        for (int[] tap : taps) {
            await(() -> canvas.settled);
            tapCell(tap[0], tap[1]);
        }
    }

    /** Waits until the emulator's event thread has handed on every event put before. */
    private void handled() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        midlet.display.callSerially(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    int level() {
        return (Integer) field(canvas, "level");
    }

    int remaining() {
        return ((WaterBoard) field(canvas, "board")).remaining;
    }

    static Object field(Object owner, String name) {
        try {
            // Only fields declared on the object's own class are found; any reflective failure
            // fails the test.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
