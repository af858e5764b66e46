/*
 * Contract for convertible enum units in a unit system: base system, member units as a list and
 * enum set, and measure kind.
 */
package com.bralatia.base.units;

import java.util.EnumSet;
import java.util.List;

import unnamed.MeasureKind;
import unnamed.UnitSystem;

public interface UnitSystemUnit<T extends UnitSystemUnit<T,E>, E extends Enum<E> & UnitSystemUnit<T,E>> extends ConvertibleUnit<T,E> {
    UnitSystem getBaseSystem();

    List<T> getUnits();

    EnumSet<E> getUnitEnumSet();

    MeasureKind getCategory();
}
