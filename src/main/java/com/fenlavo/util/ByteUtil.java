package com.fenlavo.util;

/**
 * 
 * @brief Utility class including methods for use in bit operations.
 *
 */
public class ByteUtil {

	/**
	 * @fn public static int BE32(byte b[], int nAddress)
	 * @brief nAddress in byte array of b[] changed to a 32-bit unsigned big-endian integer
	 * @param b[] input byte array
	 * @param nAddress address in byte array b[]
	 * @return the 32-bit signed integer value
	 */
    public static int BE32( byte b[], int nAddress )
    {
        // Each byte is masked with 0xFF to stop sign extension. The top byte shifted by 24 lands
        // on the sign bit, so values from 0x80000000 up come back negative: FF FF FF FF reads as
        // -1, and 12 34 56 78 reads as 0x12345678.
        return ( ( b[nAddress + 0] & 0xFF ) << 24 ) |
               ( ( b[nAddress + 1] & 0xFF ) << 16 ) |
               ( ( b[nAddress + 2] & 0xFF ) << 8 ) |
               ( ( b[nAddress + 3] & 0xFF ) );
    }
    
	/**
	 * @fn public static void BE32(byte b[], int nAddress, int nValue)
	 * @brief Changes the value nValue to a 32-bit big-endian unsigned integer and stores it in the nAddress in byte array of b[].
	 * @param b[] output byte array
	 * @param nAddress address in byte array b[]
	 * @param nValue value to be changed to a 32-bit unsigned integer
	 * @return None
	 */
    public static void BE32( byte b[], int nAddress, int nValue )
    {
    	// Only the low 8 bits of each shift are stored. The array needs four bytes from nAddress
    	// on, and the increments change only this local copy of nAddress.
    	b[nAddress++] = (byte)(nValue >> 24);
        b[nAddress++] = (byte)(nValue >> 16);
        b[nAddress++] = (byte)(nValue >> 8);
        b[nAddress++] = (byte)(nValue);
    }

	/**
	 * @fn public static int BE16(byte b[], int nAddress)
	 * @brief Changes a 16-bit big-endian unsigned integer at nAddress in byte array of b[] and returns it.
	 * @param b[] input byte array
	 * @param nAddress offset in byte array b[]
	 * @return the 16-bit unsigned integer value
	 */
    public static int BE16( byte b[], int nAddress )
    {
        // Always 0 to 65535, e.g. FF FE reads as 65534.
        return ( (b[nAddress + 0] & 0xFF) << 8 ) |
               ( (b[nAddress + 1] & 0xFF) );
    }

	/**
	 * @fn public static void BE16(byte b[], int nAddress, int nValue)
	 * @brief Changes nValue to a 16-bit big-endian unsigned integer and stores it in the nAddress in byte array of b[].
	 * @param b[] output byte array
	 * @param nAddress address in byte array b[]
	 * @param nValue value to be changed into a 16-bit unsigned integer
	 * @return None
	 */
	public static void BE16( byte b[], int nAddress, int nValue)
    {
		// Bits above 16 are dropped: 0x12345 writes 23 45.
		b[nAddress++] = (byte)(nValue >> 8);
        b[nAddress++] = (byte)(nValue);
    }

	/**
	 * @fn public static int LE32(byte b[], int nAddress)
	 * @brief Changes the address of the byte array of b[] nAddress into a 32-bit little-endian unsigned integer and returns it.
	 * @param b[] input byte array
	 * @param nAddress address in byte array b[]
	 * @return the 32-bit little-endian unsigned integer value
	 */
    public static int LE32( byte b[], int nAddress )
    {
        // The top byte shifted by 24 lands on the sign bit, so results above 0x7FFFFFFF are
        // negative, as in BE32.
        return    (b[nAddress + 0] & 0xFF) |
               ( (b[nAddress + 1] & 0xFF) <<  8 ) |
               ( (b[nAddress + 2] & 0xFF) << 16 ) |
               ( (b[nAddress + 3] & 0xFF) << 24 );
    }

    /**
     * Writes the least significant byte first: 0x12345678 becomes 78 56 34 12 from nAddress on.
     */
    public static void LE32( byte b[], int nAddress, int nValue )
    {
    	b[nAddress++] = (byte)(nValue);
        b[nAddress++] = (byte)(nValue >> 8);
        b[nAddress++] = (byte)(nValue >> 16);
        b[nAddress++] = (byte)(nValue >> 24);
    }

	/**
	 * @fn public static int LE16(byte b[], int nAddress)
	 * @brief Changes a 16-bit little-endian unsigned integer at nAddress in byte array of b[] and returns it.
	 * @param b[] input byte array
	 * @param nAddress address in byte array b[]
	 * @return the 16-bit little-endian unsigned integer value
	 */
	public static int LE16( byte b[], int nAddress )
    {
        // Low byte first: 34 12 reads as 0x1234.
        return    (b[nAddress + 0] & 0xFF) |
               ( (b[nAddress + 1] & 0xFF) <<  8 );
    }

	/**
	 * @fn public static void LE16(byte b[], int nAddress, int nValue)
	 * @brief Changes nValue to a 16-bit little-endian unsigned integer and stores it in the nAddress in byte array of b[].
	 * @param b[] output byte array
	 * @param nAddress nAddress in byte array b[]
	 * @param nValue value to be changed into a 16-bit little-endian unsigned integer
	 * @return None
	 */
	public static void LE16( byte b[], int nAddress, int nValue )
    {
        b[nAddress++] = (byte)(nValue);
        b[nAddress++] = (byte)(nValue >> 8);
    }
}
