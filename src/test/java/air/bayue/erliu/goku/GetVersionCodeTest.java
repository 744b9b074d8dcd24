/*
 * Swaps System.out for a buffer while main runs, restoring it in finally even if main throws, then
 * compares the trimmed output with the version.
 */
package air.bayue.erliu.goku;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GetVersionCodeTest {

	@Test
	public void printsTheVersion() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			GetVersionCode.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("0.1.2", printed.toString().trim());
	}
}
