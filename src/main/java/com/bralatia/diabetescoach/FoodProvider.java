/*
 * Serves the app's nutrition database through the Android ContentProvider interface: a static
 * UriMatcher maps URIs under one authority to integer codes, and each of query, insert, update and
 * delete switches on that code to choose a table or join and an id filter. Reads cover built-in
 * and custom foods, categories, portion sizes, recipes, ingredients and data origins, while writes
 * reach only the custom food tables plus the favorite flag of built-in foods. One
 * NutritionDbHelper made in onCreate is shared by every operation, and each returns null or 0 when
 * it is missing. Custom food inserts take ids from nextCustomFoodId and assignCustomFoodId, and
 * matched writes notify the content resolver so cursors registered in query reload.
 */
package com.bralatia.diabetescoach;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import unnamed.CustomFoodUris2;
import unnamed.EmptyCursors;
import unnamed.FoodFavoriteUpdater;
import unnamed.FoodUris;
import unnamed.FoodWithCategoryUris;
import unnamed.NutritionDbHelper;

public class FoodProvider extends ContentProvider
{
    /**
     * Shared by all four operations; any URI not registered below matches as NO_MATCH (-1) and
     * falls into each switch's default branch.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Codes are plain integers reused as switch labels throughout the class, so changing one here
     * means changing every matching case.
     */
    static
    {
        uriMatcher.addURI("com.example.diabetescoach.free.food_provider", "food", 17);
        // The "#" wildcard matches only a run of digits, so "food/categories" reaches code 20
        // rather than this code.
        uriMatcher.addURI("com.example.diabetescoach.free.food_provider", "food/#", 53);

        uriMatcher.addURI("com.example.diabetescoach.free.food_provider", "food_portion_sizes", 22);
        uriMatcher.addURI("com.example.diabetescoach.free.food_provider", "food_category_link", 23);
        uriMatcher.addURI("com.example.diabetescoach.free.food_provider", "info", 99);

        //Custom food data.
        uriMatcher.addURI("com.example.diabetescoach.free.food_provider", "custom_food", 63);
        uriMatcher.addURI("com.example.diabetescoach.free.food_provider", "custom_food/#", 64);
        uriMatcher.addURI("com.example.diabetescoach.free.food_provider", "custom_food_portion_sizes", 65);
        uriMatcher.addURI("com.example.diabetescoach.free.food_provider", "custom_food_category_link", 66);

        //more food data
        uriMatcher.addURI("com.example.diabetescoach.free.food_provider", "food_with_category", 18);
        uriMatcher.addURI("com.example.diabetescoach.free.food_provider", "food_with_category/#", 54);
        uriMatcher.addURI("com.example.diabetescoach.free.food_provider", "food_portion_sizes/#", 19);
        uriMatcher.addURI("com.example.diabetescoach.free.food_provider", "food/categories", 20);
        uriMatcher.addURI("com.example.diabetescoach.free.food_provider", "food/child_categories", 21);
        uriMatcher.addURI("com.example.diabetescoach.free.food_provider", "food/categories/#", 55);
        uriMatcher.addURI("com.example.diabetescoach.free.food_provider", "food/child_categories/#", 56);
        uriMatcher.addURI("com.example.diabetescoach.free.food_provider", "food/child_categories/by_category/#", 57);
        uriMatcher.addURI("com.example.diabetescoach.free.food_provider", "food/full_category_data", 58);
        uriMatcher.addURI("com.example.diabetescoach.free.food_provider", "food/full_category_data/#", 59);
        uriMatcher.addURI("com.example.diabetescoach.free.food_provider", "food/data_origin/#", 60);

        //more recipe data
        uriMatcher.addURI("com.example.diabetescoach.free.food_provider", "recipe", 24);
        uriMatcher.addURI("com.example.diabetescoach.free.food_provider", "recipe/#", 61);
        uriMatcher.addURI("com.example.diabetescoach.free.food_provider", "recipe/ingredients/#", 62);
    }

    /**
     * Three FoodUris instances built from three provider authorities; only the first authority
     * string is registered in the matcher above, so URIs under the other two never match here.
     */
    public static final FoodUris diabetesCoachAuthority = new FoodUris("com.example.diabetescoach.free.food_provider");
    public static final FoodUris nutratorFreeAuthority = new FoodUris("com.example.nutrator.free.food_provider");
    public static final FoodUris nutratorProAuthority = new FoodUris("com.example.nutrator.pro.food_provider");

    @Nullable
    private NutritionDbHelper databaseHelper;

    /**
     * Used by nextCustomFoodId to fetch only the id column.
     */
    public static final String[] PROJECTION_ID = { "_id" };

    @Override
    public boolean onCreate()
    {
        Context context = getContext();

        databaseHelper =  new NutritionDbHelper(context);

        // Just create the database to make sure it's set up properly.
        databaseHelper.getWritableDatabase();

        // Returning true reports the provider as loaded.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // Stays null when the helper or database is unavailable or the query throws, and that null
        // is what the caller gets.
        Cursor results = null;

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        String groupBy = null;

        // Codes with an id wildcard read that id from lastPathSegment; for code 57 it is the
        // parent category id, not a child category id.
        int uriType = uriMatcher.match(uri);
        String lastPathSegment = uri.getLastPathSegment();

        switch (uriType)
        {
            // No break on purpose: the id filter is added here, then control falls into case 17 to
            // set the table, so "food/12" reads row 12 of the same view "food" lists.
            case 53:
                queryBuilder.appendWhere("food_with_custom._id=" + lastPathSegment);

            case 17:
                queryBuilder.setTables("food_with_custom");
                break;

            // Filters on the child category id, so one row comes back with its parent category's
            // columns joined in.
            case 59:
                queryBuilder.setTables("category LEFT OUTER JOIN child_category ON (child_category.parent_category_id=category._id)");

                queryBuilder.appendWhere("child_category._id=" + lastPathSegment);
                break;

            case 58:
                queryBuilder.setTables("category LEFT OUTER JOIN child_category ON (child_category.parent_category_id=category._id)");
                break;

            // Falls through into case 18 like case 53 does, reusing the same join and grouping for
            // a single food.
            case 54:
                queryBuilder.appendWhere("food_with_custom._id=" + lastPathSegment);

            case 18:
                // The portion join keeps only default portions, and grouping by food id collapses
                // the several rows a food gets from multiple category links into one.
                queryBuilder.setTables("food_with_custom LEFT OUTER JOIN category_link_with_custom ON (category_link_with_custom.food_id=food_with_custom._id) LEFT OUTER JOIN category ON (category_link_with_custom.category_id=category._id) LEFT OUTER JOIN child_category ON (category_link_with_custom.child_category_id=child_category._id) LEFT OUTER JOIN food_portion_sizes_with_custom ON (food_portion_sizes_with_custom.food_id=food_with_custom._id AND food_portion_sizes_with_custom.is_default_portion=1)");
                groupBy = "food_with_custom._id";
                break;

            // Both codes read the same view; only code 19 narrows it to the portions of one food.
            case 22:
            case 19:
                if (uriType == 19)
                {
                    queryBuilder.appendWhere("food_portion_sizes_with_custom.food_id=" + lastPathSegment);
                }

                queryBuilder.setTables("food_portion_sizes_with_custom");
                break;

            case 23:
                queryBuilder.setTables("category_link_with_custom");
                break;

            case 61:
                queryBuilder.appendWhere("recipe._id=" + lastPathSegment);

            case 24:
                queryBuilder.setTables("recipe");
                break;

            case 55:
                // The unqualified "_id" is enough here because only the category table is queried;
                // falls through to case 20.
                queryBuilder.appendWhere(BaseColumns._ID + '=' + lastPathSegment);

            case 20:
                queryBuilder.setTables("category");
                break;

            case 62:
                // Each ingredient row of the recipe is joined with its food's columns; ingredients
                // with no matching food still appear with null food columns.
                queryBuilder.appendWhere("ingredient.recipe_id=" + lastPathSegment);
                queryBuilder.setTables("ingredient LEFT OUTER JOIN food_with_custom ON (food_with_custom._id=ingredient.food_id)");
                break;

            case 56:
                // Falls through to case 21 to read one child category by its own id.
                queryBuilder.appendWhere(BaseColumns._ID + '=' + lastPathSegment);

            case 21:
                queryBuilder.setTables("child_category");
                break;

            case 57:
                queryBuilder.setTables("child_category");
                queryBuilder.appendWhere("child_category.parent_category_id=" + lastPathSegment);
                break;

            case 64:
                queryBuilder.appendWhere("custom_food._id=" + lastPathSegment);

            case 63:
                queryBuilder.setTables("custom_food");
                break;

            case 65:
                queryBuilder.setTables("custom_food_portion_sizes");
                break;

            case 66:
                queryBuilder.setTables("custom_food_category");
                break;

            case 60:
                queryBuilder.setTables("food_data_origin");
                queryBuilder.appendWhere("food_data_origin._id=" + lastPathSegment);
                break;

            // Answered from a fixed cursor without touching the database, so no notification URI
            // is set for it.
            case 99:
                return EmptyCursors.INFO_CURSOR;

            default:
                //All others are not supported by this provider.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        if (databaseHelper != null)
        {
            SQLiteDatabase db = databaseHelper.getReadableDatabase();

            if (db != null)
            {
                try
                {
                    // The query builder ANDs the appendWhere filter with the caller's selection,
                    // so callers can narrow an id-filtered URI further but never widen it.
                    results = queryBuilder.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);
                }
                catch (Exception e)
                {
                    // Failures are logged and reported as a null cursor rather than thrown to the
                    // caller.
                    Log.e("FoodProvider", "Error: " + e.getMessage());
                    return results;
                }

                if (results != null)
                {
                    //Make sure the cursor knows when its data changes.
                    Context context = getContext();
                    // Registering the request URI lets the notifyChange calls in insert, update
                    // and delete trigger a reload of this cursor.
                    results.setNotificationUri(context.getContentResolver(), uri);
                }
            }
        }

        return results;
    }

    @Nullable
    @Override
    public String getType(Uri uri)
    {
        // TODO: Implement this to handle requests for the MIME type of the data
        // at the given URI.
        return null;
    }

    /**
     * Returns the id after the highest custom food id, but never less than 1000000; for example
     * with a highest id of 1000004 it returns 1000005, and with an empty table it returns 1000000.
     */
    protected long nextCustomFoodId()
    {
        long nextId = 1000000L;

        if (databaseHelper != null)
        {
            SQLiteDatabase db = databaseHelper.getReadableDatabase();

            // Sorting ids in descending order with a limit of "1" yields only the largest existing
            // id.
            Cursor results = db.query(true, "custom_food", PROJECTION_ID, null, null, null, null, BaseColumns._ID + " DESC", "1");

            if (results != null)
            {
                if (results.moveToFirst())
                {
                    nextId = Math.max(nextId, results.getLong(0) + 1);
                }

                results.close();
            }
        }

        return nextId;
    }

    @Nullable
    protected ContentValues assignCustomFoodId(@NonNull ContentValues values, long attemptedId)
    {
        long nextId = nextCustomFoodId();

        if (!values.containsKey(BaseColumns._ID) || (values.getAsLong(BaseColumns._ID) < nextId))
        {
            if (nextId < 0)
            {
                values = null;
            }
            else if (attemptedId >= nextId)
            {
                values.put(BaseColumns._ID, attemptedId);
            }
            else
            {
                values.put(BaseColumns._ID, nextId);
            }
        }

        return values;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @NonNull ContentValues values)
    {
        // Without a helper, insert reports failure as null; a null database below instead hands
        // back the request URI unchanged.
        if (databaseHelper == null)
        {
            return null;
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        if (db == null)
        {
            return uri;
        }

        int uriType = uriMatcher.match(uri);

        Context context = getContext();
        ContentResolver resolver = context.getContentResolver();

        switch (uriType)
        {
            case 64:
                // parseId reads the trailing number of "custom_food/#" as the caller's requested
                // id, which assignCustomFoodId keeps only if it is not below the next free id.
                values = assignCustomFoodId(values, ContentUris.parseId(uri));

                if (values == null)
                {
                    //We can't handle this value.
                    return null;
                }

                // endTransaction in the finally block commits only if setTransactionSuccessful was
                // reached, so an exception during the insert rolls it back.
                db.beginTransaction();

                long newID;

                try
                {
                    // CONFLICT_REPLACE replaces any existing row that has the same key instead of
                    // failing.
                    newID = db.insertWithOnConflict("custom_food", null, values, SQLiteDatabase.CONFLICT_REPLACE);

                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }

                // Notification goes out after the transaction ends, so observers reloading on it
                // see the committed row.
                resolver.notifyChange(CustomFoodUris2.CUSTOM_FOOD_URI, null);

                return ContentUris.withAppendedId(uri, newID);

            case 63:
                // An attemptedId of -1 can never reach nextCustomFoodId, which is at least
                // 1000000, so a new id is taken unless values already holds one at or above it.
                values = assignCustomFoodId(values, -1);

                if (values == null)
                {
                    //We can't handle this value.
                    return null;
                }

                db.beginTransaction();

                try
                {
                    newID = db.insertWithOnConflict("custom_food", null, values, SQLiteDatabase.CONFLICT_REPLACE);

                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }

                resolver.notifyChange(CustomFoodUris2.CUSTOM_FOOD_URI, null);

                return ContentUris.withAppendedId(uri, newID);

            // Portion sizes and category links get no id assignment; whatever _id the caller
            // supplies, or the database's own choice, is used.
            case 65:
                db.beginTransaction();

                try
                {
                    newID = db.insertWithOnConflict("custom_food_portion_sizes", null, values, SQLiteDatabase.CONFLICT_REPLACE);

                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }

                resolver.notifyChange(CustomFoodUris2.CUSTOM_FOOD_PORTION_SIZES_URI, null);

                return ContentUris.withAppendedId(uri, newID);

            case 66:
                db.beginTransaction();

                try
                {
                    newID = db.insertWithOnConflict("custom_food_category", null, values, SQLiteDatabase.CONFLICT_REPLACE);

                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }

                resolver.notifyChange(CustomFoodUris2.CUSTOM_FOOD_CATEGORY_LINK_URI, null);

                return ContentUris.withAppendedId(uri, newID);
        }

        // Reached only by codes with no write case, including every read-only URI.
        Log.e("FoodProvider", "Unknown URI: " + uri);

        return null;
    }

    /**
     * Only four codes accept updates; the built-in food table may change only its favorite flag.
     */
    @SuppressLint("NewApi")
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        if (databaseHelper == null)
        {
            return 0;
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        if (db == null)
        {
            return 0;
        }

        int uriType = uriMatcher.match(uri);
        int updated = 0;

        Context context = getContext();
        ContentResolver resolver = context.getContentResolver();

        String lastPathSegment = uri.getLastPathSegment();

        switch (uriType)
        {
            case 53:
                // Rejects any other column, alone or beside is_favorite, so the read-only nutrient
                // data of built-in foods cannot be altered.
                if ((values.size() > 1) || !values.containsKey("is_favorite"))
                {
                    throw new IllegalArgumentException("Only the favorite state can be modified in the food database.");
                }

                db.beginTransaction();

                try
                {
                    // Writes to the "food" table itself, while reads go through the
                    // "food_with_custom" view, so both the plain and the category-joined URIs are
                    // notified afterwards.
                    updated = db.update("food", values, BaseColumns._ID + "=?", new String[] { lastPathSegment });

                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }

                resolver.notifyChange(FoodFavoriteUpdater.FOOD_URI, null);
                resolver.notifyChange(FoodWithCategoryUris.FOOD_WITH_CATEGORY_URI, null);
                break;

            case 64:
                db.beginTransaction();

                try
                {
                    // The row is chosen by the URI's id; the caller's selection and arguments are
                    // not used for this code.
                    updated = db.update("custom_food", values, BaseColumns._ID + "=?", new String[] { lastPathSegment });

                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }

                resolver.notifyChange(CustomFoodUris2.CUSTOM_FOOD_URI, null);
                resolver.notifyChange(FoodWithCategoryUris.FOOD_WITH_CATEGORY_URI, null);
                break;

            case 65:
                db.beginTransaction();

                try
                {
                    // For these two tables the caller's selection picks the rows; a null selection
                    // updates every row.
                    updated = db.update("custom_food_portion_sizes", values, selection, selectionArgs);

                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }

                resolver.notifyChange(CustomFoodUris2.CUSTOM_FOOD_PORTION_SIZES_URI, null);
                resolver.notifyChange(FoodWithCategoryUris.FOOD_WITH_CATEGORY_URI, null);

                break;

            case 66:
                db.beginTransaction();

                try
                {
                    updated = db.update("custom_food_category", values, selection, selectionArgs);

                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }

                resolver.notifyChange(CustomFoodUris2.CUSTOM_FOOD_CATEGORY_LINK_URI, null);
                resolver.notifyChange(FoodWithCategoryUris.FOOD_WITH_CATEGORY_URI, null);

                break;

            default:
                // Unknown URIs change nothing and return 0 without sending a notification.
                Log.e("FoodProvider", "Unknown URI: " + uri);
                return updated;
        }

        //Make sure we notify any listeners that data has changed.
        resolver.notifyChange(uri, null);

        // The request URI is notified in addition to the table-specific URIs above.
        return updated;
    }

    /**
     * Despite the names, path carries the WHERE clause and selection its arguments, exactly as
     * passed to SQLiteDatabase.delete.
     */
    @Override
    public int delete(@NonNull Uri uri, String path, String[] selection)
    {
        if (databaseHelper == null)
        {
            return 0;
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        if (db == null)
        {
            return 0;
        }

        int uriType = uriMatcher.match(uri);
        int deleted = 0;

        Context context = getContext();
        ContentResolver resolver = context.getContentResolver();

        String table;

        switch (uriType)
        {
            case 64:
                if (!TextUtils.isEmpty(path))
                {
                    //We can't handle this.
                }

                // Any caller clause is replaced by an id match taken from the URI, so only that
                // custom food row is deleted.
                path = BaseColumns._ID + "=?";
                selection = new String[]{uri.getLastPathSegment()};
                table = "custom_food";
                break;

            case 63:
                table = "custom_food";
                break;

            case 65:
                table = "custom_food_portion_sizes";
                break;

            case 66:
                table = "custom_food_category";
                break;

            default:
                Log.e("FoodProvider", "Unknown URI: " + uri);
                return deleted;
        }

        // For codes 63, 65 and 66 the caller's clause is used as given; a null clause deletes
        // every row in the table.
        deleted = db.delete(table, path, selection);

        // Only the request URI is notified here, unlike update, which also notifies the
        // table-specific URIs.
        resolver.notifyChange(uri, null);

        return deleted;
    }
}
