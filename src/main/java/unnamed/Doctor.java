/*
 * Maps one row of the doctors table, reached through the content provider at contentUri, to a
 * mutable object and back. The cursor constructor reads columns by position in projection order,
 * so load and loadAll query with projection and close each cursor they get. save inserts when
 * rowId is negative and updates the stored row otherwise, recording the new id after an insert.
 * The form byte picks the salutation and the gendered type label, and the type byte picks one of
 * four specialty labels.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bralatia.diabetescoach.free.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A doctor stored in the diary database
 */
public final class Doctor
{
    public Doctor(@NonNull final Cursor cursor)
    {
        // Indices 0 to 6 follow the order of projection, so the cursor must come from a query that
        // used it.
        rowId = cursor.getLong(0);

        String temp = cursor.getString(1);
        // A null name column becomes "<unnamed>" so the name field stays non-null.
        name = temp == null ? "<unnamed>" : temp;

        // Stored as a short and narrowed to a byte, keeping only the low eight bits.
        form = (byte) cursor.getShort(2);
        address = cursor.getString(3);
        email = cursor.getString(4);
        type = (byte) cursor.getShort(5);
        comment = cursor.getString(6);
    }

    public Doctor(@NonNull String name, byte form, @Nullable String address, @Nullable String email, byte type, @Nullable String comment)
    {
        // A rowId of -1 marks a doctor not yet stored, which makes the first save insert.
        this(-1, name, form, address, email, type, comment);
    }

    public Doctor(long rowId, @NonNull String name, byte form, @Nullable String address, @Nullable String email, byte type, @Nullable String comment)
    {
        this.rowId = rowId;
        this.name = name;
        this.form = form;
        this.address = address;
        this.email = email;
        this.type = type;
        this.comment = comment;
    }

    public boolean save(@NonNull final Context context)
    {
        final ContentValues values = new ContentValues(3);
        values.put("name", name);
        values.put("form", form);
        values.put("address", address);
        values.put("email", email);
        values.put("type", type);
        values.put("comment", comment);

        final ContentResolver resolver = context.getContentResolver();

        // A negative rowId selects insert. The result is true for the insert path and false for
        // the update path. If the provider returns no URI, rowId stays -1, so the next save tries
        // to insert again.
        if (rowId < 0)
        {
            Uri u = resolver.insert(contentUri, values);
            rowId = u == null ? -1 : ContentUris.parseId(u);

            return true;
        }
        else
        {
            // The count of updated rows is not checked. The update path returns false either way.
            resolver.update(ContentUris.withAppendedId(contentUri, rowId), values, null, null);

            return false;
        }
    }

    @Nullable
    public static Doctor load(@NonNull final Context context, long rowId)
    {
        final Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(contentUri, rowId), projection, null, null, BaseColumns._ID + " ASC");

        // A null cursor and an empty result both give null, and the cursor is closed on every path
        // once it exists.
        if (c == null)
            return null;
        else if (!c.moveToNext())
        {
            c.close();
            return null;
        }

        // moveToNext above has already placed the cursor on the first row. Only that row is read.
        final Doctor doctor = new Doctor(c);

        c.close();

        return doctor;
    }

    @Nullable
    public static List<Doctor> loadAll(@NonNull final Context context)
    {
        final Cursor c = context.getContentResolver().query(contentUri, projection, null, null, BaseColumns._ID + " ASC");

        // A null cursor gives null rather than an empty list. A query with no rows gives an empty
        // list.
        if (c == null)
            return null;

        // The row count presizes the list so that it does not grow during the loop.
        final List<Doctor> doctors = new ArrayList<>(c.getCount());

        while (c.moveToNext())
            doctors.add(new Doctor(c));

        c.close();

        return doctors;
    }

    public int delete(@NonNull final Context context)
    {
        // Deletes by the current rowId and returns the number of rows the provider reports as
        // removed.
        return deleteById(context, rowId);
    }

    public static int deleteById(@NonNull final Context context, long rowId)
    {
        return context.getContentResolver().delete(ContentUris.withAppendedId(contentUri, rowId), null, null);
    }

    public long getRowId()
    {
        return rowId;
    }

    @NonNull
    public String getName()
    {
        return name;
    }

    @NonNull
    public String getDisplayName(@NonNull final Context context)
    {
        // For example, with form 1 and name N the result is the miss string, a space and N.
        return getSalutation(context) + ' ' + name;
    }

    public byte getForm()
    {
        return form;
    }

    public String getSalutation(@NonNull final Context context)
    {
        // Only form 1 selects the miss salutation. Every other value, including unknown ones,
        // falls back to mister.
        switch (form)
        {
            case 1:
                return context.getString(R.string.miss);

            default:
                return context.getString(R.string.mister);
        }
    }

    @Nullable
    public String getAddress()
    {
        return address;
    }

    @Nullable
    public String getEmail()
    {
        return email;
    }

    public byte getType()
    {
        return type;
    }

    @Nullable
    public String getComment()
    {
        return comment;
    }

    public void setName(@NonNull String name)
    {
        this.name = name;
    }

    public void setForm(byte form)
    {
        this.form = form;
    }

    public void setAddress(@Nullable String address)
    {
        this.address = address;
    }

    public void setEmail(@Nullable String email)
    {
        this.email = email;
    }

    public void setType(byte type)
    {
        this.type = type;
    }

    public void setComment(@Nullable String comment)
    {
        this.comment = comment;
    }

    public String getTypeLabel(@NonNull Context context)
    {
        // Types 0 to 3 each have a female variant that is chosen when form is 1. For example, type
        // 2 with form 0 gives the oculist label.
        switch (type)
        {
            case 0:
                return context.getString(form == 1 ? R.string.doctor_type_diabetologist_female
                        : R.string.doctor_type_diabetologist);

            case 1:
                return context.getString(form == 1 ? R.string.doctor_type_general_practitioner_female
                        : R.string.doctor_type_general_practitioner);

            case 2:
                return context.getString((form == 1 ? R.string.doctor_type_oculist_female
                        : R.string.doctor_type_oculist));

            case 3:
                return context.getString(form == 1 ? R.string.doctor_type_nephrologist_female
                        : R.string.doctor_type_nephrologist);

            default:
                // A type outside 0 to 3 gets a fixed, untranslated marker instead of a resource
                // string.
                return "<Invalid doctor type>";
        }
    }

    /**
     * Every field except rowId is copied, so this object keeps its own identity and a later save
     * updates its own row.
     */
    public void copyFrom(@NonNull final Doctor other)
    {
        name = other.name;
        form = other.form;
        address = other.address;
        email = other.email;
        type = other.type;
        comment = other.comment;
    }

    @Nullable
    public String getContactInfo()
    {
        // Null or empty strings count as missing. For example, address A with email E gives "A,
        // E", email E alone gives "E", and neither gives null.
        if (TextUtils.isEmpty(address) && TextUtils.isEmpty(email))
            return null;

        final StringBuilder sb = new StringBuilder(128);

        if (!TextUtils.isEmpty(address))
            sb.append(address);

        if (!TextUtils.isEmpty(email))
        {
            if (sb.length() > 0)
                sb.append(", ");

            sb.append(email);
        }

        return sb.toString();
    }

    /**
     * Negative until the doctor has been inserted, then the provider's row id.
     */
    private long rowId;

    @NonNull
    private String name;

    private byte form;

    @Nullable
    private String address;

    @Nullable
    private String email;

    private byte type;

    @Nullable
    private String comment;

    // column names
    public final static String[] projection =
            {
                    BaseColumns._ID,        // LONG
                    "name",                 // STRING
                    "form",                 // BYTE
                    "address",              // STRING
                    "email",                // STRING
                    "type",                 // BYTE
                    "comment"               // STRING
            };

    // URIs exported by the provider
    public final static Uri contentUri = Uri.parse("content://com.example.diabetescoach.free.diary_provider/doctors");
}
