/*
 * Describes the one insulin unit for display. Each label method maps the constant to a string
 * resource through a switch and resolves it with the given Context. The unit reports itself as
 * abbreviated, not pluralizable and written without a space. The default branches throw
 * IllegalStateException for any constant that has no resource.
 */
package com.bralatia.diabetescoach.diabetes;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.bralatia.diabetescoach.free.R;

import java.util.EnumSet;

import unnamed.LocalizedUnit;
import unnamed.PluralForm;

public enum InsulinUnit implements LocalizedUnit<InsulinUnit, InsulinUnit> {
	INTERNATIONAL_UNIT;

	@StringRes
	public int getShortNameResId() {
		switch (this) {
		case INTERNATIONAL_UNIT:
			return R.string.unit_internationalUnit;
		default:
			throw new IllegalStateException("Unexpected insulin unit " + this);
		}
	}

	@StringRes
	public int getLongNameResId() {
		switch (this) {
		case INTERNATIONAL_UNIT:
			return R.string.unit_internationalUnit;
		default:
			throw new IllegalStateException("Unexpected insulin unit " + this);
		}
	}

	@NonNull
	@Override
	public String getLabelForForms(@NonNull Context ctx, @Nullable EnumSet<PluralForm> forms) {
		return ctx.getString(getLongNameResId());
	}

	@NonNull
	@Override
	public String getLabel(@NonNull Context ctx) {
		return ctx.getString(getShortNameResId());
	}

	@Override
	public boolean isPluralizable() {
		return false;
	}

	@Override
	public boolean isAbbreviated() {
		return this == INTERNATIONAL_UNIT;
	}

	@Override
	public boolean isSpaced() {
		return false;
	}

}
