/*
 * Represents a quantity in grams of one food, optionally backed by a FoodDataProvider, and moves
 * such quantities between diary-entry rows in a content provider and Parcels. Static loaders query
 * per-entry or date-range URIs and build FoodAmount lists, while saveFoods deletes an entry's rows
 * and re-inserts one row per amount. Each instance may cache its provider in dataSource, which
 * getFoodData fills lazily from the database when it lacks food data. setServings puts a
 * carbohydrate weight into one of three serving slots, and writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.bralatia.base.food;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;

import it.unimi.dsi.fastutil.longs.LongArraySet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.DiaryFoodContract;
import unnamed.DiaryUris;
import unnamed.FoodContract;
import unnamed.FoodQuery;
import unnamed.ResourceIds;
import unnamed.FoodAmountCreator;
import unnamed.FoodAmountComparator;
import unnamed.FoodDataProvider;
import unnamed.UnitFormatter;
import unnamed.DiaryUriProvider;

public class FoodAmount implements Parcelable
{
	/**
	 * A negative id is treated as no food by describe, getFoodData and getFullFoodData, which then
	 * skip the database lookup.
	 */
	protected long foodId;
	protected double grams;
	/**
	 * Only servingA to servingC go through a Parcel; servingD to servingG are filled only by the
	 * provider and nine-argument constructors.
	 */
	protected float servingA;
	protected float servingB;
	protected float servingC;
	protected float servingD;
	protected float servingE;
	protected float servingF;
	protected float servingG;

	// 数据提供者（custom portion 或 meal），可以为 null
	protected FoodDataProvider dataSource;

	public static final Creator<FoodAmount> CREATOR = new FoodAmountCreator();

	// ================================================================
	// === Read from and save to database
	// ================================================================

//  从数据库读取一份 corresponding to 给出的 diary entry URI 的全部 foodAmounts。
	public static ArrayList<FoodAmount> loadFoodList(Context context, long diaryEntryId, DiaryUris urlInfoSet, DiaryUriProvider dbHelper)
	{ // 应该是给出了关于要加载的食物的信息的 FoodAmount 的 list，空的 list 会返回 null
		// Returns null rather than an empty list for the -1 id, a null cursor or no rows, so
		// callers must check for null.
		if (diaryEntryId == -1)
		{
			Log.e("FoodAmount", "readFoodList() Invalid diary entry ID " + diaryEntryId);
			return null;
		}
		ArrayList<FoodAmount> rval = null;
		final Cursor c = context.getContentResolver().query(
				ContentUris.withAppendedId(urlInfoSet.getSummaryUri(), diaryEntryId),
				DiaryFoodContract.BASIC_COLUMNS,
				null, null,
				"_id ASC");
		if (c != null)
		{
			if (!c.moveToFirst() || c.getCount() == 0)
				c.close();
			else
			{
				rval = new ArrayList<>(c.getCount());
				do // read all foods
				{
					// Column 0 holds the food id and column 2 the amount in grams, following the
					// order of BASIC_COLUMNS; column 1 is not read.
					long foodId = c.getLong(0);
					double amountInGrams = c.getDouble(2);
					// Each row triggers its own full food load, and rows whose food cannot be
					// loaded are dropped, so the list can be shorter than countFoods reports.
					FullFoodData food = FullFoodData.loadById(context, foodId, dbHelper);
					if (food != null)  // [among other things] th foodId may be invalid
						rval.add(new FoodAmount(food, amountInGrams));
				}
				while (c.moveToNext());
				c.close();
			}
		}
		return rval;
	}

	//  返回给出的 diary entry id 的 diary entry 中 food amount 条目的数量
	public static int countFoods(Context context, long diaryEntryId, DiaryUris urlInfoSet)
	{
		if (diaryEntryId == -1)
		{
			Log.e("FoodAmount", "getFoodCount() Invalid diary entry ID " + diaryEntryId);
			return 0;
		}
		// Only _id is requested because just the row count is needed; the -1 id, a null cursor and
		// an empty result all give 0.
		final Cursor cursor = context.getContentResolver().query(
				ContentUris.withAppendedId(urlInfoSet.getSummaryUri(), diaryEntryId),
				new String[] { "_id" }, null, null, "_id ASC");
		if (cursor == null) return 0;
		if(!cursor.moveToFirst() || cursor.getCount() == 0)
		{
			cursor.close();
			return 0;
		}
		int cnt = cursor.getCount();
		cursor.close();
		return cnt;
	}

	/**
	 * 加载 the grouped food amounts stored in the diary entry table.
	 * 
	 * @param dateFrom  the start time
	 * @param dateTo  the end time
	 * @param maxCount  ignored if zero or less
	 **/
	public static List<List<FoodAmount>> loadGroupedFoods(Context context, long dateFrom, long dateTo, int maxCount, DiaryUris urlInfoSet, DiaryUriProvider dbHelper)
	{
		// Sorting by time, then diary_entry_id, keeps each entry's rows adjacent, which the
		// grouping loop relies on; the LIMIT is appended to the sort order, so maxCount caps rows,
		// not groups.
		final Cursor ds = context.getContentResolver().query(
				urlInfoSet.getRangeUri(dateFrom, dateTo),
				DiaryFoodContract.JOINED_COLUMNS, null, null,
				maxCount<=0 ? "time DESC, diary_entry_id DESC" :
						"time DESC, diary_entry_id DESC LIMIT " + maxCount);
		if (ds == null) return null;
		if (!ds.moveToFirst() || ds.getCount() == 0)
		{
			ds.close();
			return null;
		}

		List<List<FoodAmount>> parts = new ArrayList<>(ds.getCount());
		// The joined food columns follow the diary contract's own columns, so food id, entry id
		// and amount sit at offset, offset + 1 and offset + 2.
		int offset = DiaryFoodContract.COLUMN_COUNT;

		long diaryEntryId;
		long foodId;
		// Starting at -1 makes the first row open a group, and the isEmpty check below stops an
		// empty list from being added at that point.
		long previousEntryId = -1;
		double amountInGrams;
		List<FoodAmount> partList = new ArrayList<>(16);
		do
		{
			diaryEntryId = ds.getLong(offset + 1);
			foodId = ds.getLong(offset + 0);
			amountInGrams = ds.getDouble(offset + 2);

			// A change of entry id closes the current group. Example: entry ids 7, 7, 5 give the
			// groups [7, 7] and [5], the last one added after the loop.
			if (diaryEntryId != previousEntryId)
			{
				if (!partList.isEmpty())
				{
					parts.add(partList);
					partList = new ArrayList<>(16);
				}
				previousEntryId = diaryEntryId;
			}
			// Amounts built with ofFood carry no provider and zero servings.
			partList.add(FoodAmount.ofFood(foodId, amountInGrams));
		}
		while(ds.moveToNext());

		ds.close();
		if (!partList.isEmpty()) parts.add(partList);
		return parts;
	}

	/** 返回给定 food amount 的 total amount of grams 的总和 **/
	public static double totalAmount(List<FoodAmount> foods)
	{
		// A null or empty list sums to 0.
		if (foods == null || foods.isEmpty()) return 0;
		double grams = 0;
		for (FoodAmount amt : foods)
			grams += amt.getGrams();
		return grams;
	}

	/**
	 * Collects the food ids of one entry into a set, so a food listed twice appears once; returns
	 * null when the cursor is null or has no rows.
	 */
	public static LongArraySet loadFoodIds(Context context, long diaryEntryId, Uri uri)
	{
		Cursor cursor = context.getContentResolver().query(
				ContentUris.withAppendedId(uri, diaryEntryId),
				DiaryFoodContract.BASIC_COLUMNS,
				null, null, "_id ASC");
		if (cursor != null)
		{
			if (cursor.moveToFirst() && cursor.getCount() != 0)
			{
				LongArraySet ids = new LongArraySet();
				do // read all foods
				{
					ids.add(cursor.getLong(0));
				}
				while (cursor.moveToNext());
				cursor.close();
				return ids;
			}
			cursor.close();
		}
		return null;
	}

	public static boolean exists(Context context, long foodId, Uri uri)
	{
		// Negative ids return false without a query; otherwise the result is true when the
		// id-appended URI yields at least one row.
		if (foodId < 0) return false;
		Cursor cursor = context.getContentResolver().query(
				ContentUris.withAppendedId(uri, foodId),
				DiaryFoodContract.BASIC_COLUMNS,
				null, null, "_id ASC LIMIT 1");
		if (cursor != null)
		{
			if (cursor.moveToFirst() && cursor.getCount() != 0)
			{
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;
	}

	// 将一个食物链表保存在 the diary entry table 中，更新原有表项
	public static void saveFoods(Context context, long diaryEntryId, Collection<FoodAmount> foods, Uri uri)
	{
		// Replaces rather than merges: every row of the entry is deleted first, so a null or empty
		// collection just clears the entry.
		if (diaryEntryId < 0) return;

		ContentResolver resolver = context.getContentResolver();
		resolver.delete(ContentUris.withAppendedId(uri, diaryEntryId), null, null);
		if (foods == null || foods.isEmpty())
			return;

		// One ContentValues is reused; each insert overwrites food_id and amount while
		// diary_entry_id stays set.
		ContentValues values = new ContentValues(3);
		values.put("diary_entry_id", diaryEntryId);

		for (FoodAmount food: foods)
		{
			values.put("food_id", food.foodId);
			values.put("amount", food.grams);
			resolver.insert(uri, values);
		}
	}

	// ================================================================
	// === Miscellaneous help utilities
	// ================================================================

	@NonNull
	public static Comparator<FoodAmount> amountComparator(boolean reversed)
	{
		return new FoodAmountComparator(reversed);
	}

	public static void sortAmounts(List<FoodAmount> amounts)
	{ // 按食物的量对列表排序
		// Sorts in place with the non-reversed comparator; null or empty lists are left untouched.
		if (amounts == null || amounts.isEmpty()) return;
		Collections.sort(amounts, amountComparator(false));
	}

	// ================================================================
	// === Construction
	// ================================================================
  
	@Override
	public boolean equals(Object ob)
	{
		// Equality needs matching food ids and grams within 0.01, ignoring dataSource and
		// servings. Example: 100.004 g and 100.0 g of the same food are equal.
		if (this == ob) return true;
		if (ob == null || getClass() != ob.getClass())
			return false;

		FoodAmount that = (FoodAmount)ob;
		return this.foodId == that.foodId
				&& Math.abs(this.grams - that.grams) < 0.01;
	}

	@Override
	public int hashCode()
	{
		// Folds the 64-bit id and the bit pattern of grams into an int using the usual 31
		// multiplier.
		int hc = (int)(foodId ^ (foodId >>> 32));
		long value = Double.doubleToLongBits(grams);
		hc = 31 * hc + (int)(value ^ (value >>> 32));
		return hc;
	}

	// 创建没有自定义份数的 FoodAmount 类
	public static FoodAmount ofFood(long foodId, double grams)
	{
		return new FoodAmount(foodId, grams);
	}

	// 构造一个 没有自定义份数 的 FoodAmount 类
	private FoodAmount(long foodId, double grams)
	{
		// servingD to servingG keep their default of zero.
		this.dataSource = null;
		this.foodId = foodId;
		this.grams = grams;
		servingA = servingB = servingC = 0;
	}

	// 根据数据提供者构造
	public FoodAmount(FoodDataProvider food)
	{
		// Keeps the provider as dataSource and copies its id, amount and nutrients; carbohydrates
		// go into the serving slot that setServings picks from the glycemic index value.
		dataSource = food;
		foodId = food.getFoodId();
		grams = food.getAmount();
		setServings((float) food.getCarbohydrates(), food.getGlycemicIndex());
		servingD = food.getEnergy();
		servingE = food.getFat();
		servingF = food.getProtein();
		servingG = food.getPotassium();
	}

	public FoodAmount(long foodId, double grams, float servingA, float servingB, float servingC, float servingD, float servingE, float servingF, float servingG)
	{
		this.dataSource = null;
		this.foodId = foodId;
		this.grams = grams;
		this.servingA = servingA;
		this.servingB = servingB;
		this.servingC = servingC;
		this.servingD = servingD;
		this.servingE = servingE;
		this.servingF = servingF;
		this.servingG = servingG;
	}

	public FoodAmount(FullFoodData food, double grams)
	{
		// Wraps the food in a custom portion of the given grams and hands it to the provider
		// constructor.
		this(food.getCustomPortion(grams));
	}

	private void setServings(float raw_weight, int unitId)
	{
		// Exactly one slot receives raw_weight and the other two are zeroed. Example: unitId 60 is
		// not -2, not in 0 to 55, not -4 and below 70, so it goes to servingB.
		if (unitId == -2 || (unitId >= 0 && unitId <= 55))
		{
			servingA = raw_weight;
			servingB = servingC = 0;
		}
		else if (unitId == -4 || unitId >= 70)
		{
			servingA = servingB = 0;
			servingC = raw_weight;
		}
		else
		{
			servingA = servingC = 0;
			servingB = raw_weight;
		}
	}

	// ================================================================
	// === Properties
	// ================================================================

	public long getFoodId() { return foodId; }

	public String describe(Context context, DiaryUriProvider dbHelper, UnitFormatter formatter)
	{
		Pair<String, Boolean> foodNameAndFluid;
		// Prefers the cached provider's food data; otherwise the name and fluid flag are looked up
		// by id, and a negative id or missing name gives null.
		FoodData food = dataSource == null ? null : dataSource.getFoodData();
		if (food == null)
		{
			if (foodId < 0) return null;
			foodNameAndFluid = FoodContract.getFoodNameAndFluid(context, dbHelper, foodId);
		}
		else
			foodNameAndFluid = new Pair<>(food.getName(), food.isFluid());
		if (foodNameAndFluid == null || foodNameAndFluid.first == null)
			return null;
		// A null fluid flag counts as false, so the amount is formatted as a mass.
		String amount = formatter.formatNutrientAuto(
				foodNameAndFluid.second != null && foodNameAndFluid.second,  // 质量或体积
				grams);
		return context.getString(ResourceIds.amount_of_named_food, amount, foodNameAndFluid.first);
	}

	public FoodData getFoodData(Context context, DiaryUriProvider dbHelper)
	{ // 从数据库中读取相关食物数据
		FoodData foodData = dataSource == null ? null : dataSource.getFoodData();
		if (foodData == null)
		{
			// The loaded food is cached as dataSource, replacing a provider without food data; if
			// loading fails or the id is negative, dataSource becomes null.
			FoodData food = null;
			if (foodId >= 0)  // 根据 ID 查询并实例化食物数据
				food = FoodData.loadFoodById(context, foodId, dbHelper);
			dataSource = food;
			foodData = food;
		}
		return foodData;
	}

	public FullFoodData getFullFoodData(Context context, DiaryUriProvider dbHelper)
	{
		// A custom portion already holds its full food, so no query is made; otherwise a negative
		// id gives null.
		if (dataSource instanceof FullFoodData.CustomPortion)
			return ((FullFoodData.CustomPortion)dataSource).food;
		if (foodId < 0) return null;
		return FullFoodData.loadById(context, foodId, dbHelper);
	}

	public static FullFoodData fullFoodDataOf(Context context, DiaryUriProvider dbHelper, FoodAmount amount)
	{
		// Static form of getFullFoodData, reading the portion's food through getFood instead of
		// the field.
		if (amount.dataSource instanceof FullFoodData.CustomPortion)
			return ((FullFoodData.CustomPortion)amount.dataSource).getFood();
		if (amount.foodId < 0) return null;
		FullFoodData food = FullFoodData.loadById(context, amount.foodId, dbHelper);
		return food;
	}

//  找出真实的食物 ID，即使（如果可能的话）this 对象指向 CustomPortion。
	public long resolveFoodId(Context context, DiaryUriProvider dbHelper)
	{
		// With provider data the origin id comes from that food; otherwise the settings URI with
		// foodId appended is queried, and -1 means no cursor or no row.
		FoodData sourceObj = dataSource == null ? null : dataSource.getFoodData();
		if (sourceObj != null)
			return sourceObj.loadOriginId(context, dbHelper);
		Cursor cursor = context.getContentResolver().query(
				ContentUris.withAppendedId(dbHelper.getSettingsUri(), foodId),
				FoodQuery.getSearchColumns(context, dbHelper.getAuthority()), null, null, null);
		if (cursor == null)
		{
			return -1;
		}
		else if (!cursor.moveToFirst())
		{
			cursor.close();
			return -1;
		}
		long realFoodId = cursor.getLong(53);  // 搜索列中真实食物 ID 所在的列
		cursor.close();
		return realFoodId;
	}

	public double getGrams() { return grams; }
	public float getServingA() { return servingA; }
	public float getServingB() { return servingB; }
	public float getServingC() { return servingC; }

	public void setGrams(FoodData food, double grams)
	{ // 根据传进来的食物量更新 grams 和 serving
		// Only servingA to servingC are recomputed from the carbohydrates for the new weight;
		// servingD to servingG keep their old values.
		this.grams = grams;
		setServings((float)food.getCarbohydratesFor(grams), food.getGlycemicIndex());
	}

	@Override
	public String toString()
	{
		return "FoodAmount { " + grams + " g"
				+ " of " + (dataSource == null ? "food with ID " + foodId : dataSource.getName() )
				+ " }";
	}

	// ================================================================
	// === Parcelable interface
	// ================================================================

	public FoodAmount(Parcel parcel)
	{
		// The leading int selects the provider type as written by writeToParcel; an unknown tag
		// only logs a warning and leaves dataSource null before the remaining fields are read in
		// write order.
		int typeId = parcel.readInt();
		switch (typeId)
		{
		case 0: dataSource = null; break;
		case 1: dataSource = FullFoodData.CustomPortion.CREATOR.createFromParcel(parcel); break;
		case 2: dataSource = Meal.CREATOR.createFromParcel(parcel); break;
		default: Log.w("FoodAmount", "Invalid type ID: " + typeId);
		}
		foodId = parcel.readLong();
		grams = parcel.readDouble();
		servingA = parcel.readFloat();
		servingB = parcel.readFloat();
		servingC = parcel.readFloat();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Tag 1 marks a custom portion and 2 a meal, each followed by its own parcel data; 0 means
		// no provider, and any other provider class gets -1 with nothing written for it.
		FoodDataProvider food = dataSource;
		if (food instanceof FullFoodData.CustomPortion)
		{
			dest.writeInt(1);
			((FullFoodData.CustomPortion)food).writeToParcel(dest, flags);
		}
		else if (food instanceof Meal)
		{
			dest.writeInt(2);
			((Meal)food).writeToParcel(dest, flags);
		}
		else if (food == null)
		{
			dest.writeInt(0);
		}
		else
		{
			dest.writeInt(-1);
			Log.e("FoodAmount", "writeToParcel() Unexpected FoodDataProvider implementing class: "
					+ food.getClass().getSimpleName());
		}
		dest.writeLong(foodId);
		dest.writeDouble(grams);
		dest.writeFloat(servingA);
		dest.writeFloat(servingB);
		dest.writeFloat(servingC);
	}
}
