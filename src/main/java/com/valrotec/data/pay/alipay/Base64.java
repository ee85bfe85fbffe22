/*
 * Encodes bytes as standard Base64 text with '=' padding, using lookup tables built once in the
 * static initializer.
 */
package com.valrotec.data.pay.alipay;

public final class Base64
{
	private static char[] ENCODE_TABLE = new char[64];
	/**
	 * Maps ASCII codes to 6-bit values, with -1 for every character outside the Base64 alphabet.
	 */
	private static byte[] DECODE_TABLE = new byte[128];
	private static char PAD = '=';

	static
	{
		for( int i = 0; i < DECODE_TABLE.length; i++ )
		{
			DECODE_TABLE[i] = -1;
		}
		for( int i = 'Z'; i >= 'A'; i-- )
		{
			DECODE_TABLE[i] = (byte) (i - 'A');
		}

		for( int i = 'z'; i >= 'a'; i-- )
		{
			DECODE_TABLE[i] = (byte) (26 + i - 'a');
		}

		for( int i = '9'; i >= '0'; i-- )
		{
			DECODE_TABLE[i] = (byte) (52 + i - '0');
		}

		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;

		for( int i = 0; i <= 25; i++ )
		{
			ENCODE_TABLE[i] = (char) ('A' + i);
		}

		for( int i = 0, j = 0; i <= 25; i++, j++ )
		{
			ENCODE_TABLE[26 + i] = (char) ('a' + j);
		}

		for( int i = 0, j = 0; i <= 9; i++, j++ )
		{
			ENCODE_TABLE[26 + 26 + i] = (char) ('0' + j);
		}
		ENCODE_TABLE[62] = '+';
		ENCODE_TABLE[63] = '/';
	}

	public static String encode(byte[] data)
	{
		char[] out;
		if( data == null )
		{
			return null;
		}
		else
		{
			int len = data.length;

			if( len == 0 )
			{
				return "";
			}

			int len2;

			// Output holds four chars for each started 3-byte group. For example, len 4 gives 32
			// bits and 32 % 24 = 8, so the result is (1 + 1) * 4 = 8 chars.
			len2 = len * 8 % 24 == 0 ? len * 8 / 24 * 4 : (len * 8 / 24 + 1) * 4;

			out = new char[len2];
			int index = 0, i;
			for( i = 0; i < len * 8 / 24; i++ )
			{
				byte a0 = data[index++];
				byte a1 = data[index++];
				byte a2 = data[index++];

				// b0 keeps the low four bits of the second byte and b1 the low two bits of the
				// first byte; they become the high bits of the third and second output digits.
				byte b0 = (byte) (a1 & 15);
				byte b1 = (byte) (a0 & 3);

				// clear the sign-extended high bits of negative bytes
				byte c0 = (a0 & -128) == 0 ? (byte) (a0 >> 2) : (byte) (a0 >> 2 ^ 192);
				// Example: for a1 = -1, (a1 >> 4) ^ 240 cast to byte gives 15.
				byte c1 = (a1 & -128) == 0 ? (byte) (a1 >> 4) : (byte) (a1 >> 4 ^ 240);
				byte c2 = (a2 & -128) == 0 ? (byte) (a2 >> 6) : (byte) (a2 >> 6 ^ 252);

				out[i * 4] = (char) ENCODE_TABLE[c0];
				out[i * 4 + 1] = (char) ENCODE_TABLE[c1 | b1 << 4];
				out[i * 4 + 2] = (char) ENCODE_TABLE[c2 | b0 << 2];
				out[i * 4 + 3] = (char) ENCODE_TABLE[a2 & 63];
			}

			// The remainder is 0, 8 or 16 bits. With 0 there is no tail; 8 yields two digits plus
			// two pads, and 16 yields three digits plus one pad.
			int current = len * 8 % 24;

			if( current == 8 )
			{
				byte a0 = data[index];
				byte b1 = (byte) (a0 & 3);
				byte c0 = (a0 & -128) == 0 ? (byte) (a0 >> 2) : (byte) (a0 >> 2 ^ 192);

				out[len2 - 4] = (char) ENCODE_TABLE[c0];
				out[len2 - 3] = (char) ENCODE_TABLE[b1 << 4];
				out[len2 - 2] = PAD;
				out[len2 - 1] = PAD;
			}
			else if( current == 16 )
			{
				byte a0 = data[index];
				byte a1 = data[index + 1];
				byte b0 = (byte) (a1 & 15);
				byte b1 = (byte) (a0 & 3);
				byte c0 = (a0 & -128) == 0 ? (byte) (a0 >> 2) : (byte) (a0 >> 2 ^ 192);
				byte c1 = (a1 & -128) == 0 ? (byte) (a1 >> 4) : (byte) (a1 >> 4 ^ 240);

				out[len2 - 4] = (char) ENCODE_TABLE[c0];
				out[len2 - 3] = (char) ENCODE_TABLE[c1 | b1 << 4];
				out[len2 - 2] = (char) ENCODE_TABLE[b0 << 2];
				out[len2 - 1] = PAD;
			}

			return new String(out);
		}
	}
}
