package com.bralatia.base.units;

import unnamed.LocalizedUnit;

/**
 *  A unit of measurement whose amounts can be converted to other units of the same type.
 */
public interface ConvertibleUnit<T extends ConvertibleUnit<T , E>, E extends Enum<E> & ConvertibleUnit<T, E>> extends LocalizedUnit<T, E> {

    double convert(T other, double otherAmount);
}
