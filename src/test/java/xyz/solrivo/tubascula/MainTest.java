/*
 * Runs the command-line loop end to end by swapping System.in and System.out, and checks the
 * reader and Stability directly. The read helper feeds a whole string in one accept call and
 * collects each reported value in order, nulls included.
 */
package xyz.solrivo.tubascula;

import static org.junit.Assert.*;

import java.io.*;
import java.util.*;
import org.junit.Test;

public class MainTest {
    @Test
    public void showsEachWeight() throws IOException {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream("=00.5100=abc=00.5100=".getBytes()));
            System.setOut(new PrintStream(captured, true));
            Main.main(new String[] {"--reversed"});
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        String n = System.lineSeparator();
        // The "abc" frame yields a "--" line, and the valid frame after it still reads 15.000 kg.
        assertEquals("15.000 kg" + n + "--" + n + "15.000 kg" + n, captured.toString());
    }

    private static List<Double> read(boolean pounds, String bytes) {
        List<Double> weights = new ArrayList<>();
        new Xk315FrameReader(false, pounds).accept(bytes.getBytes(), bytes.length(), weights::add);
        return weights;
    }

    @Test
    public void readerRules() {
        assertEquals(Arrays.asList(12.5, null, null, null, null),
                read(false, "=+ 012.50\r999999\n=123=123456789=12a.3456=5000.01="));
        assertEquals(4.5359237, read(true, "=0010.00\n").get(0), 1e-9);
    }

    @Test
    public void stability() {
        Xk315FrameReader.Stability stability = new Xk315FrameReader.Stability();
        stability.update(1.0, 0);
        stability.update(1.0, 100);
        // Two equal readings are not enough even much later; after a third at 200, stability is
        // expected from 600 but not at 599.
        assertFalse(stability.isStable(1000));
        stability.update(1.0, 200);
        assertFalse(stability.isStable(599));
        assertTrue(stability.isStable(600));
        stability.update(2.0, 700);
        assertFalse(stability.isStable(5000));
        // After a null, two further equal readings are again not enough.
        stability.update(null, 800);
        stability.update(2.0, 900);
        stability.update(2.0, 1000);
        assertFalse(stability.isStable(5000));
    }
}
