/*
 * Streams standard input through an Xk315FrameReader configured by the --reversed and --pounds
 * flags, and prints each weight it reports, or "--" for a null one.
 */
package xyz.solrivo.tubascula;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

final class Main {
    public static void main(String[] args) throws IOException {
        List<String> options = Arrays.asList(args);
        Xk315FrameReader reader =
                new Xk315FrameReader(options.contains("--reversed"), options.contains("--pounds"));
        Xk315FrameReader.Stability stability = new Xk315FrameReader.Stability();
        byte[] buffer = new byte[64];
        for (int count; (count = System.in.read(buffer)) != -1; ) {
            // Stability is updated before it is queried, with the same timestamp, so the newest
            // reading counts toward the " stable" suffix.
            reader.accept(buffer, count, kg -> {
                long now = System.currentTimeMillis();
                stability.update(kg, now);
                System.out.println(kg == null ? "--"
                        : String.format("%.3f kg", kg) + (stability.isStable(now) ? " stable" : ""));
            });
        }
    }
}
