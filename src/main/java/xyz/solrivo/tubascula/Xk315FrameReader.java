/*
 * Turns a scale's byte stream into weights in kilograms. Bytes after '=' build a frame of at most
 * eight characters, and the next '=', CR, LF or 0x02 closes it. The decoded weight, or null if
 * decoding fails, then goes to the consumer. Stability counts runs of equal readings over time.
 */
package xyz.solrivo.tubascula;

import java.util.function.Consumer;
import java.util.regex.Pattern;

final class Xk315FrameReader {
    private static final Pattern WEIGHT =
            Pattern.compile(" *[+-]? *[0-9]+(?:\\.[0-9]+)?");
    private final StringBuilder frame = new StringBuilder(8);
    private final boolean reversed;
    private final double kgFactor;

    private boolean receiving, overflow;

    Xk315FrameReader(boolean reversed, boolean pounds) {
        this.reversed = reversed;
        this.kgFactor = pounds ? 0.45359237 : 1.0;
    }

    void accept(byte[] bytes, int count, Consumer<Double> sink) {
        for (int index = 0; index < count; index++) {
            char c = (char) (bytes[index] & 0xff);
            boolean terminal = c == '=' || c == '\r' || c == '\n' || c == 0x02;
            if (terminal) {
                if (receiving) sink.accept(decode());
                frame.setLength(0);
                overflow = false;
                // Only '=' starts a new frame, so bytes after CR, LF or 0x02 are ignored until the
                // next '='.
                receiving = c == '=';
            } else if (receiving) {
                // A ninth character marks overflow, and decode then rejects the whole frame
                // instead of truncating it.
                if (frame.length() < 8) frame.append(c);
                else overflow = true;
            }
        }
    }

    private Double decode() {
        if (overflow || frame.length() < 6) return null;
        // A reversed frame is flipped before trimming, e.g. "05.21 " becomes " 12.50".
        String text = (reversed ? new StringBuilder(frame).reverse() : frame).toString().trim();
        if (!WEIGHT.matcher(text).matches()) return null;
        double kg = Double.parseDouble(text.replace(" ", "")) * kgFactor;
        return kg >= 0 && kg <= 5_000 ? kg : null;
    }

    static final class Stability {
        private Double value;
        private int count;
        private long since;

        void update(Double next, long now) {
            // A null or changed reading restarts the run, so since holds the time of its first
            // reading.
            if (next == null || !next.equals(value)) {
                value = next;
                count = 0;
                since = now;
            }
            if (next != null) count++;
        }

        boolean isStable(long now) {
            // Stable means three equal non-null readings, with at least 600 time units since the
            // first of them.
            return count >= 3 && now - since >= 600;
        }
    }
}
