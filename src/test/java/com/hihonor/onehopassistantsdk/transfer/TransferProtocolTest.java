/*
 * Checks the byte protocol that carries business models: send has the loader for a business type
 * serialize a model and add a header that starts with the type's 3-byte business id, and receive
 * reads that id back into a type, picks the same type's loader and rebuilds the model. The tests
 * cover a key-mouse request, a truncated buffer, an unknown id, an eight-byte long field, and a
 * start request that arrives from a peer and is then written out again.
 */
package com.hihonor.onehopassistantsdk.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.hihonor.onehopassistantsdk.transfer.model.PcPadAssistBusinessStartRequest;
import com.hihonor.onehopassistantsdk.transfer.model.network.BasicModeKeyMouseRequest;
import com.hihonor.onehopassistantsdk.transfer.model.network.BusinessType;
import com.hihonor.onehopassistantsdk.transfer.model.network.ModelCreatorLoaderFactory;
import com.hihonor.onehopassistantsdk.transfer.parcel.DefaultParcelerImp;
import com.hihonor.onehopassistantsdk.transfer.parcel.ParcelCreatorLoader;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TransferProtocolTest {
    /**
     * The sending side: the type's loader serializes the model and addHeader puts the business id
     * in front of it, so the first three bytes of the result are the id.
     */
    private static byte[] send(BusinessType type, Parcelable model) {
        ParcelCreatorLoader loader = ModelCreatorLoaderFactory.getCreatorLoader(type).get();
        return loader.addHeader(loader.serialize(model));
    }

    /**
     * The receiving side, which knows nothing of the type: the first three bytes pick the business
     * type, and that type's loader reads the whole buffer, with 3 passed to skip the id bytes. A
     * buffer shorter than three bytes is padded with zeros by Arrays.copyOf rather than failing at
     * that step.
     */
    private static Parcelable receive(byte[] buffer) throws InvalidBusinessId {
        BusinessType type = BusinessType.findByBusinessId(Arrays.copyOf(buffer, 3));
        return ModelCreatorLoaderFactory.getCreatorLoader(type).get().deserialize(buffer, buffer.length, 3);
    }

    @Test
    public void keyMouseRequestIsReadBackEqualByTheReceivingLoader() throws Exception {
        BasicModeKeyMouseRequest request = new BasicModeKeyMouseRequest();
        request.setMsgType(2);
        request.setShuttleDirection(1);
        request.setShuttlePointX(1280);
        // A negative value checks that ints keep their sign through the round trip.
        request.setShuttlePointY(-5);
        request.setShuttleDragFlag(1);
        // A non-ASCII character checks that the string comes back whole, whatever number of bytes
        // it takes when encoded.
        request.setShuttleValidKey("key-\u00e9");

        byte[] buffer = send(BusinessType.BASIC_MODE_KEYMOUSE, request);
        assertTrue(Arrays.equals(BusinessType.BASIC_MODE_KEYMOUSE.getBusinessId(), Arrays.copyOf(buffer, 3)));

        BasicModeKeyMouseRequest read = (BasicModeKeyMouseRequest) receive(buffer);
        assertEquals(request.toString(), read.toString());
        assertEquals(1280, read.getShuttlePointX());
        assertEquals(-5, read.getShuttlePointY());
        assertEquals("key-\u00e9", read.getShuttleValidKey());
    }

    @Test
    public void tlvRunningPastTheEndIsRefused() throws Exception {
        BasicModeKeyMouseRequest request = new BasicModeKeyMouseRequest();
        request.setShuttleValidKey("abcdef");
        byte[] buffer = send(BusinessType.BASIC_MODE_KEYMOUSE, request);

        // Cutting two bytes off the end leaves the last TLV's length pointing past the buffer, and
        // receive then gives null rather than a model or an exception.
        assertNull(receive(Arrays.copyOf(buffer, buffer.length - 2)));
    }

    @Test
    public void unknownBusinessIdIsRefused() {
        // No business type has the id 0x7f 0x7f 0x7f, so receive throws InvalidBusinessId.
        assertThrows(InvalidBusinessId.class, () -> receive(new byte[] {0x7f, 0x7f, 0x7f, 0, 1}));
    }

    @Test
    public void eightByteLongIsReadBack() {
        DefaultParcelerImp writer = new DefaultParcelerImp();
        // 5,000,000,000 is above Integer.MAX_VALUE (2,147,483,647), so it only reads back
        // unchanged if field 4 really holds eight bytes.
        writer.putLong2(4, 5_000_000_000L);
        byte[] bytes = writer.toBytes();

        DefaultParcelerImp reader = new DefaultParcelerImp();
        // These bytes have no business header, so reading starts at 0.
        assertTrue(reader.loadBuffer(bytes, bytes.length, 0));
        assertEquals(5_000_000_000L, reader.getLong(4));
    }

    @Test
    public void businessStartRequestKeepsItsPayloadWhenWrittenAgain() throws Exception {
        // Builds by hand the bytes a peer would send, with fields 1 to 3, and wraps them in the
        // ASSIST_BOOTSTRAP header so that receive picks the start request's loader.
        DefaultParcelerImp peer = new DefaultParcelerImp();
        peer.setSequence(514);
        peer.putInt2(1, 1);
        peer.putInt2(2, 2);
        peer.putString(3, "peer-address");
        ParcelCreatorLoader loader = ModelCreatorLoaderFactory.getCreatorLoader(BusinessType.ASSIST_BOOTSTRAP).get();
        PcPadAssistBusinessStartRequest request = (PcPadAssistBusinessStartRequest) receive(loader.addHeader(peer.toBytes()));
        assertEquals("peer-address", request.getPayload());

        // Writing the received request again and reading it back must keep field 3 as the payload
        // and give mode 2, the value the peer put in field 2.
        PcPadAssistBusinessStartRequest again =
            (PcPadAssistBusinessStartRequest) receive(send(BusinessType.ASSIST_BOOTSTRAP, request));
        assertEquals("peer-address", again.getPayload());
        assertEquals(2, again.getMode());
    }
}
