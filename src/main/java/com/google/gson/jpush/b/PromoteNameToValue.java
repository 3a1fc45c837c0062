/*
 * Moves a reader from one peeked state to another. A reader of type h hands the work to its o().
 * Any other reader has its cached state in field i remapped 13 to 9, 12 to 8 and 14 to 10, and
 * every other state throws an IllegalStateException. The message for that exception is assembled
 * from the fragments decoded once in the static block.
 */
package com.google.gson.jpush.b;

import com.google.gson.jpush.internal.a.h;
import com.google.gson.jpush.internal.u_2;

final class PromoteNameToValue extends u_2  {
    private static final String[] decoded;

    // XOR-decodes the message fragments with a repeating five-value key
    static {
        final String[] encoded = { "", "", "", "" };
        final String[] p = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            final char c[] = encoded[index].toCharArray();
            for (int pos = 0; pos < c.length; pos++) {
                c[pos] = (char) (c[pos] ^ ((pos % 5) != 0 ? ((pos % 5) != 1 ? ((pos % 5) != 2 ? ((pos % 5) != 3 ? 51 : 95) : 127) : 21) : 24));
            }
            // Each decoded fragment is interned and stored by index for the exception message.
            p[index] = new String(c).intern();
        }
        decoded = p;
    }

    public final void a(final a JsonReader) {
        if (JsonReader instanceof h) {
            h _reader = (h) JsonReader;
            _reader.o();
            return;
        }

        int p = JsonReader.i;
        // A state of 0 means none is cached yet, so it is computed through access$4100 before the
        // checks.
        if (p == 0) {
            p = a.access$4100(JsonReader);
        }
        if (p == 13) {
            JsonReader.i = 9;
        } else if (p == 12) {
            JsonReader.i = 8;
        } else if (p == 14) {
            JsonReader.i = 10;
        } else {
            // The message interleaves the fragments at indices 0, 2, 3 and 1 with the results of
            // f(), access$4200, u() and q(), in that order.
            throw new IllegalStateException(new StringBuilder(decoded[0]).append(JsonReader.f()).append(decoded[2]).append(a.access$4200(JsonReader)).append(decoded[3]).append(JsonReader.u()).append(decoded[1]).append(JsonReader.q()).toString());
        }
    }
}
