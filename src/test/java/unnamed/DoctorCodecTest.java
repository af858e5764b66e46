/*
 * Writes a doctor record with DoctorCodec into an in-memory stream and reads it back, first with
 * every field filled and then with the optional text fields left null. The first test also checks
 * that writeDoctor reports the number of bytes it wrote, and that a record cut short reads as null
 * rather than as a partial doctor.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

/** Doctors travel through the sync file as records that read back as they were written. */
@RunWith(RobolectricTestRunner.class)
public class DoctorCodecTest {
    @Test
    public void recordReadsBackAsWritten() {
        Doctor doctor = new Doctor(42, "Dr. Meier", (byte) 1, "Main Street 1", "meier@example.org", (byte) 3, "Thursdays");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The returned length has to equal the bytes in the buffer, so a caller can use it to
        // advance through the sync file.
        long length = DoctorCodec.writeDoctor(new DataOutputStream(bytes), doctor);
        assertEquals(bytes.size(), length);

        Doctor read = DoctorCodec.readDoctor(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(42, read.getRowId());
        assertEquals("Dr. Meier", read.getName());
        assertEquals(1, read.getForm());
        assertEquals("Main Street 1", read.getAddress());
        assertEquals("meier@example.org", read.getEmail());
        assertEquals(3, read.getType());
        assertEquals("Thursdays", read.getComment());

        // Dropping the last 3 bytes leaves a record that ends early; readDoctor returns null
        // instead of throwing.
        byte[] cut = Arrays.copyOf(bytes.toByteArray(), (int) length - 3);
        assertNull(DoctorCodec.readDoctor(new DataInputStream(new ByteArrayInputStream(cut))));
    }

    /** Address, email and comment may be left empty (null); such a doctor is written and reads back. */
    @Test
    public void doctorWithoutAddressEmailOrCommentReadsBack() {
        // Null address, email and comment must be written in a form readDoctor can read back, with
        // the fields after them still in place.
        Doctor doctor = new Doctor(7, "Dr. Roth", (byte) 0, null, null, (byte) 1, null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DoctorCodec.writeDoctor(new DataOutputStream(bytes), doctor);

        Doctor read = DoctorCodec.readDoctor(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals("Dr. Roth", read.getName());
        assertEquals(1, read.getType());
    }
}
