/*
 * Serializes a full food record to a data stream and back, and creates a FoodDataSaver sink
 * configured with the food database from Settings. The reader and writer match fields only by
 * position. Any change to the order or types must be made in both methods. The record is a row id,
 * a flag byte, a long, two encoded strings, category id pairs, portion sizes, then a fixed run of
 * ints and floats.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.base.food.FoodData;
import com.bralatia.base.food.FullFoodData;
import com.bralatia.diabetescoach.Settings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class FoodDataCodec {
	
	public static final RecordSink<FullFoodData> createSink(@NonNull Context context) {
		final FoodUris settings = Settings.getInstance2(context).getFoodDatabase();
		return new FoodDataSaver(context, settings);
	}
	
	@Nullable
	public static FullFoodData readFood(@NonNull Context context, @NonNull DataInputStream in) {
		try {
			// Any IOException, including a truncated stream, returns null instead of a partial
			// record.
			final FullFoodDataBuilder result = new FullFoodDataBuilder();
			result.setFoodId(in.readLong());
			// Flag bits: 0x01, 0x02, 0x04 and 0x08 carry boolean properties, and 0x10 marks the
			// compact one-byte category form.
			final byte flags = in.readByte();
			result.setFavorite((flags & 0x01) == 0x01);
			result.setCustom((flags & 0x02) == 0x02);
			result.setHidden((flags & 0x04) == 0x04);	
			result.setLastModified(in.readLong());
			
			result.setName(StringCodec.decode(in.readUTF()));
			result.setAliases(StringCodec.decode(in.readUTF()), ", ");
			// The category count is stored in a single byte.
			final byte categoriesSize = in.readByte();
			final FoodData.Category[] categories = new FoodData.Category[categoriesSize];
			
			// Only ids are stored; category names are looked up from the ids through the helper
			// classes. The compact form takes 2 bytes per pair instead of 16.
			if ((flags & 0x10) == 0x10) { // Byte-sized entries
				for (int i = 0; i < categoriesSize; i++) {
					// readByte gives a signed byte widened to long, so ids 0..127 come back
					// unchanged.
					final long categoryId = in.readByte();
					final long subCategoryId = in.readByte();
					final String categoryName = FoodCategoryHelper.getCategoryName(context, categoryId);
					final String subCategoryName = FoodChildCategoryHelper.getChildCategoryName(context, subCategoryId);
					categories[i] = new FoodData.Category(categoryId, categoryName, subCategoryId, subCategoryName);
				}
			} else {
				for (int i = 0; i < categoriesSize; i++) {
					final long categoryId = in.readLong();
					final long subCategoryId = in.readLong();
					final String categoryName = FoodCategoryHelper.getCategoryName(context, categoryId);
					final String subCategoryName = FoodChildCategoryHelper.getChildCategoryName(context, subCategoryId);
					categories[i] = new FoodData.Category(categoryId, categoryName, subCategoryId, subCategoryName);
				}
			}			
			result.setCategories(categories);			
						
			// Each portion size takes 4 bytes: a type byte, a weight short and a default flag.
			// Each is tied to the food id already set on the builder.
			final byte portionSizesSize = in.readByte();
			final FullFoodData.PortionSize[] portionSizes = new FullFoodData.PortionSize[portionSizesSize];		
			for (int i = 0; i < portionSizesSize; i++) {
				final byte portionType = in.readByte();
				final short weight = in.readShort();
				final boolean isDefault = in.readBoolean();
				portionSizes[i] = new FullFoodData.PortionSize(result.getFoodId(), portionType, weight, isDefault);
			}
			result.setPortionSizes(portionSizes);	
			
			// Order: energy int, ten floats, glycemic index and load ints, and, after the
			// flag-derived detail value, two more ints. This mirrors the writer.
			result.setEnergy(in.readInt());
			result.setCarbohydrates(in.readFloat());
			result.setSugar(in.readFloat());
			result.setFat(in.readFloat());
			result.setProtein(in.readFloat());
			result.setFiber(in.readFloat());
			result.setWater(in.readFloat());
			result.setAlcohol(in.readFloat());
			result.setCholesterol(in.readFloat());
			result.setSaturatedFat(in.readFloat());
			result.setSodium(in.readFloat());
			result.setGlycemicIndex(in.readInt());
			result.setGlycemicLoad(in.readInt());
			result.setDetailFlag((flags & 0x08) == 0x08);
			result.setDetailCount(in.readInt());
			result.setDetailType(in.readInt());
			
			// Fourteen floats, then twelve vitamin floats from 423, match the writer's twenty-six
			// floats in the same order.
			result.setStarch(in.readFloat());
			result.setCarbohydratesTotal(in.readFloat());
			result.setFatMonoUnsaturated(in.readFloat());
			result.setFatPolyUnsaturated(in.readFloat());
			result.setBetaCarotene(in.readFloat());
			result.setBetaCaroteneEquivalents(in.readFloat());
			result.setPotassium(in.readFloat());
			result.setChloride(in.readFloat());
			result.setCalcium(in.readFloat());
			result.setMagnesium(in.readFloat());
			result.setPhosphorus(in.readFloat());
			result.setIron(in.readFloat());
			result.setZinc(in.readFloat());
			result.setIodine(in.readFloat());
			
			result.setVitaminA(in.readFloat());
			result.setVitaminA1(in.readFloat());
			result.setVitaminB1(in.readFloat());
			result.setVitaminB2(in.readFloat());
			result.setVitaminB3(in.readFloat());
			result.setVitaminB5(in.readFloat());
			result.setVitaminB6(in.readFloat());
			result.setVitaminB9(in.readFloat());
			result.setVitaminB12(in.readFloat());
			result.setVitaminC(in.readFloat());
			result.setVitaminD(in.readFloat());
			result.setVitaminE(in.readFloat());			
			
			return result.build();
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * True only if every id and parent id is at most 127, and true for an empty array. Example:
	 * ids 5 and 200 give false, which selects the long form.
	 */
	private static boolean allCategoriesFit(@NonNull FoodData.Category[] categories) {
		for (FoodData.Category category : categories)
			if (category.id > Byte.MAX_VALUE || category.parentId > Byte.MAX_VALUE) return false;
		return true;
	}
	
	public static long writeFood(@NonNull Context context, @NonNull DataOutputStream out, @NonNull FullFoodData item) {
		try {
			// Returns the bytes added, measured from out.size(), or 0 on IOException.
			final int startPosition = out.size(); 

			out.writeLong(item.rowId);

			int flags = item.isFavoriteFlag() ? 0x01 : 0x00;
			if (item.isBrandFoodFlag()) flags |= 0x02;
			if (item.isFluid()) flags |= 0x04;
			if (item.isMeasuredByVolume()) flags |= 0x08;
			final FoodData.Category[] categories = item.getCategories();
			// Null categories count as fitting, so 0x10 is set and a count of 0 is written.
			final boolean allCategoriesFit = categories == null || allCategoriesFit(categories);
			if (allCategoriesFit) flags |= 0x10;
			out.writeByte(flags);

			out.writeLong(item.foodIdInOrigin);
			out.writeUTF(StringCodec.encode(item.getName()));
			out.writeUTF(StringCodec.encode(item.getSynonymsText()));
			final int categoriesSize = categories == null ? 0 : categories.length;
			// writeByte keeps only the low 8 bits of the count.
			out.writeByte(categoriesSize);			
			if (allCategoriesFit) {
				for (int i = 0; i < categoriesSize; i++) {
    				final FoodData.Category category = categories[i];
    				// These casts are only reached when every id is at most 127, so for ids 0..127
    				// the readByte call on the read side restores the same value.
    				out.writeByte((byte)category.id);
    				out.writeByte((byte)category.parentId);
    			}
			} else {
			    	for (int i = 0; i < categoriesSize; i++) {
    				final FoodData.Category category = categories[i];
    				out.writeLong(category.id);
    				out.writeLong(category.parentId);
    			}
			}
			
			// Portion sizes are fetched at write time through loadPortionSizes, using the food
			// database from Settings.
			final FullFoodData.PortionSize[] portionSizes = item.loadPortionSizes(context, Settings.getInstance2(context).getFoodDatabase());
			final int portionSizesSize = portionSizes == null ? 0 : portionSizes.length;
			out.writeByte(portionSizesSize);	
			for (int i = 0; i < portionSizesSize; i++) {
				final FullFoodData.PortionSize portionSize = portionSizes[i];
				// The type and weight are narrowed to a byte and a short to match the reader's
				// readByte and readShort.
				out.writeByte((byte)portionSize.portionType);
				out.writeShort((short)portionSize.weight);
				out.writeBoolean(portionSize.isDefault);
			}
			
			// Energy, ten floats, then four ints. The reader takes the same positions and inserts
			// the detail flag from the flag byte between the second and third int.
			out.writeInt(item.getEnergy());
			out.writeFloat((float)item.getCarbohydrates());
			out.writeFloat(item.getServingWeight());
			out.writeFloat(item.getFat());
			out.writeFloat(item.getProtein());
			out.writeFloat(item.getVitaminCContent());
			out.writeFloat(item.getWater());
			out.writeFloat(item.getVitaminDContent());
			out.writeFloat(item.getCholesterol());
			out.writeFloat(item.getSaturatedFat());
			out.writeFloat(item.getSodium());
			out.writeInt(item.getGlycemicIndex());
			out.writeInt(item.getGlycemicLoad());
			out.writeInt(item.getPieceCount());
			out.writeInt(item.getSizeClass());
			
			// Twenty-six floats follow, which the reader consumes as fourteen nutrient values and
			// then twelve vitamin values.
			out.writeFloat(item.getStarch());
			out.writeFloat(item.getCarbohydratesTotal());
			out.writeFloat(item.getFatMonoUnsaturated());
			out.writeFloat(item.getFatPolyUnsaturated());
			out.writeFloat(item.getBetaCarotene());
			out.writeFloat(item.getBetaCaroteneEquivalents());
			out.writeFloat(item.getPotassium());
			out.writeFloat(item.getChloride());
			out.writeFloat(item.getCalcium());
			out.writeFloat(item.getMagnesium());
			out.writeFloat(item.getPhosphorus());
			out.writeFloat(item.getIron());
			out.writeFloat(item.getZinc());
			out.writeFloat(item.getIodide());
			out.writeFloat(item.getVitaminA());
			out.writeFloat(item.getVitaminA1());
			out.writeFloat(item.getVitaminB1());
			out.writeFloat(item.getVitaminB2());
			out.writeFloat(item.getNiacin());
			out.writeFloat(item.getVitaminB5());
			out.writeFloat(item.getVitaminB6());
			out.writeFloat(item.getFolate());
			out.writeFloat(item.getVitaminB12());
			out.writeFloat(item.getVitaminC());
			out.writeFloat(item.getVitaminD());
			out.writeFloat(item.getVitaminE());
			
			return out.size() - startPosition;
		} catch (IOException e) {}
		return 0;
	}

}
