/*
 * Stand-in for the Leros target's port I/O class, not the real one. Programs are only compiled
 * against it, so that their calls to Native.rd and Native.wr compile; the compiler matches those
 * calls by owner and name and writes in and out for them. The JVM has no such ports, so on the
 * JVM each method throws.
 */
package leros;

public final class Native {
    private Native() {
    }

    /**
     * The value of the port at address.
     */
    public static int rd(int address) {
        throw new UnsupportedOperationException("Leros port I/O runs only on Leros");
    }

    /**
     * Writes value to the port at address.
     */
    public static void wr(int value, int address) {
        throw new UnsupportedOperationException("Leros port I/O runs only on Leros");
    }
}
