/*
 * Round-trips every 16-bit sample through the mu-law codec and checks the tolerance and a few
 * fixed codes.
 */
package org.obvelia.codecs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** G.711 mu-law codec. */
public class UlawTest {

	/** Known codes, and every sample back within half its segment's step (clipped at 32635). */
	@Test
	public void encodesAndDecodesWithinQuantisation() {
		Codec c = new ulaw();
		c.init();
		int n = 65536;
		short[] lin = new short[n], back = new short[n];
		byte[] u = new byte[n];
		for (int i = 0; i < n; i++) {
			lin[i] = (short) (i - 32768);
		}
		assertEquals(n, c.encode(lin, 0, u, n));
		assertEquals(n, c.decode(u, back, n));
		for (int i = 0; i < n; i++) {
			// Bits 4 to 6 of the complemented code give the segment. The tolerance is 4 at segment
			// 0 and 512 at segment 7, measured against the input clipped to ±32635.
			int x = Math.max(-32635, Math.min(32635, lin[i])), seg = (~u[i] >> 4) & 7;
			assertTrue(lin[i] + " -> " + back[i], Math.abs(back[i] - x) <= 4 << seg);
		}
		assertEquals(0xFF, u[32768] & 0xFF);
		assertEquals(0x7F, u[32767] & 0xFF);
		assertEquals(0x80, u[n - 1] & 0xFF);
		assertEquals(0x00, u[0] & 0xFF);
		assertEquals(32124, back[n - 1]);
		assertEquals(-32124, back[0]);
		byte[] one = new byte[1];
		// Offset 32768 + 1000 encodes the single sample 1000.
		c.encode(lin, 32768 + 1000, one, 1);
		assertEquals(0xCE, one[0] & 0xFF);
	}
}
