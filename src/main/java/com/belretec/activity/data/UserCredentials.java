/*
 * Holds a user name and password only as a Base64 string of UTF-8 bytes, padded with random
 * characters, and decodes them into char buffers on demand. create checks the lengths and encodes,
 * while createFromEncoded accepts a string previously returned by getEncodedCredentials. The
 * getters decode once and cache the result until finish zeroes and drops it; the next getter call
 * then decodes again. The intermediate char and byte arrays are zero-filled after each encode and
 * decode.
 */
package com.belretec.activity.data;

import android.util.Base64;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Random;

public class UserCredentials
{

    /**
     * Names and passwords must be shorter than this: the checks reject a length of 32 or more, so
     * each may hold at most 31 characters.
     */
    public static final int MAX_LENGTH = 32;

    private final String _encodedCredentials;

    /**
     * Decoded cache; it is null until a getter runs and again after finish.
     */
    private InternalCredentials _internalCredentials;
    private static final String LOG_TAG = UserCredentials.class.getSimpleName();

    public static UserCredentials create(CharSequence userName, CharSequence password)
    {
        if (userName == null || userName.length() >= MAX_LENGTH)
            throw new IllegalArgumentException("Invalid userName, null or too long");
        if (password == null || password.length() >= MAX_LENGTH)
            throw new IllegalArgumentException("Invalid Password, null or too long");

        return new UserCredentials(userName, password);
    }

    public static UserCredentials createFromEncoded(String encodedCredentials)
    {
        return new UserCredentials(encodedCredentials);
    }

    protected UserCredentials(CharSequence userName, CharSequence password)
    {
        // encode runs before _internalCredentials is assigned, so its clearing step finds null
        // here.
        _encodedCredentials = encode(userName, password);
        _internalCredentials = null;
    }

    protected UserCredentials(String encodedCredentials)
    {
        _encodedCredentials = encodedCredentials;
        _internalCredentials = null;
    }

    /**
     * Returns the cached buffer itself, so after finish its characters read as zeros; callers
     * needing the value longer must copy it.
     */
    public CharSequence getUserName()
    {
        return get()._userName;
    }

    public CharSequence getPassword()
    {
        return get()._password;
    }

    /**
     * Clear the current _internalCredentials, reloaded from _encodedCredentials as need.
     * Should be called after authentication is complete with valid credentials.
     */
    public void finish()
    {

        if (_internalCredentials != null) _internalCredentials.clear();
        _internalCredentials = null;
    }

    public String getEncodedCredentials()
    {
        return _encodedCredentials;
    }


    private String encode(CharSequence userName, CharSequence password)
    {

        if (_internalCredentials != null) _internalCredentials.clear();
        _internalCredentials = null;

        // Room for 128 characters: the longest accepted input, 31 + tab + 31 + tab = 64
        // characters, fills at most half, and the rest becomes padding.
        CharBuffer charBuffer = CharBuffer.allocate(MAX_LENGTH * 4);
        // After the two tab-terminated fields, the loop appends random characters from 0 to 255
        // until length(), which counts the remaining space, reaches zero. The rewind then exposes
        // all 128 characters to the encoder.
        charBuffer.append(userName).append('\t').append(password).append('\t');

        // add some random Unicode garbage to the charBuffer
        for (Random random = new Random(); charBuffer.length() > 0; )
            charBuffer.append((char)
                            random.nextInt(1 << Byte.SIZE)
            );

        ((Buffer) charBuffer).rewind();
        // Logs only the buffer's capacity, length, limit and position, never its contents.
        Log.i(LOG_TAG,
                "charBuffer, Cap=" + charBuffer.capacity() + " len=" + charBuffer.length()
                        + " limit=" + charBuffer.limit() + "  pos=" + charBuffer.position());
        // Padding characters from 128 to 255 take two UTF-8 bytes each, so the byte length depends
        // on the random draw as well as on the input.
        ByteBuffer byteBuffer = Charset.forName("UTF-8").encode(charBuffer);
        // Copies only the bytes between position and limit, because the backing array can be
        // longer than the encoded output.
        byte[] rawData = Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(), byteBuffer.limit());
        String rawDataStr = crunch(rawData);

        // Clean secrets out of buffers
        Arrays.fill(byteBuffer.array(), (byte) 0);
        Arrays.fill(charBuffer.array(), (char) 0);

        return rawDataStr;
    }

    /**
     * Decodes on first use and reuses the result until finish clears it.
     */
    private InternalCredentials get()
    {
        if (_internalCredentials == null)
            _internalCredentials = decode(_encodedCredentials);
        return _internalCredentials;
    }

    private InternalCredentials decode(String encodedCredentials)
    {
        byte[] rawData = uncrunch(encodedCredentials);
        final ByteBuffer byteBuffer = ByteBuffer.wrap(rawData);
        final CharBuffer charBuffer = Charset.forName("UTF-8").decode(byteBuffer);
        ((Buffer) charBuffer).rewind();
        // Each field ends at the next tab. The loop leaves the position just past the tab, so
        // position - 1 excludes it. The password starts right after the first tab, and everything
        // after the second tab is padding and is dropped. Input with no tab makes get() throw
        // BufferUnderflowException.
        int startPos = charBuffer.position();
        while (charBuffer.get() != '\t') ;
        CharBuffer user = CharBuffer.wrap(
                Arrays.copyOfRange(charBuffer.array(), startPos, charBuffer.position() - 1)
        );
        startPos = charBuffer.position();
        while (charBuffer.get() != '\t') ;
        CharBuffer password = CharBuffer.wrap(
                Arrays.copyOfRange(charBuffer.array(), startPos, charBuffer.position() - 1)
        );
        // Clean secrets out of buffers
        Arrays.fill(byteBuffer.array(), (byte) 0);
        Arrays.fill(charBuffer.array(), (char) 0);

        // The returned buffers wrap fresh copies, so zeroing the decode arrays above leaves them
        // intact.
        return new InternalCredentials(user, password);
    }

    private String crunch(byte[] rawData)
    {
        // Base64.DEFAULT is used on both sides so that uncrunch reads what crunch writes.
        return Base64.encodeToString(rawData, Base64.DEFAULT);
    }

    private byte[] uncrunch(String encodedCredentials)
    {
        return Base64.decode(encodedCredentials, Base64.DEFAULT);
    }

    /**
     * Holds the decoded fields; clear zero-fills the same arrays the getters handed out.
     */
    private static class InternalCredentials
    {
        private final CharBuffer _userName;
        private final CharBuffer _password;

        InternalCredentials(CharBuffer userName, CharBuffer password)
        {
            _userName = userName;
            _password = password;
        }

        /**
         * Clean up the secrets protected in the internal buffers.
         */
        public void clear()
        {
            Arrays.fill(_userName.array(), (char) 0);
            Arrays.fill(_password.array(), (char) 0);
        }
    }
}
