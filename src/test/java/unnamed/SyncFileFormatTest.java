/*
 * Round-trip tests of the binary formats used for sync and item lists. Each test writes a header
 * and records to memory or to a file in the cache directory with a format's writer, reads them
 * back with the matching reader and compares the fields. Files are written through a
 * RandomAccessFile channel and read through a FileInputStream channel, and FileHeader.seekToBody
 * places the channel after the header before records are read or written. The stream-based readers
 * get their item data from offset 80 of the written bytes, so these tests rely on the header
 * taking up 80 bytes. Damaged or mismatched input must end in SyncFormatException.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.SparseArray;

import com.bralatia.base.food.FoodData;
import com.bralatia.base.food.FullFoodData;
import com.bralatia.diabetescoach.DiaryEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The files DriveSyncManager keeps on Drive (savepoint, changes) and the other item lists read back as written. */
@RunWith(RobolectricTestRunner.class)
public class SyncFileFormatTest {
    /**
     * Two times one hour apart, used as change times and as diary entry ids.
     */
    private static final long T1 = 1_500_000_000_000L;
    private static final long T2 = T1 + 3_600_000L;

    /**
     * The Robolectric application, whose cache directory holds the test files.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The savepoint header as DriveSyncManager.writeLocalChanges writes it, read back as readHeader/applyRemoteChanges
     * read it. The entries after it stop at the diary tables: DiaryEntrySerializer.writeEntryPayload asks
     * BloodsugarGuesses for the entry's guess through the hidden join SQL.
     */
    @Test
    public void savepointHeaderReadsBackAsWritten() throws IOException {
        // The real current time stands as the last change, so the round trip checks a full
        // timestamp.
        long written = System.currentTimeMillis();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // A header for a savepoint with no items, covering T1 to T2.
        DiaryCountItem header = new DiaryCountItem(1, 0, written, 0, T1, T2, -1);
        header.writeHeader(out);
        out.close();
        // The header writes exactly its fixed size, so a reader knows where the entries begin.
        assertEquals(header.getFixedSize(), bytes.size());

        // fromStream gets the total byte count along with the stream.
        DiaryCountItem read = DiaryCountItem.fromStream(bytes.size(), new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(written, read.getLastChange());
        assertEquals(0, read.getItemCount());
        assertTrue(read.exists());
        // A savepoint with zero items still exists, yet it is empty.
        assertTrue(read.isEmpty());
        assertEquals(T1, read.startTime);
        assertEquals(T2, read.endTime);

        // readHeader stores NONE for a savepoint file that is empty on Drive: the settings then show "no backup found"
        assertFalse(DiaryCountItem.NONE.exists());
    }

    /** The changes file as DriveSyncManager.writeChanges writes it, read back record by record as applyChanges does. */
    @Test
    public void changesFileReadsBackAsWritten() throws IOException {
        // One edit with three values keyed by field code: a short, a string and an explicit null.
        DiaryOperation edit = new ChangeBuilder(T2, T1, 2)
                .putValue(5, (short) 140).putValue(32, "late snack").putValue(23, null).toOperation(context);
        // The second record has a different entry id and a change time one millisecond after the
        // edit, so readAfter can tell the two apart.
        DiaryOperation delete = new ChangeBuilder(T2 + 1, T1 + 60_000L, 1).putValue(41, Boolean.TRUE).toOperation(context);

        File file = new File(context.getCacheDir(), "diary_changes");
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            FileChannel channel = raf.getChannel();
            // Starts a changes header from a new DataProvider; the third argument is null.
            ChangesFileHeader header = ChangesFileHeader.create(context, new DataProvider(context), null);
            // The header counts the two records written below and ends at the later change time.
            header.addCount(2);
            header.setLastChange(T2 + 1);
            // The header is written at the start of the file.
            header.write(channel);
            // Moves the channel past the header, so the records follow it instead of writing over
            // it.
            FileHeader.seekToBody(channel);
            // Records are written one after another from the channel's position.
            ChangeReader.writeRecord(context, channel, edit);
            ChangeReader.writeRecord(context, channel, delete);
        }

        // The file is opened again for reading only.
        try (FileChannel channel = new FileInputStream(file).getChannel()) {
            ChangesFileHeader header = ChangesFileHeader.read(channel);
            assertEquals(2, header.getItemCount());
            assertEquals(T2 + 1, header.getLastChange());
            // Reading the header does not leave the channel at the first record, so the body is
            // sought again.
            FileHeader.seekToBody(channel);

            DiaryOperation readEdit = ChangeReader.read(context, channel);
            assertEquals(1, readEdit.getChangeType());
            assertEquals(T2, readEdit.getChangeTime());
            assertEquals(T1, readEdit.getEntryId());
            SparseArray<Object> values = ((DiaryEntryEditOperation) readEdit).getValues();
            // All three values come back, the null one included.
            assertEquals(3, values.size());
            assertEquals((short) 140, values.get(5));
            assertEquals("late snack", values.get(32));
            // An explicit null comes back as the NULL_VALUE marker, checked by identity;
            // SparseArray.get returns null only for a key that is not there.
            assertTrue(values.get(23) == DiaryEntryEditOperation.NULL_VALUE);

            DiaryOperation readDelete = ChangeReader.read(context, channel);
            assertEquals(2, readDelete.getChangeType());
            assertEquals(T2 + 1, readDelete.getChangeTime());
            assertEquals(T1 + 60_000L, readDelete.getEntryId());
            // Reading past the last record returns null, not an exception.
            assertNull(ChangeReader.read(context, channel)); // end of file

            // readAfter keeps only changes newer than the last sync
            FileHeader.seekToBody(channel);
            // Each readAfter call consumes one record and returns null when its change time is not
            // after T2: the edit at T2 gives null here, and the delete at T2 + 1 comes back next.
            assertNull(ChangeReader.readAfter(context, channel, T2));
            assertEquals(T2 + 1, ChangeReader.readAfter(context, channel, T2).getChangeTime());
        }
    }

    /** A changes file whose last record is cut off, or whose header counts more records than fit, is refused. */
    @Test
    public void damagedChangesFileIsRefused() throws IOException {
        File file = new File(context.getCacheDir(), "diary_changes_cut");
        // A long comment value makes sure the 5 bytes cut below fall inside this record.
        DiaryOperation edit = new ChangeBuilder(T2, T1, 1).putValue(32, "a comment that gets cut").toOperation(context);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            FileChannel channel = raf.getChannel();
            ChangesFileHeader header = ChangesFileHeader.create(context, new DataProvider(context), null);
            header.addCount(1);
            header.setLastChange(T2);
            header.write(channel);
            FileHeader.seekToBody(channel);
            ChangeReader.writeRecord(context, channel, edit);
            // Drops the last 5 bytes, so the record ends early.
            channel.truncate(channel.size() - 5);
        }
        try (FileChannel channel = new FileInputStream(file).getChannel()) {
            ChangesFileHeader.read(channel);
            FileHeader.seekToBody(channel);
            // A cut record must throw SyncFormatException rather than come back partly read.
            ChangeReader.read(context, channel);
            fail("cut record was read");
        } catch (SyncFormatException expected) {
        }

        // a header that claims more records than the file can hold
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            FileChannel channel = raf.getChannel();
            ChangesFileHeader header = ChangesFileHeader.create(context, new DataProvider(context), null);
            // 1000 records are claimed, yet the file is cut to 80 bytes below, leaving only the
            // header.
            header.addCount(1000);
            header.setLastChange(T2);
            header.write(channel);
            channel.truncate(80);
        }
        try (FileChannel channel = new FileInputStream(file).getChannel()) {
            // The reader weighs the claimed count against the file's size and refuses it when
            // reading the header.
            ChangesFileHeader.read(channel);
            fail("impossible item count was accepted");
        } catch (SyncFormatException expected) {
        }

        // a changes file is not taken for a savepoint
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A changes header written to memory, to be offered to the savepoint reader.
        new ChangesFileHeader(1, T2, 80, 0).writeHeader(new DataOutputStream(bytes));
        try {
            // The savepoint reader checks the header's magic and throws SyncFormatException for
            // another file type.
            DiaryCountItem.fromStream(bytes.size(), new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
            fail("wrong magic was accepted");
        } catch (SyncFormatException expected) {
        }
    }

    /** A food record goes through WorkingSet/ItemCodec/FoodDataCodec (texts through StringCodec) and reads back the same. */
    @Test
    public void foodListReadsBackAsWritten() throws IOException {
        // A food that sets many fields, aliases and a category included, so most of the codec's
        // fields are used.
        FullFoodData food = new FullFoodDataBuilder()
                .setFoodId(77).setName("Rye bread").setAliases("Black bread, Pumpernickel", ", ")
                .setCategories(new FoodData.Category[]{new FoodData.Category(3, null, 5, null)})
                .setEnergy(210).setCarbohydrates(41.5f).setSugar(3.25f).setFat(1.5f).setProtein(6.5f).setFiber(7.75f)
                .setWater(38f).setFatPolyUnsaturated(0.45f).setIron(2.1f).setVitaminC(0.3f).setVitaminB12(0.01f)
                .build();
        FullFoodData unnamedFood = new FullFoodDataBuilder().setFoodId(78).build(); // no aliases: written as "", read as null

        File file = new File(context.getCacheDir(), "working_set");
        List<FullFoodData> items = Arrays.asList(food, unnamedFood);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            FileChannel channel = raf.getChannel();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The working set header is made from the list and T1.
            WorkingSet set = WorkingSet.createFromList(T1, items);
            set.writeHeader(out);
            // Items go into the same stream right after the header; the file channel is passed
            // along, and the last argument is null.
            set.writeItems(context, out, channel, items, null);
            out.close();
            // The whole buffer, header and items, is written at the start of the file.
            raf.write(bytes.toByteArray());
        }

        final List<FullFoodData> read = new ArrayList<>();
        try (FileInputStream stream = new FileInputStream(file)) {
            byte[] all = new byte[(int) file.length()];
            // A single read is asserted to fill the whole array.
            assertEquals(all.length, stream.read(all));
            WorkingSet set = WorkingSet.read(all.length, ByteBuffer.wrap(all));
            assertEquals(2, set.getItemCount());
            // Items are read from offset 80 onwards, past the header.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(all, 80, all.length - 80));
            // readItems hands each decoded item to the sink in file order.
            set.readItems(context, in, stream.getChannel(), new RecordSink<FullFoodData>() {
                @Override
                public void accept(FullFoodData item) {
                    read.add(item);
                }
            });
        }
        assertEquals(2, read.size());
        FullFoodData back = read.get(0);
        // Food id 77 comes back as rowId.
        assertEquals(77, back.rowId);
        assertEquals("Rye bread", back.getName());
        assertEquals("Black bread, Pumpernickel", back.getSynonymsText());
        assertEquals(1, back.getCategories().length);
        assertEquals(3, back.getCategories()[0].id);
        assertEquals(5, back.getCategories()[0].parentId);
        // Comparing the two encodings checks every field the codec writes without listing each
        // one.
        assertArrayEquals(encode(food), encode(back)); // every field the codec writes
        assertArrayEquals(encode(unnamedFood), encode(read.get(1)));
    }

    /**
     * Encodes one food to memory with the same codec the working set uses.
     */
    private byte[] encode(FullFoodData food) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        FoodDataCodec.writeFood(context, new DataOutputStream(bytes), food);
        return bytes.toByteArray();
    }

    /** The doctors' list file (DoctorHeader + DoctorSerializer) reads back its records. */
    @Test
    public void doctorListReadsBackAsWritten() throws IOException {
        // The first doctor has empty email and comment strings, and the second fills them.
        List<Doctor> doctors = Arrays.asList(
                new Doctor(1, "Dr. Meier", (byte) 1, "Main Street 1", "", (byte) 3, ""),
                new Doctor(2, "Dr. Schulz", (byte) 2, "", "schulz@example.org", (byte) 1, "Mondays"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The doctor header is made from T1 and the records.
        DoctorHeader header = DoctorHeader.createWithRecords(T1, doctors);
        header.writeHeader(out);
        // No channel is given for the doctor list, and the last argument is null.
        header.writeItems(context, out, null, doctors, null);
        out.close();

        byte[] all = bytes.toByteArray();
        // fromBuffer reads the header from the start of the buffer.
        DoctorHeader read = DoctorHeader.fromBuffer(all.length, ByteBuffer.wrap(all));
        assertEquals(2, read.getItemCount());
        assertEquals(T1, read.getLastChange());
        final List<Doctor> back = new ArrayList<>();
        // The records start at offset 80, after the header.
        read.readItems(context, new DataInputStream(new ByteArrayInputStream(all, 80, all.length - 80)), null,
                new RecordSink<Doctor>() {
                    @Override
                    public void accept(Doctor item) {
                        back.add(item);
                    }
                });
        assertEquals(2, back.size());
        assertEquals("Dr. Schulz", back.get(1).getName());
        assertEquals("schulz@example.org", back.get(1).getEmail());
        assertEquals("Mondays", back.get(1).getComment());
        // The first record keeps its row id.
        assertEquals(1, back.get(0).getRowId());
    }

    /** Merging two versions of an entry compares their medication lists (field 31) as lists. */
    @Test
    public void medicationListsCompareWhenEntriesAreMerged() {
        // EntryConflictResolver.mergeField compares the entries' field values
        assertTrue(DiaryValues.valuesEqual(31, entryWithATablet().getFieldValue(31), entryWithATablet().getFieldValue(31)));
    }

    /** The medications a merge puts into a change are written to the changes file and read back into the entry. */
    @Test
    public void medicationsOfAChangeReadBackIntoTheEntry() throws IOException {
        DiaryEntry own = entryWithATablet();
        // Puts the entry's medications (field 31) and a comment (field 32) into one edit.
        DiaryOperation edit = new ChangeBuilder(T2, T1, 2)
                .putValue(31, own.getFieldValue(31)).putValue(32, "with lunch").toOperation(context);
        File file = new File(context.getCacheDir(), "medication_changes");
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // The record is written at the start of the file, with no header, so the read below
            // starts at it.
            ChangeReader.writeRecord(context, raf.getChannel(), edit);
        }

        SparseArray<Object> values;
        try (FileChannel channel = new FileInputStream(file).getChannel()) {
            values = ((DiaryEntryEditOperation) ChangeReader.read(context, channel)).getValues();
        }
        assertEquals("with lunch", values.get(32));
        // A fresh entry at T1 takes the value that was read back.
        DiaryEntry back = new DiaryEntry(new Date(T1));
        back.setFieldValue(31, values.get(31)); // as DiaryEntryEditOperation.apply sets each value
        // The medication lists of the two entries must match.
        assertEquals(own.getMedications(), back.getMedications());
    }

    /** An edit's medications, kept as bytes in the change log, are what DiaryOperation.loadChanges reads back for the changes file. */
    @Test
    public void medicationsOfTheChangeLogAreReadBack() {
        // Field 31 of an entry is held as a byte array.
        byte[] tablet = (byte[]) entryWithATablet().getFieldValue(31);
        // An in-memory cursor with the change log's columns and one row whose value column holds
        // the bytes.
        android.database.MatrixCursor log = new android.database.MatrixCursor(DiaryChangeLog.entryChangeColumns);
        log.addRow(new Object[]{T1, T2, 31, tablet});
        log.moveToFirst();
        // readCursorValue reads column 3 as field 31 and must return the same bytes.
        assertArrayEquals(tablet, (byte[]) DiaryValues.readCursorValue(context, log, 3, 31));
    }

    private static DiaryEntry entryWithATablet() {
        DiaryEntry entry = new DiaryEntry(new Date(T1));
        // The entry holds one medicament, in tablets.
        entry.setMedications(new ArrayList<>(Arrays.asList(new Medicament(MedicamentType.ANTIDIABETIC_BIGUANIDES, 1, MedicamentUnit.TABLETS))));
        return entry;
    }
}
