/*
 * Serves the diary database through an Android ContentProvider and bundles the column lists,
 * helpers and value types that read it back through a ContentResolver. Each request URI is turned
 * into an integer code by the static uriMatcher, and each of query, insert, bulkInsert, update and
 * delete switches on that code to pick tables, joins and a WHERE clause. Writes run in a
 * transaction where the code opens one, and every matched write path then notifies observers, so
 * cursors that query registered with setNotificationUri get refreshed. The two database helpers
 * are created in onCreate and shared by all calls. The nested Diary class and its Appointment and
 * Statistics types query this same provider, so their projections and selections must stay valid
 * for the tables chosen here.
 */
package com.bralatia.diabetescoach;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import it.unimi.dsi.fastutil.ints.IntAVLTreeSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.bralatia.diabetescoach.diabetes.DayPart;
import com.bralatia.diabetescoach.free.R;

import unnamed.AppointmentCreator;
import unnamed.DataUriProvider;
import unnamed.BloodsugarGuesses;
import unnamed.DatabaseDetachTask;
import unnamed.DatabaseHelperUtil;
import unnamed.DataVersion;
import unnamed.DbOpenHelper;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import unnamed.InsulinCurveCalculator;
import unnamed.SupplyStock;
import unnamed.DiaryChangeLog;
import unnamed.DiaryEntry2;
import unnamed.DiaryQueries;
import unnamed.DiaryStatisticsCreator;
import unnamed.DiaryStatistics;
import unnamed.Doctor;
import unnamed.FavoriteMeals;
import unnamed.GooglePlayLauncher;
import unnamed.NutritionDbHelper;
import unnamed.PostprandialContract;
import unnamed.ProRestrictions;
import unnamed.StatisticsCache;
import unnamed.TreatmentRating;

/* a ContentProvider for diary data access
 */

public class DiaryProvider extends ContentProvider {

	/**
	 * Built once at class load from the same authority string that the uriMatcher registers; code
	 * that needs URIs for this provider can share this object.
	 */
	public static final DataUriProvider baseUri = new DataUriProvider("com.example.diabetescoach.free.diary_provider");
	
	/**
	 * Set in the static block at the end of the class, which runs before any instance method can
	 * use it; URIs that match no pattern give UriMatcher.NO_MATCH and fall into each switch's
	 * default branch.
	 */
	private static final UriMatcher uriMatcher;
	/**
	 * Codes gated by ProRestrictions.isLimited() in query, insert, bulkInsert and update; delete
	 * does not consult this set.
	 */
	private static final IntSet restrictedUriCodes;
	static {
		// An AVL tree set of primitive ints gives contains() lookups without boxing the code.
		restrictedUriCodes = new IntAVLTreeSet();
		restrictedUriCodes.add(29); // gets all favorite meal names
		restrictedUriCodes.add(30); // gets a single favorite meal's data
		restrictedUriCodes.add(27); // gets all favorite foods
		restrictedUriCodes.add(28); // gets all foods from a favorite meal
	}
	
	/**
	 * Text that Appointment.joinClause places between its two table names, so that clause is only
	 * valid SQL together with this value.
	 */
	public static final String decodedString = GooglePlayLauncher.unscramble("IExFRlQgT1VURVIgSk9JTiA=");
	
	/**
	 * Null until onCreate runs; every public data method except bulkInsert checks it before
	 * opening the database.
	 */
	@Nullable
	private DbOpenHelper diaryDatabaseHelper;
	/**
	 * Opened only when a code 53 query has to attach the nutrition database.
	 */
	@Nullable
	private NutritionDbHelper nutritionDatabaseHelper;

	/**
	 * Runs before any other call on the provider; returning true reports a successful start, and
	 * the helpers defer opening their database files until first use.
	 */
	@Override
	public boolean onCreate() {
		final Context context = getContext();
		diaryDatabaseHelper = new DbOpenHelper(context, null);
		nutritionDatabaseHelper = new NutritionDbHelper(context);
		return true;
	}

	@Nullable
	@Override
	// returns the data that matches the given URI and parameters
	public Cursor query(@NonNull Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		// No helper means onCreate has not run, so no cursor can be built.
		if (diaryDatabaseHelper == null) {
			return null;
		}
		SQLiteDatabase db;
		// A readable database can fail to open, for example when a schema upgrade is pending; the
		// writable one is tried as a second chance and may throw on its own.
		try {
			db = diaryDatabaseHelper.getReadableDatabase();
		} catch(Exception ex) {
			db = diaryDatabaseHelper.getWritableDatabase();
		}
		if(db == null) {
			return cursor;
		}
		// The code picks the branch below; a URI that fits no registered pattern reaches default
		// and yields null.
		int uriCode = uriMatcher.match(uri);
		String groupBy = null;
		// When isLimited() returns false, a request for a code in restrictedUriCodes gets null
		// instead of a cursor.
		if(!ProRestrictions.isLimited() && restrictedUriCodes.contains(uriCode)) {
			return cursor;
		}
		
		// The builder gathers tables, DISTINCT and WHERE parts per code and turns them into one
		// SELECT at the end, where the caller's selection is ANDed with the WHERE set here.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		List<String> pathSegments;
		int pathNumbers;
		switch(uriCode) {
		// Every diary row; callers such as countAll pass aggregate projections like COUNT(*),
		// which DISTINCT leaves as one row.
		case 10:
			qb.setDistinct(true);
			qb.setTables("diary");
			break;
		// Returns a shared cursor kept in DataVersion, without a query and without setting a
		// notification URI.
		case 200:
			return DataVersion.versionCursor;
		case 50:
			// The last segment is digits only, because the pattern diary/# admits nothing else, so
			// this becomes a numeric row-id test.
			qb.appendWhere("diary._id=" + uri.getLastPathSegment());
			qb.setDistinct(true);
			qb.setTables("diary");
			break;
		case 51:
			// Food items of one diary entry, chosen by the entry id in the URI instead of by row
			// id.
			qb.setTables("diary_food_list");
			qb.appendWhere("diary_food_list.diary_entry_id=" + uri.getLastPathSegment());
			break;
		// The LEFT OUTER JOIN keeps food rows whose diary entry is missing, but the time test
		// added below drops them again because their diary.time is NULL.
		case 52:
			qb.setTables("diary_food_list LEFT OUTER JOIN diary ON (diary._id=diary_food_list.diary_entry_id)");
			pathSegments = uri.getPathSegments();
			pathNumbers = pathSegments.size();
			long startTime, endTime;
			// The two trailing segments are the start and end times in milliseconds, for example
			// diary_foods_by_time_span/1000/5000 gives 1000 and 5000.
			try {
				startTime = Long.parseLong(pathSegments.get(pathNumbers - 2));
				endTime = Long.parseLong(pathSegments.get(pathNumbers - 1));
			} catch(NumberFormatException ex) {
				// Reached when a segment does not fit in a long; the window then becomes the last
				// 24 * 60 * 60 * 1000 = 86,400,000 ms ending now.
				endTime = System.currentTimeMillis();
				startTime = endTime - 24 * 60 * 60 * 1000;
			}
			// Both bounds are inclusive, so an entry at exactly startTime or endTime is returned.
			qb.appendWhere("diary.time>=" + startTime + " AND diary.time<=" + endTime);
			break;
		case 53:
			// Same time window as code 52, but each food also gets its category, child category
			// and default portion from the nutrition tables.
			boolean nutritionDbAttached = false;
			// getAttachedDbs exists only from Honeycomb on; on older systems the flag stays false
			// and the attach below is always tried.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				List<Pair<String, String>> attachedDbs = db.getAttachedDbs();
				for(Pair<String, String> attachedDb : attachedDbs) {
					if("nutrition".equals(attachedDb.first)) {
						nutritionDbAttached = true;
						break;
					}
				}
			}
			// The joins below name food_with_custom and related tables, which need the nutrition
			// database attached under the schema name nutrition.
			if(!nutritionDbAttached) {
				try {
					if (nutritionDatabaseHelper == null) {
						return cursor;
					}
					final SQLiteDatabase customDb = nutritionDatabaseHelper.getReadableDatabase();
					if(customDb == null) {
						return cursor;
					}
					// Attaches the nutrition file to this connection, so both databases can be
					// joined in one statement.
					db.execSQL("ATTACH '" + customDb.getPath() + "' AS nutrition;");
					// Builds the temporary views such as food_with_custom that the joins below
					// read.
					DatabaseHelperUtil.createTempViews(db);
					// A Handler needs a Looper on this thread; the detach task is posted to run
					// later, after this query has been built, and on a thread without a Looper the
					// database stays attached.
					if(Looper.myLooper() != null) {
						// schedule a detachment of the custom database
						Handler detach = new Handler();
						detach.post(new DatabaseDetachTask(this, db, customDb));
					}
				} catch(SQLException ex) {
					// ignore
				} catch(Exception ex) {
					// ignore
				}
			}
			// If the attach failed, the exception was swallowed and this join still runs against
			// whatever the connection holds.
			qb.setTables("diary_food_list LEFT OUTER JOIN diary ON (diary._id=diary_food_list.diary_entry_id) LEFT OUTER JOIN food_with_custom ON (food_with_custom._id=diary_food_list.food_id) LEFT OUTER JOIN category_link_with_custom ON (category_link_with_custom.food_id=food_with_custom._id) LEFT OUTER JOIN category ON (category_link_with_custom.category_id=category._id) LEFT OUTER JOIN child_category ON (category_link_with_custom.child_category_id=child_category._id) LEFT OUTER JOIN food_portion_sizes_with_custom ON (food_portion_sizes_with_custom.food_id=food_with_custom._id AND food_portion_sizes_with_custom.is_default_portion=1)");
			pathSegments = uri.getPathSegments();
			pathNumbers = pathSegments.size();
			try {
				startTime = Long.parseLong(pathSegments.get(pathNumbers - 2));
				endTime = Long.parseLong(pathSegments.get(pathNumbers - 1));
			} catch(NumberFormatException ex) {
				endTime = System.currentTimeMillis();
				startTime = endTime - 24 * 60 * 60 * 1000;
			}
			qb.appendWhere("diary.time>=" + startTime + " AND diary.time<=" + endTime);
			// One row per food, so a food eaten several times in the window appears once; any SUM
			// in the caller's projection then adds up its uses.
			groupBy = "food_with_custom._id";
			break;
		case 11:
			qb.setTables(PostprandialContract.postprandialJoin);
			// The aliases a and b come from PostprandialContract.postprandialJoin; only pairs with
			// a reading on both sides and carbohydrates above zero are kept.
			qb.appendWhere("a.bloodsugar NOT NULL AND carbohydrates>0 AND b.bloodsugar NOT NULL");
			break;
		case 13:
			qb.setTables("diary_food_list");
			// One row per food_id over every diary food item, with no time limit.
			groupBy = "food_id";
			break;
		// Codes 14 and 15 build the same join; code 57 adds the diary entry id from the URI.
		case 14:
			qb.setTables(BloodsugarGuesses.joinClause);
			break;
		case 15:
			qb.setTables(BloodsugarGuesses.joinClause);
			break;
		case 57:
			qb.setTables(BloodsugarGuesses.joinClause);
			qb.appendWhere("bloodsugar_guesses.diary_entry_id=" + uri.getLastPathSegment());
			break;
		// Codes 22 and 54 read the insulin table, which insert, update and delete have no branch
		// for.
		case 22:
			qb.setTables("insulin");
			break;
		case 54:
			qb.appendWhere("insulin._id=" + uri.getLastPathSegment());
			qb.setTables("insulin");
			break;
		case 17:
			qb.setTables("appointments");
			break;
		case 55:
			qb.setTables("doctors");
			qb.appendWhere("doctors._id=" + uri.getLastPathSegment());
			break;
		case 16:
			qb.setTables("doctors");
			// The doctors list always returns at most one row: with no order given, the lowest _id
			// is chosen.
			if(TextUtils.isEmpty(sortOrder)) {
				// Example: a sortOrder of "name ASC LIMIT 5" loses " LIMIT 5" and becomes "name
				// ASC LIMIT 1"; the pattern is case-sensitive, so a lower-case limit stays and a
				// second one is appended.
				sortOrder = "_id ASC LIMIT 1";
			} else {
				// only keep first record
				sortOrder = sortOrder.replaceFirst("\\sLIMIT\\s\\d*", "") + " LIMIT 1";
			}
			break;
		case 18:
			// Appointments together with their diary entry's time, as read by
			// Appointment.loadNext.
			qb.setTables(Diary.Appointment.joinClause);
			break;
		case 56:
			qb.setTables("appointments");
			qb.appendWhere("appointments.diary_entry_id=" + uri.getLastPathSegment());
			break;
		case 19:
			// The statistics URI reads plain diary rows; the aggregates come from the caller's
			// projection, such as Statistics.fullProjection.
			qb.setTables("diary");
			break;
		case 20:
			qb.setTables("diary_statistics");
			break;
		case 21:
			qb.setTables("diary");
			qb.appendWhere("NOT diary.bloodsugar IS NULL");
			// Buckets readings for a distribution; with integer values, 123 and 124 both give 24,
			// so each group spans five values.
			groupBy = "bloodsugar/5";
			break;
		case 23:
			qb.setTables(TreatmentRating.joinClause);
			break;
		// Ratings with a time window taken from the two trailing segments in the same way as code
		// 52.
		case 58:
			qb.setTables(TreatmentRating.joinClause);
			pathSegments = uri.getPathSegments();
			pathNumbers = pathSegments.size();
			try {
				startTime = Long.parseLong(pathSegments.get(pathNumbers - 2));
				endTime = Long.parseLong(pathSegments.get(pathNumbers - 1));
			} catch(NumberFormatException ex) {
				endTime = System.currentTimeMillis();
				startTime = endTime - 24 * 60 * 60 * 1000;
			}
			qb.appendWhere("diary.time>=" + startTime + " AND diary.time<=" + endTime);
			break;
		case 24:
			qb.setTables(BasisRate.diaryJoin);
			break;
		case 59:
			// Basal rate rows joined with their diary entry; code 59 filters by entry id and code
			// 60 by a time window.
			qb.setTables(BasisRate.diaryJoin);
			qb.appendWhere("basis_rate.diary_entry_id=" + uri.getLastPathSegment());
			break;
		case 60:
			qb.setTables(BasisRate.diaryJoin);
			pathSegments = uri.getPathSegments();
			pathNumbers = pathSegments.size();
			try {
				startTime = Long.parseLong(pathSegments.get(pathNumbers - 2));
				endTime = Long.parseLong(pathSegments.get(pathNumbers - 1));
			} catch(NumberFormatException ex) {
				endTime = System.currentTimeMillis();
				startTime = endTime - 24 * 60 * 60 * 1000;
			}
			qb.appendWhere("diary.time>=" + startTime + " AND diary.time<=" + endTime);
			break;
		case 25:
			qb.setDistinct(true);
			// The change log is read with DISTINCT, so identical rows show once.
			qb.setTables("diary_changes");
			break;
		case 26:
			// Here the URI's number is a diary entry time, not a row id.
			qb.appendWhere("diary_changes.diary_entry_time=" + uri.getLastPathSegment());
			qb.setDistinct(true);
			qb.setTables("diary_changes");
			break;
		case 27:
			// The favorite_meals path maps to codes 27 and 28, which read the foods of meals; the
			// meal names live under favorite_meal_names, codes 29 and 30.
			qb.setTables("favorite_meal_foods");
			break;
		case 28:
			qb.appendWhere("favorite_meal_foods.favorite_meal_id=" + uri.getLastPathSegment());
			qb.setTables("favorite_meal_foods");
			break;
		case 29:
			qb.setTables("favorite_meals");
			break;
		case 30:
			qb.appendWhere("favorite_meals.favorite_meal_id=" + uri.getLastPathSegment());
			qb.setTables("favorite_meals");
			break;
		// Unmatched codes, including NO_MATCH, return null before any query runs.
		default:
			return cursor;
		}
		// groupBy is null except for codes 13, 21 and 53; having is never set.
		cursor = qb.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);
		if(cursor != null) {
			// Lets observers of this URI be told when a write below calls notifyChange on a
			// matching URI.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	/**
	 * No MIME type is reported for any URI.
	 */
	@Nullable
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Delegates to the base implementation; no transaction is opened here around the operations.
	 */
	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		return super.applyBatch(operations);
	}

	/**
	 * Only code 27 (favorite_meals) is handled, and all its rows are written as one meal inside
	 * one transaction; other URIs and failures give 0.
	 */
	@Override
	public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
		// With no values there is no first row to read the meal id from.
		if (values.length == 0) {
			return 0;
		}
		SQLiteDatabase db;
		// diaryDatabaseHelper is not checked for null here, so this method needs onCreate to have
		// run.
		try {
			db = diaryDatabaseHelper.getReadableDatabase();
		} catch(Exception ex) {
			db = diaryDatabaseHelper.getWritableDatabase();
		}
		if(db == null) {
			return 0;
		}
		int inserted = 0;
		try {
			int uriCode = uriMatcher.match(uri);
			// Codes in restrictedUriCodes give 0 when isLimited() returns false; 27 is one of
			// them.
			if(!ProRestrictions.isLimited() && restrictedUriCodes.contains(uriCode)) {
				return 0;
			}
			switch(uriCode) {
			// favorite meals
			case 27:
				try {
					// If no transaction can be started, nothing is written and 0 is returned.
					db.beginTransaction();
				} catch(Exception ex) {
					break;
				}
				try {
					Long favoriteMealId;
					// The first row decides the meal for all rows: with an id the meal's food list
					// is replaced, without one a new meal is created.
					Long mealIdIfExists = values[0].getAsLong("favorite_meal_id");
					if(mealIdIfExists == null) {
						ContentValues newFavoriteMealValues = new ContentValues(1);
						// The new meal row starts without a name; update with
						// favorite_meal_names/# (code 30) can set it later.
						newFavoriteMealValues.put("favorite_meal_name", (String)null);
						// insert returns the new row id, or -1 on failure, and that value is
						// stamped into every food row below.
						favoriteMealId = db.insert("favorite_meals", null, newFavoriteMealValues);
					} else {
						favoriteMealId = mealIdIfExists;
						// Removes the meal's current foods first, so the rows that follow replace
						// the list instead of adding to it.
						db.delete("favorite_meal_foods", "favorite_meal_id=?", new String[] { Long.toString(favoriteMealId) });
					}
					int quantityInserted = values.length;
					for(int i = 0; i < quantityInserted; i++) {
						ContentValues value = values[i];
						// Writes the meal id into the caller's ContentValues objects, overriding
						// any favorite_meal_id rows after the first carry.
						value.put("favorite_meal_id", favoriteMealId);
						// A row that hits a unique constraint replaces the existing one instead of
						// failing.
						long id = db.insertWithOnConflict("favorite_meal_foods", null, value, SQLiteDatabase.CONFLICT_REPLACE);
						// insertWithOnConflict returns -1 on failure, so only rows that got a
						// positive id are counted.
						if(id > 0) {
							inserted++;
						}
					}
					// Without this call, endTransaction in the finally block rolls back every row
					// of the batch.
					db.setTransactionSuccessful();
				} finally {
					try {
						db.endTransaction();
					} catch(Exception ex) {
						
					}
				}
				// Skipped when an exception leaves the try, since the outer catch takes over.
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			default:
				// Thrown for every URI other than favorite_meals; the catch below swallows it and
				// 0 is returned.
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		} catch(Exception ex) {
			
		}
		// Counts rows whose insert returned an id, even when the batch was later rolled back by an
		// exception.
		return inserted;
	}

	@Nullable
	@Override
	public Uri insert(@NonNull Uri uri, @NonNull ContentValues values) {
		if (diaryDatabaseHelper == null) {
			return null;
		}
		// Unlike query, there is no fallback; if the writable database cannot be opened the
		// exception reaches the caller.
		SQLiteDatabase db = diaryDatabaseHelper.getWritableDatabase();
		if(db == null) {
			// A null database gives back the request URI itself instead of null.
			return uri;
		}
		final Context context = getContext();
		ContentResolver contentResolver = context.getContentResolver();
		Uri result = null;
		int uriCode = uriMatcher.match(uri);
		// Restricted codes give null when isLimited() returns false.
		if(!ProRestrictions.isLimited() && restrictedUriCodes.contains(uriCode)) {
			return null;
		}
		long time;
		// Each branch inserts with CONFLICT_REPLACE, so a row that collides with a unique key
		// deletes the old row and takes its place.
		switch(uriCode) {
		case 10:
			try {
				db.beginTransaction();
			} catch(Exception ex) {
				break;
			}
			try {
				// The variable named time holds the row id that insertWithOnConflict returns, or
				// -1 on failure.
				time = db.insertWithOnConflict("diary", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			contentResolver.notifyChange(Diary.CONTENT_URI, null);
			// Example: a new diary row with id 42 gives the request URI with /42 appended.
			result = ContentUris.withAppendedId(uri, time);
			break;
		case 12:
			// Food items must name their diary entry; the check runs before any transaction
			// starts, so the exception leaves the database untouched.
			Long diaryEntryId = values.getAsLong("diary_entry_id");
			if(diaryEntryId == null) {
				throw new IllegalArgumentException("No diary entry ID given for new food list item");
			}
			try {
				db.beginTransaction();
			} catch(Exception ex) {
				break;
			}
			try {
				db.insertWithOnConflict("diary_food_list", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			contentResolver.notifyChange(Diary.CONTENT_URI, null);
			// For food items the returned URI carries the diary entry id, not the new row id.
			result = ContentUris.withAppendedId(uri, diaryEntryId);
			break;
		case 14:
			diaryEntryId = values.getAsLong("diary_entry_id");
			if(diaryEntryId == null) {
				throw new IllegalArgumentException("No diary entry ID given for new bloodsugar guess item");
			}
			try {
				db.beginTransaction();
			} catch(Exception ex) {
				break;
			}
			try {
				db.insertWithOnConflict("bloodsugar_guesses", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			contentResolver.notifyChange(BloodsugarGuesses.contentUri, null);
			result = ContentUris.withAppendedId(uri, diaryEntryId);
			break;
		case 20:
			try {
				db.beginTransaction();
			} catch(Exception ex) {
				break;
			}
			try {
				time = db.insertWithOnConflict("diary_statistics", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// Only observers of StatisticsCache.contentUri are told; the diary URI is not
			// notified.
			contentResolver.notifyChange(StatisticsCache.contentUri, null);
			result = ContentUris.withAppendedId(uri, time);
			break;
		case 17:
			try {
				db.beginTransaction();
			} catch(Exception ex) {
				break;
			}
			try {
				time = db.insertWithOnConflict("appointments", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				db.setTransactionSuccessful();
			} catch(Exception ex) {
				break;
			} finally {
				db.endTransaction();
			}
			// An appointment change also notifies the diary URI, so lists of diary entries showing
			// appointments refresh.
			contentResolver.notifyChange(Diary.Appointment.contentUri, null);
			contentResolver.notifyChange(Diary.CONTENT_URI, null);
			result = ContentUris.withAppendedId(uri, time);
			break;
		case 16:
			try {
				db.beginTransaction();
			} catch(Exception ex) {
				break;
			}
			try {
				// Only one doctor row may exist: the insert runs only when the table is empty.
				Cursor doctors = db.rawQuery("SELECT _id FROM doctors", null);
				if(doctors == null) {
					break;
				}
				// An existing doctor ends the branch with result null; break inside try still runs
				// the finally block, which ends the transaction unmarked.
				if(doctors.getCount() >= 1) {
					doctors.close();
					break;
				}
				doctors.close();
				// The returned URI carries the new doctor's row id.
				time = db.insertWithOnConflict("doctors", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			contentResolver.notifyChange(Doctor.contentUri, null);
			result = ContentUris.withAppendedId(uri, time);
			break;
		case 23:
			diaryEntryId = values.getAsLong("diary_entry_id");
			if(diaryEntryId == null) {
				throw new IllegalArgumentException("No diary entry ID given for new rating item");
			}
			try {
				db.beginTransaction();
			} catch(Exception ex) {
				break;
			}
			try {
				db.insertWithOnConflict("rating", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			contentResolver.notifyChange(TreatmentRating.contentUri, null);
			result = ContentUris.withAppendedId(uri, diaryEntryId);
			break;
		case 24:
			diaryEntryId = values.getAsLong("diary_entry_id");
			if(diaryEntryId == null) {
				throw new IllegalArgumentException("No diary entry ID given for new rating item");
			}
			try {
				db.beginTransaction();
			} catch(Exception ex) {
				break;
			}
			try {
				db.insertWithOnConflict("basis_rate", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			contentResolver.notifyChange(BasisRate.contentUri, null);
			result = ContentUris.withAppendedId(uri, diaryEntryId);
			break;
		case 25:
			try {
				db.beginTransaction();
			} catch(Exception ex) {
				break;
			}
			try {
				time = db.insertWithOnConflict("diary_changes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			contentResolver.notifyChange(DiaryChangeLog.changesUri, null);
			result = ContentUris.withAppendedId(uri, time);
			break;
		case 27:
			// A favorite food row must carry its meal id, which becomes the id in the returned
			// URI.
			Long favoriteMealId = values.getAsLong("favorite_meal_id");
			if(favoriteMealId == null) {
				throw new IllegalArgumentException("No favorite meal ID given for new favorite food list item");
			}
			try {
				db.beginTransaction();
			} catch(Exception ex) {
				break;
			}
			try {
				db.insertWithOnConflict("favorite_meal_foods", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			contentResolver.notifyChange(FavoriteMeals.contentUri, null);
			result = ContentUris.withAppendedId(uri, favoriteMealId);
			break;
		}
		// Null for unknown codes, for a failed beginTransaction, for the doctor table already
		// holding a row, and for a failing appointment insert.
		return result;
	}

	/**
	 * Every branch except code 10 ignores the caller's selection and targets rows by the number at
	 * the end of the URI.
	 */
	@Override
	public int update(@NonNull Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {
		int quantityUpdated = 0;
		if (diaryDatabaseHelper == null) {
			return quantityUpdated;
		}
		SQLiteDatabase db = diaryDatabaseHelper.getWritableDatabase();
		if(db == null) {
			return quantityUpdated;
		}
		final Context context = getContext();
		ContentResolver contentResolver = context.getContentResolver();
		// Read for every URI but used only by the branches keyed on an id.
		String id = uri.getLastPathSegment();
		int uriCode = uriMatcher.match(uri);
		// Restricted codes return 0 when isLimited() returns false, which includes codes 28 and 30
		// handled below.
		if(!ProRestrictions.isLimited() && restrictedUriCodes.contains(uriCode)) {
			return quantityUpdated;
		}
		switch(uriCode) {
		case 28:
			try {
				db.beginTransaction();
			} catch(Exception ex) {
				return quantityUpdated;
			}
			try {
				// Updates every food row of the meal, so one values set is written to all its
				// foods.
				quantityUpdated = db.update("favorite_meal_foods", values, "favorite_meal_id=?", new String[] { id });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			break;
		case 30:
			String[] whereArgs = { uri.getLastPathSegment() };
			try {
				db.beginTransaction();
			} catch(Exception ex) {
				return quantityUpdated;
			}
			try {
				quantityUpdated = db.update("favorite_meals", values, "favorite_meal_id=?", whereArgs);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			break;
		case 50:
			// This empty block does nothing; the update below keys only on the row id.
			if(!TextUtils.isEmpty(selection)) {
				// a given selection is ignored; the entry is chosen by its ID
			}
			try {
				db.beginTransaction();
			} catch(Exception ex) {
				return quantityUpdated;
			}
			try {
				quantityUpdated = db.update("diary", values, "_id=?", new String[] { id });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			break;
		case 10:
			try {
				db.beginTransaction();
			} catch(Exception ex) {
				return quantityUpdated;
			}
			try {
				// Caller's selection and arguments apply unchanged; a null selection updates every
				// diary row.
				quantityUpdated = db.update("diary", values, selection, selectionArgs);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			break;
		case 55:
			try {
				db.beginTransaction();
			} catch(Exception ex) {
				return quantityUpdated;
			}
			try {
				// Doctors are keyed by their own _id, while appointments below are keyed by diary
				// entry id.
				quantityUpdated = db.update("doctors", values, "_id=?", new String[] { id });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			break;
		case 56:
			try {
				db.beginTransaction();
			} catch(Exception ex) {
				return quantityUpdated;
			}
			try {
				quantityUpdated = db.update("appointments", values, "diary_entry_id=?", new String[] { id });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			break;
		default:
			return quantityUpdated;
		}
		// Only the request URI is notified; observers of other URIs over the same tables are not.
		contentResolver.notifyChange(uri, null);
		return quantityUpdated;
	}

	/**
	 * Deletes run without a transaction and without the restrictedUriCodes check that the other
	 * methods make.
	 */
	@Override
	public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
		int quantityDeleted = 0;
		if (diaryDatabaseHelper == null) {
			return quantityDeleted;
		}
		SQLiteDatabase db = diaryDatabaseHelper.getWritableDatabase();
		if(db == null) {
			return quantityDeleted;
		}
		final Context context = getContext();
		ContentResolver contentResolver = context.getContentResolver();
		// Codes 10, 16, 17, 20, 24, 25, 27 and 29 pass the caller's selection, where a null
		// selection deletes every row of that table.
		switch(uriMatcher.match(uri)) {
		case 50:
			if(!TextUtils.isEmpty(selection)) {
				// a given selection is ignored; the entry is chosen by its ID
			}
			String id = uri.getLastPathSegment();
			String where = "_id=?";
			String[] whereArgs = { id };
			// Bound as an argument, so the URI's last segment is compared to _id as a value.
			quantityDeleted = db.delete("diary", where, whereArgs);
			break;
		case 10:
			quantityDeleted = db.delete("diary", selection, selectionArgs);
			break;
		case 20:
			quantityDeleted = db.delete("diary_statistics", selection, selectionArgs);
			break;
		case 17:
			quantityDeleted = db.delete("appointments", selection, selectionArgs);
			break;
		case 56:
			quantityDeleted = db.delete("appointments", "diary_entry_id=?", new String[] { uri.getLastPathSegment() });
			break;
		case 51:
			quantityDeleted = db.delete("diary_food_list", "diary_entry_id=?", new String[] { uri.getLastPathSegment() });
			break;
		case 16:
			quantityDeleted = db.delete("doctors", selection, selectionArgs);
			break;
		case 55:
			quantityDeleted = db.delete("doctors", "_id=?", new String[] { uri.getLastPathSegment() });
			break;
		case 25:
			quantityDeleted = db.delete("diary_changes", selection, selectionArgs);
			break;
		case 26:
			// The number in diary_changes/# is an entry time, matched against diary_entry_time.
			quantityDeleted = db.delete("diary_changes", "diary_entry_time=?", new String[] { uri.getLastPathSegment() });
			break;
		case 59:
			quantityDeleted = db.delete("basis_rate", "diary_entry_id=?", new String[] { uri.getLastPathSegment() });
			break;
		case 24:
			quantityDeleted = db.delete("basis_rate", selection, selectionArgs);
			break;
		case 27:
			quantityDeleted = db.delete("favorite_meal_foods", selection, selectionArgs);
			break;
		case 28:
			// Removes every food of the meal but leaves the favorite_meals row with its name.
			quantityDeleted = db.delete("favorite_meal_foods", "favorite_meal_id=?", new String[] { uri.getLastPathSegment() });
			break;
		case 29:
			quantityDeleted = db.delete("favorite_meals", selection, selectionArgs);
			break;
		case 30:
			quantityDeleted = db.delete("favorite_meals", "favorite_meal_id=?", new String[] { uri.getLastPathSegment() });
			break;
		default:
			return quantityDeleted;
		}
		// Observers of the request URI are told even when no row was deleted.
		contentResolver.notifyChange(uri, null);
		return quantityDeleted;
	}

	static {
		// Must equal the authority in baseUri and in every content URI of the nested classes, or
		// those URIs match nothing.
		final String authority = "com.example.diabetescoach.free.diary_provider";
		// NO_MATCH is what match returns for unregistered URIs, which lands in each switch's
		// default branch.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// The numbers are the codes the switches test; list paths use small numbers, most
		// single-item paths use 50 and above, and # matches one segment of digits only.
		uriMatcher.addURI(authority, "diary", 10);
		uriMatcher.addURI(authority, "diary/#", 50);
		uriMatcher.addURI(authority, "extended_version_info/#", 200);
		uriMatcher.addURI(authority, "diary_changes", 25);
		uriMatcher.addURI(authority, "diary_changes/#", 26);
		uriMatcher.addURI(authority, "diary_foods", 12);
		uriMatcher.addURI(authority, "diary_foods/#", 51);
		// favorite_meals paths reach the meal food table, and favorite_meal_names paths reach the
		// meal table itself.
		uriMatcher.addURI(authority, "favorite_meals", 27);
		uriMatcher.addURI(authority, "favorite_meals/#", 28);
		uriMatcher.addURI(authority, "favorite_meal_names", 29);
		uriMatcher.addURI(authority, "favorite_meal_names/#", 30);
		// Two numeric segments give the start and end time read from the end of the path in query.
		uriMatcher.addURI(authority, "diary_foods_by_time_span/#/#", 52);
		uriMatcher.addURI(authority, "diary_foods_joined_by_time_span/#/#", 53);
		uriMatcher.addURI(authority, "bloodsugar_guesses", 14);
		uriMatcher.addURI(authority, "bloodsugar_guesses_with_diary_entry", 15);
		uriMatcher.addURI(authority, "bloodsugar_guesses/#", 57);
		uriMatcher.addURI(authority, "diary_foods_grouped_by_food", 13);
		uriMatcher.addURI(authority, "doctors", 16);
		uriMatcher.addURI(authority, "doctors/#", 55);
		uriMatcher.addURI(authority, "appointments", 17);
		uriMatcher.addURI(authority, "appointments_with_diary_entry", 18);
		uriMatcher.addURI(authority, "appointments/#", 56);
		uriMatcher.addURI(authority, "postprandial", 11);
		uriMatcher.addURI(authority, "statistics", 19);
		uriMatcher.addURI(authority, "statistics_cache", 20);
		uriMatcher.addURI(authority, "distribution", 21);
		uriMatcher.addURI(authority, "insulin", 22);
		uriMatcher.addURI(authority, "insulin/#", 54);
		uriMatcher.addURI(authority, "treatment_rating", 23);
		uriMatcher.addURI(authority, "treatment_rating/#/#", 58);
		uriMatcher.addURI(authority, "basis_rate", 24);
		uriMatcher.addURI(authority, "basis_rate/#", 59);
		uriMatcher.addURI(authority, "basis_rate/#/#", 60);
	}


/**
 * Column lists and static lookups over the diary table, each going through the ContentResolver
 * back to this provider's code 10 branch.
 */
public static final class Diary {

  /**
   * The trailing numbers are the cursor indices readers use; carbohydrates is the sum of the three
   * parts with missing ones as 0, so 10, null and 5 give 15, and index 31 turns last_modified into
   * milliseconds by multiplying its seconds by 1000.
   */
  public static final String[] allColumns = {"_id" /* 0 */,
      "time" /* 1 */, "bloodsugar" /* 2 */, "ketones" /* 3 */,
      "bolus" /* 4 */, "bolus_type" /* 5 */,
      "correction" /* 6 */, "correction_type" /* 7 */,
      "basal" /* 8 */, "basal_type" /* 9 */,
      "pump_insulin" /* 10 */, "pump_insulin_correction" /* 11 */,
      "pump_insulin_type" /* 12 */,
      "(IFNULL(carbohydrates_high_gi,0)+IFNULL(carbohydrates_medium_gi,0)+IFNULL(carbohydrates_low_gi,0)) AS carbohydrates" /* 13 */,
      "carbohydrates_high_gi" /* 14 */, "carbohydrates_medium_gi" /* 15 */,
      "carbohydrates_low_gi" /* 16 */, "sports" /* 17 */,
      "sports_duration" /* 18 */, "symptoms" /* 19 */,
      "pump_delay" /* 20 */,
      "pump_delayed_percentage" /* 21 */,
      "pump_temp_basis_rate_change" /* 22 */, "pump_temp_basis_rate_change_minutes" /* 23 */,
      "pump_temp_basis_rate_change_type" /* 24 */, "actions" /* 25 */,
      "weight" /* 26 */, "blood_pressure_sys" /* 27 */,
      "blood_pressure_dia" /* 28 */, "pulse" /* 29 */,
      "comment" /* 30 */, "strftime('%s',last_modified)*1000" /* 31 */,
      "measure_tag" /* 32 */, "medicaments" /* 33 */,
      "revision" /* 34 */};

  public static final String[] idColumns = {"_id"};

  public static final String[] idTimeColumns = {"_id", "time"};

  public static final String[] revisionColumns = {"revision"};

  /**
   * Columns of a temporary basal rate change, read together with its entry's id and time.
   */
  public static final String[] pumpTempColumns = {"_id", "time", "pump_temp_basis_rate_change",
      "pump_temp_basis_rate_change_minutes", "pump_temp_basis_rate_change_type"};

  public static final String[] bloodsugarColumns = {"_id", "time",
      "bloodsugar"};

  public static final String[] ketonesColumns = {"_id", "time",
      "ketones"};

  public static final String[] basalColumns = {"_id", "time",
      "basal"};

  public static final String[] pulseColumns = {"_id", "time",
      "pulse"};

  public static final String[] weightColumns = {"_id", "time",
      "weight"};

  public static final String[] bloodPressureColumns = {"_id", "time",
      "blood_pressure_sys", "blood_pressure_dia"};

  public static final String[] medicamentsColumns = {"_id", "time",
      "medicaments"};

  /**
   * Its 25 entries are the first 25 of allColumns in the same order, so indices 0 to 24 mean the
   * same in both lists.
   */
  public static final String[] summaryColumns = {"_id" /* 0 */,
      "time" /* 1 */, "bloodsugar" /* 2 */, "ketones" /* 3 */,
      "bolus" /* 4 */, "bolus_type" /* 5 */,
      "correction" /* 6 */, "correction_type" /* 7 */,
      "basal" /* 8 */, "basal_type" /* 9 */,
      "pump_insulin" /* 10 */, "pump_insulin_correction" /* 11 */,
      "pump_insulin_type" /* 12 */,
      "(IFNULL(carbohydrates_high_gi,0)+IFNULL(carbohydrates_medium_gi,0)+IFNULL(carbohydrates_low_gi,0)) AS carbohydrates" /* 13 */,
      "carbohydrates_high_gi" /* 14 */, "carbohydrates_medium_gi" /* 15 */,
      "carbohydrates_low_gi" /* 16 */, "sports" /* 17 */,
      "sports_duration" /* 18 */, "symptoms" /* 19 */,
      "pump_delay" /* 20 */,
      "pump_delayed_percentage" /* 21 */,
      "pump_temp_basis_rate_change" /* 22 */, "pump_temp_basis_rate_change_minutes" /* 23 */,
      "pump_temp_basis_rate_change_type" /* 24 */};

  /**
   * Same path as query code 10, which also receives the COUNT and aggregate projections used
   * below.
   */
  public static final Uri CONTENT_URI = Uri
      .parse("content://com.example.diabetescoach.free.diary_provider/diary");

  /**
   * Pattern with milliseconds and a numeric zone offset; one shared instance is used by every
   * caller.
   */
  @SuppressLint("SimpleDateFormat")
  public static final SimpleDateFormat isoFormat = new SimpleDateFormat(
      "yyyy-MM-dd'T'HH:mm:ss.SSSZ");

  /**
   * Counts entries with a blood sugar value in a window that includes both ends; a null or empty
   * cursor gives 0.
   */
  public static int countReadings(final @NonNull Context context, final long fromTime,
                                  final long toTime) {
    final ContentResolver resolver = context.getContentResolver();
    final String where = "bloodsugar NOT NULL AND time>=? AND time<=?";
    final String[] whereArgs = new String[]{Long.toString(fromTime), Long.toString(toTime)};
    final Cursor c = resolver
        .query(CONTENT_URI, new String[]{"COUNT(*)"}, where, whereArgs, null);
    if (c == null) {
      return 0;
    } else if (!c.moveToFirst()) {
      c.close();
      return 0;
    } else {
      final int result = c.getInt(0);
      c.close();
      return result;
    }
  }

  /**
   * Counts distinct days with readings in a window that includes the start and excludes the end.
   */
  public static int countDays(final @NonNull Context context, final long fromTime,
                              final long toTime) {
    final ContentResolver resolver = context.getContentResolver();
    // Rows come back oldest first, so a new day shows up as a change from the previous row.
    final String where = "time>=? AND time<? AND (bloodsugar NOT NULL)";
    final String[] whereArgs = new String[]{Long.toString(fromTime), Long.toString(toTime)};
    final Cursor c = resolver
        .query(CONTENT_URI, summaryColumns, where, whereArgs, "time ASC");
    int count = 0;
    if (c != null) {
      int lastDay = -1;

      final Calendar cal = Calendar.getInstance();
      while (c.moveToNext()) {
        final long time = c.getLong(1);
        cal.setTimeInMillis(time);
        // Only the day of the year is compared, in the device time zone; readings on days 40, 40
        // and 41 count 2.
        final int day = cal.get(Calendar.DAY_OF_YEAR);
        if (day != lastDay) {
          count++;
          lastDay = day;
        }
      }
      c.close();
    }
    return count;
  }

  /**
   * Delegates to DiaryQueries.hasWeightEntries with the diary URI and returns its answer.
   */
  public static boolean hasEntries(final @NonNull Context context) {
    return DiaryQueries.hasWeightEntries(context, CONTENT_URI);
  }

  /**
   * Shortcut for getLatestValue with 0 as the default.
   */
  public static float getValue(final @NonNull Context context, final long fromTime) {
    return getLatestValue(context, fromTime, 0f);
  }

  public static float getBloodSugarAt(final @NonNull Context context, final long time,
                                      final int defaultValue) {
    // Passes time + 1 so that the bound handed to getLastMeasurementBefore lies one millisecond
    // past time.
    final DiaryEntry last = DiaryEntry.getLastMeasurementBefore(context, time + 1);
    return last == null ? defaultValue : last.getBloodSugar();
  }

  /**
   * Delegates to DiaryQueries.getLatestWeight with the diary URI, fromTime and the default.
   */
  public static float getLatestValue(final @NonNull Context context, final long fromTime,
                                     final float defaultValue) {
    return DiaryQueries
        .getLatestWeight(context, CONTENT_URI, fromTime, defaultValue);
  }

  /**
   * Returns the _id of an entry with exactly this time, or -1 when there is none; with several
   * matches the first row the cursor yields wins.
   */
  public static long findIdByTime(final @NonNull Context context, final long time) {
    final ContentResolver resolver = context.getContentResolver();
    final String where = "time=?";
    final String[] whereArgs = new String[]{Long.toString(time)};
    final Cursor c = resolver.query(CONTENT_URI, idTimeColumns, where, whereArgs, null);
    long result = -1L;
    if (c == null) {
      result = -1L;
    } else if (!c.moveToFirst()) {
      result = -1L;
      c.close();
    } else {
      result = c.getLong(0);
      c.close();
    }

    return result;
  }

  /**
   * Builds the entry from the full allColumns projection, so DiaryEntry.fromCursor2 sees the
   * indices listed there.
   */
  @Nullable
  public static DiaryEntry findEntryByTime(final @NonNull Context context, final long time) {
    final ContentResolver resolver = context.getContentResolver();
    final String where = "time=?";
    final String[] whereArgs = new String[]{Long.toString(time)};
    final Cursor c = resolver.query(CONTENT_URI, allColumns, where, whereArgs, null);
    DiaryEntry result = null;
    if (c != null) {
      if (!c.moveToFirst()) {
        c.close();
      } else {
        result = DiaryEntry.fromCursor2(c);
        c.close();
      }
    }

    return result;
  }

  /**
   * Finds the most recent temporary basal change at or before fromTime by sorting newest first and
   * taking the first row.
   */
  @Nullable
  public static DiaryEntry2 findPumpTempChangeBefore(final @NonNull Context context,
                                                     final long fromTime) {
    final ContentResolver resolver = context.getContentResolver();
    final String where =
        "pump_temp_basis_rate_change_type NOT NULL AND time<=?";
    final String[] whereArgs = new String[]{Long.toString(fromTime)};
    final Cursor c = resolver
        .query(CONTENT_URI, summaryColumns, where, whereArgs, "time DESC");
    DiaryEntry2 result = null;
    if (c != null) {
      if (!c.moveToFirst()) {
        c.close();
      } else {
        result = DiaryEntry2.fromCursor(c);
        c.close();
      }
    }

    return result;
  }

  /**
   * The time bound is fromTime + 1, so only changes strictly after fromTime count.
   */
  @Nullable
  public static DiaryEntry2 findPumpTempChangeAfter(final @NonNull Context context,
                                                    final long fromTime) {
    final ContentResolver resolver = context.getContentResolver();
    final String where =
        "pump_temp_basis_rate_change_type NOT NULL AND time>=?";
    final String[] whereArgs = new String[]{Long.toString(fromTime + 1)};
    // No sort order is passed, so the row returned is whichever the query yields first.
    final Cursor c = resolver.query(CONTENT_URI, summaryColumns, where, whereArgs, null);
    DiaryEntry2 result = null;
    if (c != null) {
      if (!c.moveToFirst()) {
        c.close();
      } else {
        result = DiaryEntry2.fromCursor(c);
        c.close();
      }
    }

    return result;
  }

  @NonNull
  public static DiaryStatistics getStatistics(final @NonNull Context context) {
    final ContentResolver resolver = context.getContentResolver();
    // One aggregate row: all entries, entries with blood sugar, and the earliest and latest time.
    final String[] columns = new String[]{"COUNT(*)", "COUNT(bloodsugar)",
        "MIN(time)", "MAX(time)"};
    final Cursor cursor = resolver.query(CONTENT_URI, columns, null, null, null);
    DiaryStatistics result;
    // A null cursor or no row gives DiaryStatistics.empty().
    if (cursor == null || !cursor.moveToFirst()) {
      result = DiaryStatistics.empty();
    } else {
      result = new DiaryStatistics(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2),
          cursor.getLong(3));
      cursor.close();
    }
    return result;
  }

  /**
   * True when countAll finds no diary rows, including when the query gives no cursor.
   */
  public static boolean isEmpty(final @NonNull Context context) {
    return countAll(context) == 0;
  }

  /**
   * COUNT(*) over every diary row; a null or empty cursor counts as 0.
   */
  public static long countAll(final @NonNull Context context) {
    final ContentResolver resolver = context.getContentResolver();
    final Cursor cursor = resolver.query(CONTENT_URI, new String[]{"COUNT(*)"}, null, null,
        null);
    long result;
    if (cursor == null) {
      result = 0;
    } else {
      result = cursor.moveToFirst() ? cursor.getLong(0) : 0;
      cursor.close();
    }
    return result;
  }

  /**
   * Counts entries whose time lies from start to end, both included.
   */
  public static long countInRange(final @NonNull Context context, final long start,
                                  final long end) {
    final ContentResolver resolver = context.getContentResolver();
    final String where = "time>=? AND time<=?";
    final String[] whereArgs = new String[]{Long.toString(start), Long.toString(end)};
    final Cursor cursor = resolver
        .query(CONTENT_URI, new String[]{"COUNT(*)"}, where, whereArgs, null);
    long result;
    if (cursor == null) {
      result = 0;
    } else {
      result = cursor.moveToFirst() ? cursor.getLong(0) : 0;
      cursor.close();
    }
    return result;
  }

  /**
   * A doctor's appointment that belongs to a diary entry (table appointments).
   */
  public static final class Appointment implements Parcelable {

    /**
     * Index 2 is doctor_id, which queryDoctorId reads.
     */
    public static final String[] appointmentColumns = {"_id", "diary_entry_id", "doctor_id"};

    /**
     * Read by loadNext as index 0 for the entry id and index 1 for the doctor id.
     */
    public static final String[] joinProjection = {"appointments.diary_entry_id",
        "appointments.doctor_id", "diary.time"};

    /**
     * Used as the table part for query code 18; the ON condition links each appointment to its
     * diary entry.
     */
    public static final String joinClause = "appointments" + DiaryProvider.decodedString
        + "diary ON (diary._id=appointments.diary_entry_id)";

    public static final Uri contentUri = Uri
        .parse("content://com.example.diabetescoach.free.diary_provider/appointments");

    public static final Uri joinedContentUri = Uri
        .parse("content://com.example.diabetescoach.free.diary_provider/appointments_with_diary_entry");

    /**
     * Rebuilds appointments from parcels written by writeToParcel.
     */
    public static final Parcelable.Creator<Appointment> CREATOR = new AppointmentCreator();

    /**
     * Not final, because setDiaryEntryId can move an appointment to another entry; a negative
     * value makes save refuse to write.
     */
    private long diaryEntryId;
    /**
     * A negative value marks an appointment without a doctor; isValid and getDoctor test for it.
     */
    private final long doctorId;

    public Appointment(final long diaryEntryId, final long doctorId) {
      this.diaryEntryId = diaryEntryId;
      this.doctorId = doctorId;
    }

    /**
     * Takes the entry's row id as the diary entry id.
     */
    public Appointment(final @NonNull DiaryEntry2 entry, final long doctorId) {
      this(entry.getRowId(), doctorId);
    }

    /**
     * Reads the two longs in the order writeToParcel wrote them.
     */
    public Appointment(final @NonNull Parcel in) {
      this.diaryEntryId = in.readLong();
      this.doctorId = in.readLong();
    }

    /**
     * Loads the appointment of one diary entry, or null when none exists.
     */
    @Nullable
    public static Appointment load(final @NonNull Context context, final long diaryEntryId) {
      final long doctorId = queryDoctorId(context, diaryEntryId);
      return doctorId < 0 ? null : new Appointment(diaryEntryId, doctorId);
    }

    /**
     * Uses appointments/#, query code 56, which matches on diary_entry_id rather than row id;
     * returns -1 when there is no appointment.
     */
    public static long queryDoctorId(final @NonNull Context context, final long diaryEntryId) {
      final Cursor c = context.getContentResolver().query(
          ContentUris.withAppendedId(contentUri, diaryEntryId), appointmentColumns, null, null,
          null);
      long result = -1L;
      if (c != null) {
        if (c.moveToFirst()) {
          // Only the first row is read if an entry has several appointments.
          result = c.getLong(2);
        }
        c.close();
      }
      return result;
    }

    public static boolean exists(final @NonNull Context context, final long diaryEntryId) {
      return queryDoctorId(context, diaryEntryId) >= 0;
    }

    /**
     * A negative id returns 0 without touching the provider; otherwise all appointments of that
     * entry are removed through delete code 56.
     */
    public static int delete4(final @NonNull Context context, final long diaryEntryId) {
      if (diaryEntryId < 0) {
        return 0;
      }
      return context.getContentResolver()
          .delete(ContentUris.withAppendedId(contentUri, diaryEntryId), null, null);
    }

    /**
     * @return the first appointment from now on, or null if none is planned
     */
    @Nullable
    public static Appointment loadNext(final @NonNull Context context) {
      // The sort text carries LIMIT 1, which the query builder appends after ORDER BY, so at most
      // one row comes back; an appointment at the current millisecond still counts as upcoming.
      final Cursor c = context.getContentResolver().query(joinedContentUri, joinProjection,
          "diary.time>=?", new String[]{Long.toString(System.currentTimeMillis())},
          "diary.time ASC LIMIT 1");
      Appointment result = null;
      if (c != null) {
        if (c.moveToFirst()) {
          result = new Appointment(c.getLong(0), c.getLong(1));
        }
        c.close();
      }
      return result;
    }

    /**
     * Writes this appointment as an update when the entry already has one and as an insert
     * otherwise; a negative entry id is refused.
     */
    public boolean save(final @NonNull Context context) {
      if (diaryEntryId < 0) {
        return false;
      }
      final ContentResolver resolver = context.getContentResolver();
      final ContentValues values = new ContentValues(2);
      values.put("diary_entry_id", diaryEntryId);
      values.put("doctor_id", doctorId);
      // The check and the write are two separate provider calls, not one transaction.
      if (exists(context, diaryEntryId)) {
        return resolver.update(ContentUris.withAppendedId(contentUri, diaryEntryId), values, null,
            null) > 0;
      }
      // insert gives null for a failed transaction start or a failing insert, which becomes false
      // here.
      return resolver.insert(contentUri, values) != null;
    }

    public long getDiaryEntryId() {
      return diaryEntryId;
    }

    public void setDiaryEntryId(final long diaryEntryId) {
      this.diaryEntryId = diaryEntryId;
    }

    public long getDoctorId() {
      return doctorId;
    }

    /**
     * Null for a negative doctor id; otherwise Doctor.load decides.
     */
    @Nullable
    public Doctor getDoctor(final @NonNull Context context) {
      return doctorId < 0 ? null : Doctor.load(context, doctorId);
    }

    /**
     * Only the doctor id is tested; the diary entry id is not checked here.
     */
    public boolean isValid() {
      return doctorId >= 0;
    }

    /**
     * @return the doctor's type and name, or an empty text if the doctor no longer exists
     */
    @NonNull
    public CharSequence formatLabel(final @NonNull Context context, final int flags) {
      // A doctor missing from the table gives an empty label rather than an exception.
      final Doctor doctor = getDoctor(context);
      if (doctor == null) {
        return "";
      }
      return doctor.getTypeLabel(context) + ": " + doctor.getDisplayName(context);
    }

    @NonNull
    public Appointment copy() {
      return new Appointment(diaryEntryId, doctorId);
    }

    @Override
    public boolean equals(final Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof Appointment)) {
        return false;
      }
      final Appointment other = (Appointment) o;
      return diaryEntryId == other.diaryEntryId && doctorId == other.doctorId;
    }

    @Override
    public int hashCode() {
      // Folds each long the way Long.hashCode does and combines them as 31 * a + b; entry 1 and
      // doctor 2 give 31 + 2 = 33.
      return 31 * (int) (diaryEntryId ^ (diaryEntryId >>> 32)) + (int) (doctorId ^ (doctorId
          >>> 32));
    }

    @Override
    public String toString() {
      return "Appointment { diary entry " + diaryEntryId + ", doctor " + doctorId + " }";
    }

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * The order here must match the Parcel constructor, which reads the same two longs back.
     */
    @Override
    public void writeToParcel(final @NonNull Parcel dest, final int flags) {
      dest.writeLong(diaryEntryId);
      dest.writeLong(doctorId);
    }
  }

  /**
   * Aggregated values of the diary entries of a selection (URI statistics).
   */
  public static final class Statistics implements Parcelable {

    /**
     * Query code 19, which runs the fullProjection aggregates over the diary table.
     */
    public static final Uri contentUri = Uri
        .parse("content://com.example.diabetescoach.free.diary_provider/statistics");

    /**
     * The constructor reads each column by the index noted here; SQLite's TOTAL yields 0.0 rather
     * than NULL when no value is present.
     */
    public static final String[] fullProjection = {"MIN(time)" /* 0 */, "MAX(time)" /* 1 */,
        "COUNT(bloodsugar)" /* 2 */, "TOTAL(bloodsugar)" /* 3 */,
        "TOTAL(bloodsugar*bloodsugar)" /* 4 */, "MIN(bloodsugar)" /* 5 */,
        "MAX(bloodsugar)" /* 6 */, "COUNT(ketones)" /* 7 */, "AVG(ketones)" /* 8 */,
        "MIN(ketones)" /* 9 */, "MAX(ketones)" /* 10 */, "TOTAL(bolus)" /* 11 */,
        "TOTAL(correction)" /* 12 */, "TOTAL(basal)" /* 13 */, "TOTAL(pump_insulin)" /* 14 */,
        "TOTAL(pump_insulin_correction)" /* 15 */,
        "COUNT(bolus)+COUNT(correction)+COUNT(basal)" /* 16 */, "AVG(weight)" /* 17 */};

    /**
     * Rebuilds statistics from parcels written by writeToParcel.
     */
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<Statistics> CREATOR = new DiaryStatisticsCreator();

    public final long firstTime;
    public final long lastTime;
    public final int dayCount;
    public final int readingCount;
    /**
     * TOTAL returns a floating value, which getLong truncates to a whole number.
     */
    public final long bloodsugarSum;
    public final long bloodsugarSquareSum;
    public final int minBloodsugar;
    public final int maxBloodsugar;
    public final int ketoneCount;
    public final float avgKetones;
    public final float minKetones;
    public final float maxKetones;
    public final float bolus;
    public final float correction;
    public final float basal;
    public final float pumpInsulin;
    public final float pumpCorrection;
    public final int insulinEntries;
    public final float averageWeight;
    /**
     * The six percent fields are computed once in the cursor constructor and carried through
     * parcels unchanged.
     */
    public final float bolusPercent;
    public final float correctionPercent;
    public final float basalPercent;
    public final float pumpInsulinPercent;
    public final float pumpCorrectionPercent;
    public final float pumpBasalPercent;
    /**
     * Written to parcels as its ordinal, so the DayPart constant order must be the same when
     * reading back.
     */
    public final DayPart dayPart;

    /**
     * Expects the cursor on a row laid out as fullProjection; the day count and percentages are
     * derived after the raw values are read.
     */
    public Statistics(final @NonNull Context context, final @NonNull Cursor c,
                      final @NonNull DayPart dayPart) {
      this.dayPart = dayPart;
      firstTime = c.getLong(0);
      lastTime = c.getLong(1);
      readingCount = c.getInt(2);
      bloodsugarSum = c.getLong(3);
      bloodsugarSquareSum = c.getLong(4);
      minBloodsugar = c.getInt(5);
      maxBloodsugar = c.getInt(6);
      ketoneCount = c.getInt(7);
      avgKetones = c.getFloat(8);
      minKetones = c.getFloat(9);
      maxKetones = c.getFloat(10);
      bolus = c.getFloat(11);
      correction = c.getFloat(12);
      basal = c.getFloat(13);
      pumpInsulin = c.getFloat(14);
      pumpCorrection = c.getFloat(15);
      insulinEntries = c.getInt(16);
      averageWeight = c.getFloat(17);
      // Uses first and last entry time, so one entry alone gives one day.
      dayCount = countDays(firstTime, lastTime);
      // Pen shares: bolus 20, correction 5 and basal 25 make 50, which gives 40, 10 and 50
      // percent.
      final float injected = bolus + correction + basal;
      bolusPercent = percent(bolus, injected);
      correctionPercent = percent(correction, injected);
      basalPercent = percent(basal, injected);
      // Basal counts in both the pen and the pump total, so the two sets of shares each add up to
      // 100 on their own.
      final float pumped = pumpInsulin + pumpCorrection + basal;
      pumpInsulinPercent = percent(pumpInsulin, pumped);
      pumpCorrectionPercent = percent(pumpCorrection, pumped);
      pumpBasalPercent = percent(basal, pumped);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the derived values are
     * restored, not recomputed.
     */
    public Statistics(final @NonNull Parcel in) {
      firstTime = in.readLong();
      lastTime = in.readLong();
      dayCount = in.readInt();
      readingCount = in.readInt();
      bloodsugarSum = in.readLong();
      bloodsugarSquareSum = in.readLong();
      minBloodsugar = in.readInt();
      maxBloodsugar = in.readInt();
      ketoneCount = in.readInt();
      avgKetones = in.readFloat();
      minKetones = in.readFloat();
      maxKetones = in.readFloat();
      bolus = in.readFloat();
      correction = in.readFloat();
      basal = in.readFloat();
      pumpInsulin = in.readFloat();
      pumpCorrection = in.readFloat();
      insulinEntries = in.readInt();
      averageWeight = in.readFloat();
      bolusPercent = in.readFloat();
      correctionPercent = in.readFloat();
      basalPercent = in.readFloat();
      pumpInsulinPercent = in.readFloat();
      pumpCorrectionPercent = in.readFloat();
      pumpBasalPercent = in.readFloat();
      // Turns the stored ordinal back into a DayPart constant.
      dayPart = DayPart.values()[in.readInt()];
    }

    /**
     * A total of zero or less gives 0 instead of dividing by zero.
     */
    private static float percent(final float part, final float total) {
      return total > 0f ? part * 100f / total : 0f;
    }

    /**
     * @return the statistics of all diary entries, or null if there are none
     */
    @Nullable
    public static Statistics loadAllDay(final @NonNull Context context) {
      // The aggregate query gives one row even for an empty diary, so the latest-time check below
      // decides whether there is data.
      final Cursor c = context.getContentResolver()
          .query(contentUri, fullProjection, null, null, null);
      Statistics result = null;
      if (c != null) {
        // A latest time that is not positive, as with no entries, gives null.
        if (c.moveToFirst() && c.getLong(1) > 0) {
          result = new Statistics(context, c, DayPart.ALL_DAY);
        }
        c.close();
      }
      return result;
    }

    /**
     * @return the number of calendar days from the day of begin to the day of end, both counted
     */
    public static int countDays(final long begin, final long end) {
      // A begin time of zero or less, or an end before begin, counts no days.
      if (begin <= 0 || end < begin) {
        return 0;
      }
      final Calendar from = Calendar.getInstance();
      from.setTimeInMillis(begin);
      final Calendar to = Calendar.getInstance();
      to.setTimeInMillis(end);
      // Starts at one because both the first and the last day are counted.
      int days = 1;
      // Each whole year step adds the days left in from's year; begin on day 360 of a 365-day year
      // adds 6 and moves from to day 1 of the next year.
      while (from.get(Calendar.YEAR) < to.get(Calendar.YEAR)) {
        days += from.getActualMaximum(Calendar.DAY_OF_YEAR) - from.get(Calendar.DAY_OF_YEAR) + 1;
        from.set(Calendar.DAY_OF_YEAR, 1);
        from.add(Calendar.YEAR, 1);
      }
      // Finishes within one year: ending on day 5 after that step gives 7 + 5 - 1 = 11, and begin
      // and end on the same day give 1.
      return days + to.get(Calendar.DAY_OF_YEAR) - from.get(Calendar.DAY_OF_YEAR);
    }

    /** The factor that turns a total into an amount per day. */
    public float getReadingScale() {
      // Zero days give a factor of 0, so every scaled value then comes out as 0.
      return dayCount > 0 ? 1f / dayCount : 0f;
    }

    /**
     * Spreads a total over the covered days and scales it to the requested number: 60 readings
     * over 30 days give 14 for 7 days.
     */
    private float scale(final float total, final int days) {
      return total * days * getReadingScale();
    }

    public boolean hasReadings() {
      return readingCount > 0;
    }

    public float getAverageBloodsugar() {
      // Mean from the truncated sum; no readings give 0.
      return readingCount > 0 ? (float) bloodsugarSum / readingCount : 0f;
    }

    /**
     * Readings expected in the given number of days at the observed rate.
     */
    public float getScaledReadingCount(final int days) {
      return scale(readingCount, days);
    }

    public float getScaledKetoneCount(final int days) {
      return scale(ketoneCount, days);
    }

    public float getScaledBolus(final int days) {
      return scale(bolus, days);
    }

    public float getScaledCorrection(final int days) {
      return scale(correction, days);
    }

    /** The basal insulin given with a pump or a pen. */
    public float getScaledBasalAmount(final int days) {
      return scale(basal, days);
    }

    public float getScaledPumpInsulin(final int days) {
      return scale(pumpInsulin, days);
    }

    public float getScaledPumpCorrection(final int days) {
      return scale(pumpCorrection, days);
    }

    public float getScaledPumpTotal(final int days) {
      // Pump insulin and pump correction only; basal is left out of this total.
      return scale(pumpInsulin + pumpCorrection, days);
    }

    public float getScaledInjectionTotal(final int days) {
      // Bolus, correction and basal, the same three parts used for the pen percentages.
      return scale(bolus + correction + basal, days);
    }

    public float getScaledInsulinEntries(final int days) {
      return scale(insulinEntries, days);
    }

    /** Lancets used: the readings divided by the readings one lancet is used for. */
    public float getReadingCountPerUser(final @NonNull SupplyStock stock, final int days) {
      // A replacement setting below 1 is raised to 1 so the division never uses zero; 14 readings
      // with a lancet changed after 5 uses give 2.8.
      final int uses = Math.max(1, stock.getLancetReplaceAfter());
      return getScaledReadingCount(days) / uses;
    }

    /** Pen needles used: the injections divided by the injections one needle is used for. */
    public float getInsulinEntryCountPerUser(final @NonNull SupplyStock stock, final int days) {
      // Same rule for pen needles: insulin entries over the days, divided by at least 1.
      final int uses = Math.max(1, stock.getNeedleReplaceAfter());
      return getScaledInsulinEntries(days) / uses;
    }

    /**
     * NaN when there is no bolus or correction to compare with; basal 20 against 15 plus 5 gives
     * 1.0.
     */
    public float getBasalToBolusRatio() {
      final float meal = bolus + correction;
      return meal > 0f ? basal / meal : Float.NaN;
    }

    /**
     * Same ratio against pump insulin and pump correction; NaN when both are zero.
     */
    public float getBasalToPumpRatio() {
      final float meal = pumpInsulin + pumpCorrection;
      return meal > 0f ? basal / meal : Float.NaN;
    }

    /** The total insulin per day and kg body weight; NaN without a weight. */
    public float getInsulinPerWeight(final float weight) {
      if (weight <= 0f) {
        return Float.NaN;
      }
      // scale with one day turns the total into a daily amount: 1400 units over 28 days give 50,
      // and 70 kg gives about 0.71.
      return scale(bolus + correction + basal + pumpInsulin + pumpCorrection, 1) / weight;
    }

    /** A HTML summary of the blood sugar readings: count per day, average and range. */
    @NonNull
    public String describe(final @NonNull ExtUnitFormat format) {
      // The HTML uses br tags between its lines, so the caller must render it as HTML.
      final Resources res = format.getContext().getResources();
      final StringBuilder sb = new StringBuilder(256);
      // The count uses the plurals resource, and the per-day figure is formatted with one decimal
      // in the default locale.
      sb.append(res.getQuantityString(R.plurals.measurements, readingCount, readingCount))
          .append(" (").append(res.getString(R.string.count_per_day,
          String.format("%1$.1f", getScaledReadingCount(1)))).append(')');
      if (readingCount > 0) {
        // The standard deviation comes from the count, the sum and the sum of squares, so no
        // single readings are needed.
        final float stdDev = InsulinCurveCalculator
            .stdDeviation(readingCount, bloodsugarSum, bloodsugarSquareSum);
        // The average is rounded to a whole number before formatting together with its deviation.
        sb.append("<br />\u00D8 ")
            .append(format.formatIntWithError(Math.round(getAverageBloodsugar()), stdDev));
        // The range line appears only with three or more readings.
        if (readingCount >= 3) {
          sb.append("<br />").append(res.getString(R.string.range)).append(": ")
              .append(format.formatRangeMgdl(minBloodsugar, maxBloodsugar));
        }
      }
      return sb.toString();
    }

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * The field order here is the contract the Parcel constructor reads back; adding a field means
     * changing both in the same place.
     */
    @Override
    public void writeToParcel(final @NonNull Parcel dest, final int flags) {
      dest.writeLong(firstTime);
      dest.writeLong(lastTime);
      dest.writeInt(dayCount);
      dest.writeInt(readingCount);
      dest.writeLong(bloodsugarSum);
      dest.writeLong(bloodsugarSquareSum);
      dest.writeInt(minBloodsugar);
      dest.writeInt(maxBloodsugar);
      dest.writeInt(ketoneCount);
      dest.writeFloat(avgKetones);
      dest.writeFloat(minKetones);
      dest.writeFloat(maxKetones);
      dest.writeFloat(bolus);
      dest.writeFloat(correction);
      dest.writeFloat(basal);
      dest.writeFloat(pumpInsulin);
      dest.writeFloat(pumpCorrection);
      dest.writeInt(insulinEntries);
      dest.writeFloat(averageWeight);
      dest.writeFloat(bolusPercent);
      dest.writeFloat(correctionPercent);
      dest.writeFloat(basalPercent);
      dest.writeFloat(pumpInsulinPercent);
      dest.writeFloat(pumpCorrectionPercent);
      dest.writeFloat(pumpBasalPercent);
      // The ordinal is the int the Parcel constructor uses to index DayPart.values().
      dest.writeInt(dayPart.ordinal());
    }
  }
}
}
