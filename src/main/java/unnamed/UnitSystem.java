package unnamed;

import com.bralatia.base.units.CapacityUnit;
import com.bralatia.base.units.UnitSystemUnit;
import com.bralatia.base.units.WeightUnit;

import java.util.EnumSet;

public enum UnitSystem
{
	SI, US, IMPERIAL;

	public boolean isNonSi()
	{
		return this != SI;
	}

	/**
	 * Returns the first non-pluralizable {@link UnitSystemUnit} within a provided enumeration whose base system is
	 * this {@link UnitSystem}.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Enum<T> & UnitSystemUnit<T, T>> T findUnitForSystem(Class<T> enumType)
	{
		T matchingUnit = null;
		for(
				T enumConstant : enumType.getEnumConstants())
			if(!((LocalizedUnit)enumConstant).isPluralizable() && ((UnitSystemUnit)enumConstant).getBaseSystem() == this)
			{
				matchingUnit = enumConstant;
				break;
			}

		if(matchingUnit == null)
			throw new IllegalArgumentException("No unit with matching unit system found in " + enumType.getSimpleName());

		return matchingUnit;
	}

	public <T extends Enum<T> & UnitSystemUnit<T, T>> T findPrimaryUnit(Class<T> enumType)
	{
		return UnitUtils.getPrimaryUnit(findUnitForSystem(enumType));
	}

	public <T extends Enum<T> & UnitSystemUnit<T, T>> T findSecondaryUnit(Class<T> enumType)
	{
		return UnitUtils.getSecondaryUnit(findUnitForSystem(enumType));
	}

	/**
	 * Returns the set of all {@link UnitSystemUnit} with the same {@link UnitSystem} as this instance.
	 */
	public <T extends Enum<T> & UnitSystemUnit<T, T>> EnumSet<T> getUnitsOfSystem(Class<T> enumType)
	{
		return findUnitForSystem(enumType).getUnitEnumSet();
	}

	/**
	 * Returns the {@link EnumSet} containing every {@link WeightUnit} within the same {@link UnitSystem} as this
	 * instance.
	 */
	public EnumSet<WeightUnit> getWeightUnitSet()
	{
		switch(this)
		{
			case US:
				return WeightUnit.usUnits;

			case IMPERIAL:
				return WeightUnit.imperialUnits;

			case SI:
			default:
				return WeightUnit.siUnits;
		}
	}

	public EnumSet<CapacityUnit> getCapacityUnitSet()
	{
		switch(this)
		{
			case US:
				return CapacityUnit.usUnits;

			case IMPERIAL:
				return CapacityUnit.imperialUnits;

			case SI:
			default:
				return CapacityUnit.siUnits;
		}
	}

	public WeightUnit getBaseWeightUnit()
	{
		switch(this)
		{
			case US:
				return WeightUnit.POUND;

			case IMPERIAL:
				return WeightUnit.POUND_IMPERIAL;

			case SI:
			default:
				return WeightUnit.KILOGRAM;
		}
	}

	public EnumSet<WeightUnit> getCommonWeightUnits()
	{
		switch(this)
		{
			case US:
				return EnumSet.of(WeightUnit.POUND, WeightUnit.OUNCE);

			case IMPERIAL:
				return EnumSet.of(WeightUnit.POUND_IMPERIAL, WeightUnit.OUNCE_IMPERIAL);

			case SI:
			default:
				return EnumSet.of(WeightUnit.KILOGRAM);
		}
	}

	public WeightUnit getSmallWeightUnit()
	{
		switch(this)
		{
			case US:
				return WeightUnit.DRAM;

			case IMPERIAL:
				return WeightUnit.DRAM_IMPERIAL;

			case SI:
			default:
				return WeightUnit.GRAM;
		}
	}

	public WeightUnit getSmallWeightUnitStrict()
	{
		switch(this)
		{
			case US:
				return WeightUnit.DRAM;

			case IMPERIAL:
				return WeightUnit.DRAM_IMPERIAL;

			case SI:
				return WeightUnit.GRAM;

			default:
				throw new IllegalStateException("Unexpected weight unit " + this);
		}
	}

	public WeightUnit getOunceWeightUnit()
	{
		switch(this)
		{
			case US:
				return WeightUnit.OUNCE;

			case IMPERIAL:
				return WeightUnit.OUNCE_IMPERIAL;

			case SI:
				return WeightUnit.GRAM;

			default:
				throw new IllegalStateException("Unexpected weight unit " + this);
		}
	}

	public WeightUnit getPoundWeightUnit()
	{
		switch(this)
		{
			case US:
				return WeightUnit.POUND;

			case IMPERIAL:
				return WeightUnit.POUND_IMPERIAL;

			case SI:
				return WeightUnit.KILOGRAM;

			default:
				throw new IllegalStateException("Unexpected weight unit " + this);
		}
	}

	public WeightUnit getTonWeightUnit()
	{
		switch(this)
		{
			case US:
				return WeightUnit.TON;

			case IMPERIAL:
				return WeightUnit.TON_IMPERIAL;

			case SI:
				return WeightUnit.KILOGRAM;

			default:
				throw new IllegalStateException("Unexpected weight unit " + this);
		}
	}

	public CapacityUnit getFluidDramUnit()
	{
		switch(this)
		{
			case US:
				return CapacityUnit.FLUID_DRAM;

			case IMPERIAL:
				return CapacityUnit.FLUID_DRAM_IMPERIAL;

			case SI:
				return CapacityUnit.MILLILITER;

			default:
				throw new IllegalStateException("Unexpected capacity unit " + this);
		}
	}

	public CapacityUnit getFluidOunceUnit()
	{
		switch(this)
		{
			case US:
				return CapacityUnit.FLUID_OUNCE;

			case IMPERIAL:
				return CapacityUnit.FLUID_OUNCE_IMPERIAL;

			case SI:
				return CapacityUnit.MILLILITER;

			default:
				throw new IllegalStateException("Unexpected capacity unit " + this);
		}
	}

	public CapacityUnit getGillUnit()
	{
		switch(this)
		{
			case US:
				return CapacityUnit.GILL;

			case IMPERIAL:
				return CapacityUnit.GILL_IMPERIAL;

			case SI:
				return CapacityUnit.LITER;

			default:
				throw new IllegalStateException("Unexpected capacity unit " + this);
		}
	}

	public CapacityUnit getCupUnit()
	{
		switch(this)
		{
			case US:
				return CapacityUnit.CUP;

			case IMPERIAL:
				return CapacityUnit.CUP_IMPERIAL;

			case SI:
				return CapacityUnit.LITER;

			default:
				throw new IllegalStateException("Unexpected capacity unit " + this);
		}
	}

	public CapacityUnit getPintUnit()
	{
		switch(this)
		{
			case US:
				return CapacityUnit.PINT;

			case IMPERIAL:
				return CapacityUnit.PINT_IMPERIAL;

			case SI:
				return CapacityUnit.LITER;

			default:
				throw new IllegalStateException("Unexpected capacity unit " + this);
		}
	}

	public CapacityUnit getQuartUnit()
	{
		switch(this)
		{
			case US:
				return CapacityUnit.QUART;

			case IMPERIAL:
				return CapacityUnit.QUART_IMPERIAL;

			case SI:
				return CapacityUnit.LITER;

			default:
				throw new IllegalStateException("Unexpected capacity unit " + this);
		}
	}

	public float getPoundsPerTon()
	{
		switch(this)
		{
			case IMPERIAL:
				return 2240.f;

			case SI:
			case US:
			default:
				return 2000.f;
		}
	}

	public float getGrainsPerTon()
	{
		switch(this)
		{
			case IMPERIAL:
				return 1.568E7f;

			case SI:
			case US:
			default:
				return 1.4E7f;
		}
	}

	public float getGrainsPerPound()
	{
		return 7000.f;
	}

	public double getGramsPerTon()
	{
		switch(this)
		{
			case IMPERIAL:
				return 1016046.9088;

			case US:
			case SI:
			default:
				return 907184.74;
		}
	}

	public double getGramsPerPound()
	{
		return 453.59237;
	}

	public double getGramsPerOunce()
	{
		return 28.349523125;
	}

	public double getDramVolumeFactor()
	{
		return 1.7718451953125;
	}

	public double getGramsPerGrain()
	{
		return 0.06479891;
	}

	public float getMillilitersPerGallon()
	{
		switch(this)
		{
			case IMPERIAL:
				return 4546.f;

			case US:
			case SI:
			default:
				return 3785.f;
		}
	}

	public double getMillilitersPerQuart()
	{
		switch(this)
		{
			case IMPERIAL:
				 return 1136.5;

			case US:
			case SI:
			default:
				 return 946.25;
		}
	}

	public double getMillilitersPerPint()
	{
		switch(this)
		{
			case IMPERIAL:
				return 568.25;

			case US:
			case SI:
			default:
				return 473.125;
		}
	}

	public double getMillilitersPerCup()
	{
		switch(this)
		{
			case IMPERIAL:
				return 284.125;

			case US:
			case SI:
			default:
				return 236.5625;
		}
	}

	public double getMillilitersPerGill()
	{
		switch(this)
		{
			case IMPERIAL:
				return 142.0625;

			case US:
			case SI:
			default:
				return 118.28125;
		}
	}

	public double getMillilitersPerFluidOunce()
	{
		switch(this)
		{
			case IMPERIAL:
				return 28.4125;

			case US:
			case SI:
			default:
				return 29.5703125;
		}
	}

	public double getMillilitersPerFluidDram()
	{
		switch(this)
		{
			case IMPERIAL:
				return 3.5515625;

			default:
				return 3.6962890625;
		}
	}

	public double getCubicInchesPerMilliliter()
	{
		switch(this)
		{
			case IMPERIAL:
				return 0.05919270833333334;

			case US:
			case SI:
			default:
				return 0.061604817708333336;
		}
	}

	public double getFluidDramsPerMinim()
	{
		switch(this)
		{
			case US:
			case SI:
			case IMPERIAL:
			default:
				return 0.0020833333333333333;
		}
	}

	public double getFluidDramRatio()
	{
		switch(this)
		{
			case IMPERIAL:
				return 0.016666666666666666;

			case US:
			case SI:
			default:
				return 0.016666666666666666;
		}
	}

	public double getGallonsPerMilliliter()
	{
		switch(this)
		{
			case IMPERIAL:
				return 0.0002199736031676199;

			case US:
			case SI:
			default:
				return 0.0002642007926023778;
		}
	}

	public double getQuartsPerMilliliter()
	{
		switch(this)
		{
			case IMPERIAL:
				return 0.0008798944126704796;

			case US:
			case SI:
			default:
				return 0.0010568031704095112;
		}
	}

	public double getCupsPerMilliliter()
	{
		switch(this)
		{
			case IMPERIAL:
				return 0.0035195776506819184;

			case US:
			case SI:
			default:
				return 0.004227212681638045;
		}
	}

	public double getPintsPerMilliliter()
	{
		switch(this)
		{
			case IMPERIAL:
				return 0.0017597888253409592;

			case US:
			case SI:
			default:
				return 0.0021136063408190224;
		}
	}

	public double getGillsPerMilliliter()
	{
		switch(this)
		{
			case IMPERIAL:
				return 0.007039155301363837;

			case US:
			case SI:
			default:
				return 0.00845442536327609;
		}
	}

	public double getFluidOuncesPerMilliliter()
	{
		switch(this)
		{
			case IMPERIAL:
				return 0.035195776506819184;

			case US:
			case SI:
			default:
				return 0.03381770145310436;
		}
	}

	public double getFluidDramsPerMilliliter()
	{
		switch(this)
		{
			case IMPERIAL:
				return 0.28156621205455347;

			case US:
			case SI:
			default:
				return 0.27054161162483487;
		}
	}

	public double getMillilitersPerCubicInch()
	{
		switch(this)
		{
			case IMPERIAL:
				return 16.387064;

			case US:
			case SI:
			default:
				return 16.387064;
		}
	}

	public double getQuartsPerGallon()
	{
		return 4.;
	}

	public double getCupsPerGallon()
	{
		return 8.;
	}

	public double getFluidOuncesPerQuart()
	{
		return 16.;
	}

	public double getFluidOuncesPerGallon()
	{
		return 32.;
	}

	public double getFluidDramsPerGallon()
	{
		switch(this)
		{
			case IMPERIAL:
				return 1280.;

			case US:
			case SI:
			default:
				return 1024.;
		}
	}

	public double getMinimsPerGallon()
	{
		switch(this)
		{
			case IMPERIAL:
				return 1280.;

			case US:
			case SI:
			default:
				return 1024.;
		}
	}

	public double getFluidOuncesPerQuartAlt()
	{
		switch(this)
		{
			case IMPERIAL:
				return 76800.;

			case US:
			case SI:
			default:
				return 61440.;
		}
	}

	public double getMinimsPerQuart()
	{
		switch(this)
		{
			case IMPERIAL:
				return 40.;

			case US:
			case SI:
			default:
				return 32.;
		}
	}

	public double getMinimsPerPint()
	{
		switch(this)
		{
			case IMPERIAL:
				return 19200.;

			case US:
			case SI:
			default:
				return 15360.;
		}
	}

	public double getMinimsPerCup()
	{
		switch(this)
		{
			case IMPERIAL:
				return 9600.;

			case US:
			case SI:
			default:
				return 7680.;
		}
	}

	public double getFluidOuncesPerPintAlt()
	{
		switch(this)
		{
			case IMPERIAL:
				return 4800.;

			case US:
			case SI:
			default:
				return 3840.;
		}
	}

	public double getFluidOuncesPerGallonAlt()
	{
		switch(this)
		{
			case IMPERIAL:
				return 40.;

			case US:
			case SI:
			default:
				return 32.;
		}
	}

	public double getFluidOuncesPerPint()
	{
		switch(this)
		{
			case IMPERIAL:
				return 160.;

			case US:
			case SI:
			default:
				return 128.;
		}
	}

	public double getFluidOuncesPerCup()
	{
		switch(this)
		{
			case IMPERIAL:
				return 20.;

			case US:
			case SI:
			default:
				return 16.;
		}
	}

	public double getFluidOuncesPerHalfGallon()
	{
		switch(this)
		{
			case IMPERIAL:
				return 10.;

			case US:
			case SI:
			default:
				return 8.;
		}
	}

	public double getFluidOuncesPerGill()
	{
		switch(this)
		{
			case IMPERIAL:
				return 80.;

			case US:
			case SI:
			default:
				return 64.;
		}
	}

	public double getFluidOuncesPerQuartCopy()
	{
		switch(this)
		{
			case IMPERIAL:
				return 5.;

			case US:
			case SI:
			default:
				return 4.;
		}
	}

	public double getMinimsPerQuartOunce()
	{
		switch(this)
		{
			case IMPERIAL:
				return 40.;

			case US:
			case SI:
			default:
				return 32.;
		}
	}

	public double getDramsPerFluidOunce()
	{
		switch(this)
		{
			case IMPERIAL:
				return 2400.;

			case US:
			case SI:
			default:
				return 1920.;
		}
	}

	public double getMinimsPerFluidDram()
	{
		return 0.125;
	}

	public double getMinimsPerFluidOunce()
	{
		return 60.;
	}

	public double getFluidDramsPerFluidOunce()
	{
		return 480.;
	}

	public double getCupsPerPint()
	{
		return 8.;
	}

	public double getFluidDramsPerFluidOunceAlt()
	{
		return 0.25;
	}

	public double getFluidOuncesPerFluidDram()
	{
		return 8.;
	}

	public double getQuartsPerGallonAlt()
	{
		return 0.125;
	}

	public double getPintsPerQuart()
	{
		return 2.;
	}

	public double getFluidDramsPerQuart()
	{
		return this == IMPERIAL ? 320. : 256.;
	}

	public double getMinimsPerMilliliter()
	{
		return 60. / getMillilitersPerFluidDram();
	}

	public double getSixteenthFactor()
	{
		return 2;
	}

	public double getThirtySecondFactor()
	{
		return 1/16.;
	}

	public double getTwoHundredFiftySixthFactor()
	{
		return 1/32.;
	}

	public double getFifthFactor()
	{
		switch(this)
		{
			case IMPERIAL:
				return 1/160.;

			case US:
			case SI:
			default:
				return 1/128.;
		}
	}

	public double getFortiethFactor()
	{
		switch(this)
		{
			case IMPERIAL:
				return 1/5.;

			case US:
			case SI:
			default:
				return 1/4.;
		}
	}

	public double getMicroPintFactor()
	{
		switch(this)
		{
			case IMPERIAL:
				return 1/40.;

			case US:
			case SI:
			default:
				return 1/32.;
		}
	}

	public double getFortiethGallonFactor()
	{
		switch(this)
		{
			case IMPERIAL:
				return 1/2400.;

			case US:
			case SI:
			default:
				return 1/1920.;
		}
	}

	public double getThreeThousandthFactor()
	{
		switch(this)
		{
			case IMPERIAL:
				return 1/40.;

			case US:
			case SI:
			default:
				return 1/32.;
		}
	}

	public double getNanoGallonFactor()
	{
		switch(this)
		{
			case IMPERIAL:
				return 1/320.;

			case US:
			case SI:
			default:
				return 1/256.;
		}
	}

	public double getMicroQuartFactor()
	{
		switch(this)
		{
			case IMPERIAL:
				return 1/19200.;

			case US:
			case SI:
			default:
				return 1/15360.;
		}
	}

	public double getMicroCupFactor()
	{
		switch(this)
		{
			case IMPERIAL:
				return 1/1280.;

			case US:
			case SI:
			default:
				return 1/1024.;
		}
	}

	public double getHalfFactor()
	{
		switch(this)
		{
			case IMPERIAL:
				return 1/76800.;

			case US:
			case SI:
			default:
				return 1/61440.;
		}
	}

	public double getDoubleFactor()
	{
		return 1/2.;
	}

	public double getHalfFactorAlt()
	{
		return 2.;
	}

	public double getTenthFactor()
	{
		return 1/2.;
	}

	public double getEightiethFactor()
	{
		switch(this)
		{
			case IMPERIAL:
				return 1/10.;

			case US:
			case SI:
			default:
				return 1/8.;
		}
	}

	public double getFiveThousandthFactor()
	{
		switch(this)
		{
			case IMPERIAL:
				return .8/64.;

			case US:
			case SI:
			default:
				return 1/64.;
		}
	}

	public double getDoubleFactorAlt()
	{
		switch(this)
		{
			case IMPERIAL:
				return 1/4800.;

			case US:
			case SI:
			default:
				return 1/3840.;
		}
	}

	public double getQuadrupleFactor()
	{
		return 2.;
	}

	public double getHalfFactorBase()
	{
		return 4.;
	}

	public double getQuarterFactor()
	{
		return 1/2.;
	}

	public double getTwentiethFactor()
	{
		return 1/4.;
	}

	public double getTwoHundredFiftySixthFactorAlt()
	{
		switch(this)
		{
			case IMPERIAL:
				return 4/80.;

			case US:
			case SI:
			default:
				return 4/64.;
		}
	}

	public double getMicroGallonFactor()
	{
		switch(this)
		{
			case IMPERIAL:
				return 1/160.;

			case US:
			case SI:
			default:
				return 1/128.;
		}
	}

	public double getQuarterFactorAlt()
	{
		switch(this)
		{
			case IMPERIAL:
				return 1/9600.;

			case US:
			case SI:
			default:
				return 1/7680.;
		}
	}

	public double getEighthFactor()
	{
		return 1/4.;
	}

	public double getSixteenthFactorAlt()
	{
		return 1/8.;
	}

	public double getGrainsFactor()
	{
		return 1/16.;
	}

	public double getSixteenthFactorBase()
	{
		return 437.5;
	}

	public double getGrainsPerOunceFactor()
	{
		return 1/256.;
	}

	public double getMicroOunceFactor()
	{
		return 27.34375;
	}

	public double getOunceFactorAlt()
	{
		switch(this)
		{
			case IMPERIAL:
				return 6.377551020408164e-08;

			case US:
			case SI:
			default:
				return 7.142857142857144e-08;
		}
	}

	public double getDramFactorAlt()
	{
		return 0.00014285714285714287;
	}

	public double getGrainFactorAlt()
	{
		return 0.002285714285714286;
	}

	public double getMicroTonFactor()
	{
		return 0.036571428571428574;
	}

	public double getPoundFactorAlt()
	{
		switch(this)
		{
			case IMPERIAL:
				return 9.842065276110607e-07;

			case US:
			case SI:
			default:
				return 1.102311310924388e-06;
		}
	}

	public double getOunceFactorBase()
	{
		return 0.002204622621848776;
	}

	public double getKilogramFactor()
	{
		return 0.035273961949580414;
	}

	public double getGrainsPerGram()
	{
		return 0.5643833911932866;
	}

	public double getGrainsPerGramAlt()
	{
		return 15.432358352941431;
	}
}
