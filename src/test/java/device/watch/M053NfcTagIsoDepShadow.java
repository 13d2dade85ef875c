package device.watch;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * IsoDep under Robolectric for the M053 tag stand-in: transceive carries each command APDU to the
 * {@link M053NfcTag} placed in the field with {@link #place} and returns its answer; closing the
 * connection ends the tag's RF session. A tag taken away answers nothing (TagLostException).
 * Tests name it with {@code @Config(shadows = M053NfcTagIsoDepShadow.class)}.
 */
@Implements(IsoDep.class)
public class M053NfcTagIsoDepShadow extends ShadowIsoDep {

    private static final Map<String, M053NfcTag> IN_FIELD = new HashMap<>();

    private Tag _tag;

    /**
     * Puts the tag in the phone's field and returns the Tag the phone's NFC service would hand to
     * the app for it: its UID, with the NfcA and IsoDep technologies.
     */
    public static Tag place(M053NfcTag tag) {
        IN_FIELD.put(Arrays.toString(tag.getId()), tag);
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x20);
        nfcA.putByteArray("atqa", new byte[] {0x42, 0x00});
        Bundle isoDep = new Bundle();
        return Tag.createMockTag(tag.getId(), new int[] {TagTechnology.NFC_A, TagTechnology.ISO_DEP},
                new Bundle[] {nfcA, isoDep}, 0L);
    }

    /** Takes the tag out of the field. */
    public static void remove(M053NfcTag tag) {
        IN_FIELD.remove(Arrays.toString(tag.getId()));
    }

    @Override
    @Implementation
    protected void __constructor__(Tag tag) {
        _tag = tag;
    }

    @Override
    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        M053NfcTag tag = inField();
        if (tag == null) {
            throw new TagLostException("Tag was lost.");
        }
        if (!isConnected()) {
            throw new IOException("Not connected");
        }
        return tag.transceive(data);
    }

    @Override
    @Implementation
    protected void close() {
        super.close();
        M053NfcTag tag = inField();
        if (tag != null) {
            tag.endSession();
        }
    }

    private M053NfcTag inField() {
        return _tag == null ? null : IN_FIELD.get(Arrays.toString(_tag.getId()));
    }
}
